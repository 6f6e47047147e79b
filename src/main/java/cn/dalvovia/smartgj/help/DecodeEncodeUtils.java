/*
 * Converts between big-endian byte fields and numbers. Two or four bytes are combined into decimal
 * strings or an unsigned long, and numbers are split back into two or four bytes written into a
 * caller's array.
 */
package cn.dalvovia.smartgj.help;

public class DecodeEncodeUtils {

	/**
	 * 对双字节 进行数据解密 返回int 的字符形式
	 */
	public String decodeTwoByte(byte data0, byte data1) {
		String strRet = "0";

		// Masking with 0xff undoes sign extension, so bytes 0x01, 0x02 give 258 rather than a
		// negative value.
		int temp0 = data0 & 0xff;

		int temp1 = data1 & 0xff;

		int temp = (temp0 << 8) + temp1;

		strRet = String.valueOf(temp);
		return strRet;
	}

	/**
	 * 对四字节 进行数据解密，四个字节均为0xff时返回"0"
	 */
	public String decodeFourByte(byte data0, byte data1, byte data2, byte data3) {
		String strRet = "0";

		// All four bytes 0xff are treated as an empty field and give "0" instead of "-1".
		if (-1 == data0 && -1 == data1 && -1 == data2 && -1 == data3) {
			return strRet;
		}

		int temp0 = data0 & 0xff;

		int temp1 = data1 & 0xff;

		int temp2 = data2 & 0xff;

		int temp3 = data3 & 0xff;

		// The value is kept as a signed int, so a first byte of 0x80 or higher yields a negative
		// string.
		int temp = (temp0 << 24) + (temp1 << 16) + (temp2 << 8) + (temp3);

		strRet = String.valueOf(temp);
		return strRet;
	}

	/**
	 * 对四字节 进行数据解密返回long 类型（无符号），四个字节均为0xff时返回0
	 */
	public long decodeFourByteLongTime(byte data0, byte data1, byte data2, byte data3) {
		long longRet = 0;
		if (-1 == data0 && -1 == data1 && -1 == data2 && -1 == data3) {
			return longRet;
		}

		int temp0 = data0 & 0xff;

		int temp1 = data1 & 0xff;

		int temp2 = data2 & 0xff;

		int temp3 = data3 & 0xff;

		int temp = (temp0 << 24) + (temp1 << 16) + (temp2 << 8) + (temp3);
		// Reinterprets the same 32 bits as unsigned, so 0x80, 0, 0, 0 gives 2147483648.
		longRet = temp & 0xFFFFFFFFL;

		return longRet;
	}

	/**
	 * 对四字节进行数据加密
	 */
	public void encodeFourByte(long Src, byte[] data) {
		// Writes the low 32 bits of Src most significant byte first; data needs at least four
		// elements.
		data[0] = (byte) ((0xFF000000 & Src) >> 24);
		data[1] = (byte) ((0x00FF0000 & Src) >> 16);
		data[2] = (byte) ((0x0000FF00 & Src) >> 8);
		data[3] = (byte) (0x000000FF & Src);
	}

	/**
	 * 对双字节进行加密
	 */
	public void encodeTwoByte(int Src, byte[] data) {
		// Writes the low 16 bits high byte first; data needs at least two elements.
		data[0] = (byte) ((0xff00 & Src) >> 8);
		data[1] = (byte) (0xff & Src);
	}

}
