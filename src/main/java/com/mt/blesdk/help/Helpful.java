/*
 * Hex text helpers for the beacon protocol: UUID text to bytes, bytes to hex text, and two bytes
 * to an unsigned 16-bit number.
 */
package com.mt.blesdk.help;

public class Helpful {

	/**
	 * "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0" gives its 16 bytes; dashes are skipped, every other
	 * pair of characters is read as one hex byte.
	 */
	public static byte[] MYConvertStringToByteArray(String str) {
		String hex = str.replace("-", "");
		byte[] datas = new byte[hex.length() / 2];
		for (int i = 0; i < datas.length; i++) {
			datas[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return datas;
	}

	/**
	 * Hex dump for logs: each byte as two upper-case digits followed by a space.
	 */
	public static String MYBytearrayToString(byte[] datas) {
		StringBuilder sb = new StringBuilder();
		for (byte data : datas) {
			sb.append(MYConvertHexByteToString(data)).append(' ');
		}
		return sb.toString();
	}

	/**
	 * Two upper-case hex digits, so (byte) 0x0A gives "0A".
	 */
	public static String MYConvertHexByteToString(byte data) {
		return String.format("%02X", data & 0xff);
	}

	/**
	 * Big-endian and unsigned: 0x01, 0x02 gives 258, 0xFF, 0xFF gives 65535.
	 */
	public static int getUint16(byte hi, byte lo) {
		return ((hi & 0xff) << 8) | (lo & 0xff);
	}
}
