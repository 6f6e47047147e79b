/*
 * Frames and unframes byte payloads: a frame is 0xAA, then the payload with 0xA5 inserted before
 * any 0xAA, 0xA5 or 0x55 byte, then 0x55. putByte reassembles incoming frames byte by byte into a
 * static buffer and passes each payload to the single static CallBack. All receive state is
 * static, so every caller shares one stream. The checksum helpers implement a sum-to-zero LRC over
 * the payload.
 */
package com.mt.protocol;

public class TransferprotocolHelp {

    private static final int BUFFER_SIZE=1024;
    private static int recive_buffer_end=0;
    private static byte[] recive_buffer=new byte[BUFFER_SIZE];



    private static final byte START_BYTE=(byte) 0xaa;
    private static final byte MID_BYTE=(byte) 0xa5;
    private static final byte END_BYTE=(byte) 0x55;

    /**
     * Set after an unescaped 0xA5 inside a frame, so the next byte is stored literally even if it
     * is a flag byte.
     */
    private static boolean hasmid=false;//下一个是否是反转
    /**
     * True between an unescaped start byte and the end byte; bytes outside a frame are ignored.
     */
    private static boolean hasstart=false;//接受前的前一个字节是否是aa

    private static CallBack callback;
    public static void setCallback(CallBack callbac)
    {
        callback=callbac;
    }

    public interface  CallBack
    {
        void onGetcmd(byte[] cmd);
    }

    public static void putDatas(byte[] datas)
    {
        for(byte data:datas)
        {
            putByte(data);
        }
    }

    public static void putByte(byte data)
    {
        if(hasmid)//上一个是反转
        {
            recive_buffer[recive_buffer_end]=data;
            // The write index wraps at BUFFER_SIZE, so a frame longer than 1024 payload bytes
            // overwrites its own beginning.
            recive_buffer_end=(recive_buffer_end +1 )%recive_buffer.length;
            hasmid=false;
        }else //前面上一个不是反转
        {

            if(data==START_BYTE)//检测到aa
            {
                hasstart=true;
                // A new start byte discards any partial frame and restarts at buffer index 0.
                recive_buffer_end=0;//结束位置变为0
            }else//不是aa
            {
                if(hasstart==true)//检测到开始标志
                {

                    if(data==MID_BYTE)//检测到反转标志
                    {
                        hasmid=true;//标志反转标志
                    }else if(data==END_BYTE)//检测结束标志
                    {
                        hasstart=false;
                        hasmid=false;

                        // The delivered payload is a fresh copy, so the buffer can be reused for
                        // the next frame.
                        byte[] full_byte=new byte[recive_buffer_end];
                        for(int i =0;i<recive_buffer_end;i++)
                        {
                            full_byte[i]=recive_buffer[i];
                        }

                        if(callback!=null)
                        {
                            callback.onGetcmd(full_byte);
                        }
                    }else //正常数据,且检测到开始位了
                    {
                        recive_buffer[recive_buffer_end]=data;
                        recive_buffer_end=(recive_buffer_end +1 )%recive_buffer.length;
                    }
                }
            }
        }

    }

    //加上首尾标志，特殊字节前插入反转字节
    public static byte[] packgeDatas(byte[] datas)
    {
        if(datas==null||datas.length<1)return null;
        System.out.println("实际长度->"+datas.length);
        int mid_lenght=0;

        for(int i=0;i<datas.length;i++)
        {
            if(START_BYTE==datas[i]||MID_BYTE==datas[i]||END_BYTE==datas[i])
            {
                mid_lenght++;
            }
        }
        // The output size is the payload plus one escape per flag byte plus the start and end
        // bytes, so payload 10 55 9B becomes AA 10 A5 55 9B 55.
        byte[] data=new byte[datas.length+mid_lenght+2];
        int data_index=0;

        data[data_index++]=START_BYTE;
        for(int i=0;i<datas.length;i++)
        {
            if(START_BYTE==datas[i]||MID_BYTE==datas[i]||END_BYTE==datas[i])
            {
                data[data_index++]=MID_BYTE;
            }
            data[data_index++]=datas[i];
        }
        data[data_index++]=END_BYTE;

        return data;
    }

    //去掉首尾标志和反转字节
    public static byte[] unpackgeDatas(byte[] datas)
    {
        // Returns null unless the input begins with the start byte and ends with the end byte. The
        // byte after each 0xA5 is kept literally, so AA 10 A5 55 9B 55 yields 10 55 9B.
        if(datas==null||datas.length<2)return null;
        if(datas[0]!=START_BYTE||datas[datas.length-1]!=END_BYTE)return null;
        int metch_lenght=datas.length;
        for(int i=0;i<datas.length;i++)
        {
            if(datas[i]==MID_BYTE)
            {
                metch_lenght--;
                i++;
            }
        }

        if(metch_lenght<1)return null;

        byte[] match=new byte[metch_lenght-2];
        int match_index=0;
        for(int i=1;i<datas.length-1;i++)
        {
            if(datas[i]==MID_BYTE)
            {
                i++;
            }
            match[match_index++]=datas[i];
        }

        return match;
    }

    //所有字节之和为0时校验通过
    public static boolean checkErro(byte[] datas)
    {
        boolean isok=false;
        if(datas==null)return false;
        // The sum wraps in a byte, so 09 F7 passes because 0x09+0xF7 is 0x100; an empty array also
        // passes.
        byte check_num=0;
        for (int i=0;i<datas.length;i++)
        {
            check_num+=datas[i];
        }
        if(check_num==0)isok=true;
        return isok;

    }

    /**
     * Sums the first lenght bytes, capped at the array size, and negates the result modulo 256.
     * Callers pass length-1, so the still-zero last slot is skipped and the filled array then sums
     * to zero.
     */
    public static byte getLRCCheckByte(byte[] datas,int lenght)
    {
        int lenght_tmp=lenght;
        if(lenght>datas.length)lenght_tmp=datas.length;
        byte check_num=0;
        for (int i=0;i<lenght_tmp;i++)
        {
            check_num+=datas[i];
        }

        return (byte) -check_num;
    }
}
