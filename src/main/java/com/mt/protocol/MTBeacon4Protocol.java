/*
 * Builds command frames for a beacon device and turns reply frames back into parameter objects
 * delivered through MTBeacon4ProtocolCallBack. Each builder fills a payload whose first byte names
 * the command and whose last byte is an LRC that makes all payload bytes sum to zero modulo 256,
 * then hands it to TransferprotocolHelp.packgeDatas for framing. Incoming bytes go through
 * reviceDatas into TransferprotocolHelp's static reassembler, which calls the callback this
 * constructor registered. That callback checks the sum and dispatches on the first byte. Because
 * the reassembler holds one static callback, only the most recently constructed instance receives
 * replies, and replies that arrive before setCallback is called are dropped.
 */
package com.mt.protocol;

import com.mt.blesdk.help.Helpful;
import com.mt.model.PrivateBeaconParams;
import com.mt.model.PublicBeaconParams;

public class MTBeacon4Protocol {

    public interface MTBeacon4ProtocolCallBack
    {

        void onGetPrivateBeaconParams(PrivateBeaconParams privateBeaconParams,boolean isSucess,int errcode);
        void onSetPrivateBeaconParams(boolean isSucess,int errcode);
        void onGetPublicBeaconParams(PublicBeaconParams publicBeaconParams,boolean isSucess,int errcode);
        void onSetPublicBeaconParams(boolean isSucess,int errcode);
        void onSetDeverlop(boolean isSucess,int errcode);
        void onVerifyPwd(boolean isSucess,int errcode);
        void onGetVersion(String version,boolean isSucess,int errcode);
        void unKnowDatas(byte[] datas);
    }


    /**
     * Listener for decoded replies; while it is null, analysisReviceCmd discards every frame.
     */
    private MTBeacon4ProtocolCallBack mProtocolCallBack;
    public MTBeacon4Protocol()
    {
        // The callback field initializer has already run when this body executes, so a non-null
        // listener is registered. It replaces any listener set by another instance, because the
        // reassembler stores it statically.
        TransferprotocolHelp.setCallback(callback);
    }

    public byte[] getPrivateBeaconParams(int id)//获取指定id的广播参数
    {
        // The payload is command 0x0E, the id's low byte, then the LRC; for id 3 that gives 0E 03
        // EF, since 0x0E+0x03+0xEF wraps to zero.
        byte[] datas=new byte[3];
        datas[0]=0x0E;
        datas[1]=(byte) ((id >> 0) & 0xff);
        datas[datas.length-1]=TransferprotocolHelp.getLRCCheckByte(datas,datas.length-1);

        return TransferprotocolHelp.packgeDatas(datas);
    }

    public byte[] setPrivateBeaconParams(PrivateBeaconParams mPrivateBeaconParams)//设置指定id的广播参数
    {
        // The 29-byte layout matches what analysisReviceCmd expects for a 0x0E reply: command, id,
        // weight, four fixed bytes at 3..6, UUID at 7..22, major at 23..24, minor at 25..26, TX
        // power at 27 and the LRC at 28.
        byte[] datas=new byte[29];
        datas[0]=0x0F;
        datas[1]=(byte) ((mPrivateBeaconParams.getId() >> 0) & 0xff);
        datas[2]=(byte) ((mPrivateBeaconParams.getSendweight() >> 0) & 0xff);//广播权值

        datas[3]=0X4C;
        datas[4]=0X00;
        datas[5]=0X02;
        datas[6]=21;

        // The offsets below are relative to the converted UUID length, so the layout above holds
        // only when the UUID string converts to exactly 16 bytes.
        byte[] uuid_byte= Helpful.MYConvertStringToByteArray(mPrivateBeaconParams.getUuid());
        System.arraycopy(uuid_byte,0,datas,7,uuid_byte.length);


        // Major and minor are written big-endian, high byte first.
        datas[uuid_byte.length+7]=(byte) ((mPrivateBeaconParams.getMajor() >>8) & 0xff);//Major ff
        datas[uuid_byte.length+8]=(byte) ((mPrivateBeaconParams.getMajor() >> 0) & 0xff);//Major ff
        datas[uuid_byte.length+9]=(byte) ((mPrivateBeaconParams.getMinor()>>8) & 0xff);//Minor ff
        datas[uuid_byte.length+10]=(byte) ((mPrivateBeaconParams.getMinor()>>0) & 0xff);//Minor ff
        // TX power is sent negated and truncated to a byte, so a value of 59 goes out as 0xC5; the
        // parser negates it back.
        byte tp=(byte) -mPrivateBeaconParams.getTxpower();
        datas[uuid_byte.length+11]=tp;//TxPower

        datas[datas.length-1]=TransferprotocolHelp.getLRCCheckByte(datas,datas.length-1);

        return TransferprotocolHelp.packgeDatas(datas);
    }

    public byte[] getPublicBeaconParams()//广播统一参数
    {
        byte[] datas=new byte[2];
        datas[0]=0x09;

        datas[datas.length-1]=TransferprotocolHelp.getLRCCheckByte(datas,datas.length-1);

        return TransferprotocolHelp.packgeDatas(datas);
    }

    public byte[] setPublicBeaconParams(PublicBeaconParams mPublicBeaconParams)//设置统一参数
    {
        int index=0;
        // Four bytes: command, frequency, power and LRC. The index stops at 3, so the LRC fills
        // the last slot.
        byte[] datas=new byte[4];
        datas[index++]=0x0A;

        // Frequency travels in units of 100 with integer division, so 550 is sent as 5 and read
        // back as 500.
        datas[index++]=(byte) ((((mPublicBeaconParams.getSendhz()/100)) >> 0) & 0xff);//广播频率

        byte tp=(byte) ((mPublicBeaconParams.getSendpower()) & 0xff);
        datas[index++]=tp;
        datas[datas.length-1]=TransferprotocolHelp.getLRCCheckByte(datas,datas.length-1);

        return TransferprotocolHelp.packgeDatas(datas);
    }


    public byte[] setDeverlop(int mode,String pwd)//设置是否是开发者模式
    {
        byte[] datas;
        // Mode 0x42 carries the password bytes between the mode and the LRC, and it returns null
        // without a password. Any other mode sends only the command, the mode and the LRC.
        if(mode == 0x42){
            if(pwd == null) return null;
            // String.getBytes uses the platform default charset.
            byte[] pwd_byte = pwd.getBytes();
            datas=new byte[pwd_byte.length + 3];
            datas[0] = 0x10;
            datas[1] = (byte) ((mode >> 0) & 0xff);

            System.arraycopy(pwd_byte,0,datas,2,pwd_byte.length); //密码

        }else {
            datas=new byte[3];
            datas[0] = 0x10;
            datas[1] = (byte) ((mode >> 0) & 0xff);
        }
        datas[datas.length-1]=TransferprotocolHelp.getLRCCheckByte(datas,datas.length-1);
        return TransferprotocolHelp.packgeDatas(datas);
    }

    public byte[] verifyPwd(String pwd) {
        if(pwd == null) return null;
        byte[] pwd_byte = pwd.getBytes();
        // The length is the command byte plus the password plus the LRC.
        byte[] datas = new byte[pwd_byte.length + 2];
        datas[0] = 0x0D;
        System.arraycopy(pwd_byte, 0, datas, 1, pwd_byte.length);
        datas[datas.length-1]=TransferprotocolHelp.getLRCCheckByte(datas,datas.length-1);
        return TransferprotocolHelp.packgeDatas(datas);
    }

    public byte[] getVersion()
    {
        byte[] datas=new byte[2];
        // Yields payload 06 FA, framed as AA 06 FA 55.
        datas[0] = 0x06;
        datas[datas.length-1]=TransferprotocolHelp.getLRCCheckByte(datas,datas.length-1);
        return TransferprotocolHelp.packgeDatas(datas);
    }

    private TransferprotocolHelp.CallBack callback=new TransferprotocolHelp.CallBack() {
        @Override
        public void onGetcmd(byte[] cmd) {

            // The LRC is still the last byte of cmd here, so a correct frame sums to zero. Frames
            // that fail are printed and dropped without notifying the listener.
            if(TransferprotocolHelp.checkErro(cmd))
            {
                System.out.println("解包数据->"+ Helpful.MYBytearrayToString(cmd));
                analysisReviceCmd(cmd);
            }else {
                System.out.println("校验错误");

            }
        }
    };

    private void analysisReviceCmd(byte[] cmd)
    {

        // Empty frames and frames received with no listener are dropped, as are command bytes not
        // matched below.
        if(mProtocolCallBack==null||cmd.length<1)return;
        if(cmd[0]==0x0E)//读取广播信息
        {
            // Checks against the layout built by setPrivateBeaconParams; replies of any other
            // length are only logged, and the listener is not called.
            if(cmd.length!=29)
            {
                System.out.println("数据长度不对->"+cmd.length);
            }else
            {

                PrivateBeaconParams mPrivateBeaconParams=new PrivateBeaconParams();
                mPrivateBeaconParams.setId((cmd[1] >> 0) & 0xff);
                mPrivateBeaconParams.setSendweight((cmd[2] >> 0) & 0xff);

                // Bytes 7..22 become hex text grouped 4-2-2-2-6 bytes with dashes, the usual
                // 8-4-4-4-12 UUID form. Bytes 3..6 are not read.
                String uuid_str= Helpful.MYConvertHexByteToString(cmd[7])
                        +Helpful.MYConvertHexByteToString(cmd[8])
                        +Helpful.MYConvertHexByteToString(cmd[9])
                        +Helpful.MYConvertHexByteToString(cmd[10])+"-"
                        +Helpful.MYConvertHexByteToString(cmd[11])
                        +Helpful.MYConvertHexByteToString(cmd[12])+"-"
                        +Helpful.MYConvertHexByteToString(cmd[13])
                        +Helpful.MYConvertHexByteToString(cmd[14])+"-"
                        +Helpful.MYConvertHexByteToString(cmd[15])
                        +Helpful.MYConvertHexByteToString(cmd[16])+"-"
                        +Helpful.MYConvertHexByteToString(cmd[17])
                        +Helpful.MYConvertHexByteToString(cmd[18])
                        +Helpful.MYConvertHexByteToString(cmd[19])
                        +Helpful.MYConvertHexByteToString(cmd[20])
                        +Helpful.MYConvertHexByteToString(cmd[21])
                        +Helpful.MYConvertHexByteToString(cmd[22]);
                mPrivateBeaconParams.setUuid(uuid_str);

                int v=Helpful.getUint16(cmd[23],cmd[24]);
                mPrivateBeaconParams.setMajor(v);

                v=Helpful.getUint16(cmd[25],cmd[26]);
                mPrivateBeaconParams.setMinor(v);

                // Byte 27 is signed, so 0xC5 (-59) becomes 59, undoing the negation in
                // setPrivateBeaconParams.
                v= -cmd[27];
                mPrivateBeaconParams.setTxpower(v);

                mProtocolCallBack.onGetPrivateBeaconParams(mPrivateBeaconParams,true,0);
            }
        }else if(cmd[0]==0x0F)//设置广播成功
        {

            // The set-style acknowledgements (0x0F, 0x0A, 0x10, 0x0D) report success on the
            // command byte alone, without inspecting the rest of the reply.
            mProtocolCallBack.onSetPrivateBeaconParams(true,0);
        }else if(cmd[0]==0x09)//读取统一广播信息
        {
            // A 0x09 reply of any other length is ignored without a callback.
            if(cmd.length==4)
            {
                PublicBeaconParams mPublicBeaconParams=new PublicBeaconParams();
                // Each value is read as one byte with a zero high byte, and the frequency byte is
                // scaled back by 100.
                int v=Helpful.getUint16((byte) 0, cmd[1]);
                mPublicBeaconParams.setSendhz(v*100);


                v=Helpful.getUint16((byte) 0, cmd[2]);
                mPublicBeaconParams.setSendpower(v);

                mProtocolCallBack.onGetPublicBeaconParams(mPublicBeaconParams,true,0);
            }
        }else if(cmd[0]==0x0A)//设置统一广播成功
        {
            mProtocolCallBack.onSetPublicBeaconParams(true,0);
        }else if(cmd[0]==0x10) {
            mProtocolCallBack.onSetDeverlop(true, 0);
        }else if(cmd[0]==0x0D){
            mProtocolCallBack.onVerifyPwd(true, 0);
        }else if(cmd[0]==0x06&&cmd.length>=2) {//获取版本号

            // The version text is bytes 1 to length-2, leaving out the command and the trailing
            // LRC, so a 2-byte reply gives an empty string. The bytes are decoded with the
            // platform default charset.
            byte[] version_byte = new byte[cmd.length - 2];
            System.arraycopy(cmd,1,version_byte,0,version_byte.length);
            String version_str = new String(version_byte);
            mProtocolCallBack.onGetVersion(version_str,true,0);
        }
    }

    /**
     * Bytes may arrive in any chunking; each complete frame is reported through the registered
     * callback as soon as its end byte is seen.
     */
    public void reviceDatas(byte[] d)
    {
        TransferprotocolHelp.putDatas(d);
    }

    public void setCallback(MTBeacon4ProtocolCallBack callback)
    {
        this.mProtocolCallBack=callback;
    }
}
