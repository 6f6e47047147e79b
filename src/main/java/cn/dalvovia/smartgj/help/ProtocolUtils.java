package cn.dalvovia.smartgj.help;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProtocolUtils {
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	public DecodeEncodeUtils deUtil;
	
	public ProtocolUtils() {
		
		deUtil = new DecodeEncodeUtils();
		
	}
	
	public byte[] reqClearKeyPwd(int keyId) {
		
		/*
		 * 清除EV密码 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x11 0x3C 0x00 0x00 0x00 0x00 0xFF 0xFF 0xFF 0xFF 0xFF 0xFF 0xFF 0xFF 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		int dataLength = 0x11;
		byte[] send_info = new byte[41];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x3C;
		
		
		if(0 == keyId) {
			for(int i=21; i < 25; i++) {
				send_info[i] = (byte)0xFF;
			}
		} else {
			deUtil.encodeFourByte(keyId, help4);
			System.arraycopy(help4, 0, send_info, 21, help4.length);
		}
		
		for(int i=25; i < 33; i++) {
			send_info[i] = (byte)0xFF;
		}
		
		send_info[33] = 0x07;
		send_info[34] = 0x07;
		send_info[35] = 0x07;
		send_info[36] = 0x07;
		
		send_info[37] = 0x77;
		send_info[38] = (byte)0x88;
		send_info[39] = 0x55;
		send_info[40] = (byte)0xAA;
		
		return send_info;
		
	}
	
	
	public byte[] reqSetKeyPwd(int keyId, String keyPwd) {
		
		/*
		 * 设置EV密码 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x11 0x3C 0x00 0x00 0x00 0x00 0xD5 0x00 0x01 0xD0 0xC2 0xD6 0xD0 0xC1 0xCB 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		int dataLength = 0x11;
		byte[] send_info = new byte[41];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x3C;
		
		if(0 == keyId) {
			for(int i=21; i < 25; i++) {
				send_info[i] = (byte)0xFF;
			}
		} else {
			deUtil.encodeFourByte(keyId, help4);
			System.arraycopy(help4, 0, send_info, 21, help4.length);
		}
		
		byte[] byteArray = null;
		for(int i=25; i < 33; i++) {
			send_info[i] = 0x00;
		}
		if(0 != keyPwd.length()) {
			try {
				byteArray = keyPwd.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.arraycopy(byteArray, 0, send_info, 25, byteArray.length);
		}
		
		send_info[33] = 0x07;
		send_info[34] = 0x07;
		send_info[35] = 0x07;
		send_info[36] = 0x07;
		
		send_info[37] = 0x77;
		send_info[38] = (byte)0x88;
		send_info[39] = 0x55;
		send_info[40] = (byte)0xAA;
		
		return send_info;
		
	}
	
	
	public String analyzeRespSetKeyPwd(byte[] data) {
	
		/*
		 * 设置EV密码 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x11 0x3C 0x00 0x00 0x00 0x00 0xD5 0x00 0x01 0xD0 0xC2 0xD6 0xD0 0xC1 0xCB 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String keyId = "";
		String keyPwd = "";
		
		int indexCount = 0;
		boolean flag = false;
		boolean flag1 = true;
		byte[] help;
		
		keyId = deUtil.decodeFourByte(data[21], data[22], data[23], data[24]);
		keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
		try{
			for(int i=25; i <= 32; i++) {
				if(0 == data[i]) {
					flag1 = false;
					flag = true;
					indexCount = i;
					break;
				} else if((byte)0xFF == data[i]) {
					
				} else {
					flag1 = false;
				}
			}
			if(flag1) {
				keyPwd = "";
			} else {
				if(flag) {
					
				} else {
					indexCount = 33;
				}
				help = new byte[indexCount-25];
				System.arraycopy(data, 25, help, 0, help.length);
				keyPwd = new String(help, "GBK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("keyId", keyId);
		encodeMap.put("keyPwd", keyPwd);
		
		return JSON.toJSONString(encodeMap);
	}
	

	public byte[] reqSetKeySleep() {
		
		/*
		 *EV进入休眠 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x05 0x3E 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		int dataLength = 0x05;
		byte[] send_info = new byte[29];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x3E;
		
		send_info[21] = 0x07;
		send_info[22] = 0x07;
		send_info[23] = 0x07;
		send_info[24] = 0x07;
		
		send_info[25] = 0x77;
		send_info[26] = (byte)0x88;
		send_info[27] = 0x55;
		send_info[28] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespSetKeySleep(byte[] data) {
		
		/*
		 *EV进入休眠 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x05 0x3E 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		String operateStatus = "Success";
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqQueryUnlockRecordFromLockByKey(int keyId) {
		
		/*
		 * 通过电子钥匙查询锁门记录 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x09 0x40 0x00 0x00 0x00 0x00 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		int dataLength = 0x09;
		byte[] send_info = new byte[33];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x40;
		
		if(0 == keyId) {
			for(int i=21; i < 25; i++) {
				send_info[i] = (byte)0xFF;
			}
		} else {
			deUtil.encodeFourByte(keyId, help4);
			System.arraycopy(help4, 0, send_info, 21, help4.length);
		}
		
		send_info[25] = 0x07;
		send_info[26] = 0x07;
		send_info[27] = 0x07;
		send_info[28] = 0x07;
		
		send_info[29] = 0x77;
		send_info[30] = (byte)0x88;
		send_info[31] = 0x55;
		send_info[32] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespQueryUnlockRecordFromLockByKey(byte[] data) {
		
		/*
		 * 通过电子钥匙查询锁门记录 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x09 0x40 0x00 0x00 0x00 0x00 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		
		String keyId = "";

		keyId = deUtil.decodeFourByte(data[21], data[22], data[23], data[24]);
		keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("keyId", keyId);
		return JSON.toJSONString(encodeMap);
	}
	
	
	public String analyzeRespQueryUnlockRecordDetailFromLockByKey(byte[] data) {

		/*
		 * 开门时钥匙数量 0x03 锁门记录详情数据 0x00 0x00 0x00 0x06 0x74 0x91 0xd8 0xd9 锁编号 0x00 0x48 0x42 0xd0 开锁钥匙编号 0x51 0x8b 0x21 0xce 开锁时间 0x00 0x07 0x07
		 */
		long second = 0;
		String openTime = "";
		int currentNum = 0;
		String lockId = "";
		String keyId = "";
		
		try {
			currentNum = data[21];
			lockId = deUtil.decodeFourByte(data[22], data[23], data[24], data[25]);
			lockId = CustomUtils.autoFillCodeWithLeftFive(lockId);
			keyId = deUtil.decodeFourByte(data[26], data[27], data[28], data[29]);
			keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
			second = deUtil.decodeFourByteLongTime(data[30], data[31], data[32], data[33]);
			openTime = GMTTimeUtils.convertSecond2DateTime(second);
		} catch(Exception e) {
			e.printStackTrace();
		}

		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("currentNum", String.valueOf(currentNum));
		encodeMap.put("lockId", lockId);
		encodeMap.put("keyId", keyId);
		encodeMap.put("openTime", openTime);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public String analyzeRespQueryUnlockRecordEndFromLockByKey(byte[] data) {
		/*
		 * 通过电子钥匙查询锁门记录 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x09 0x40 0x00 0x00 0x00 0x00 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		String operateStatus = ""; 
		int flag = data[21];
		if(1 == flag) {
			operateStatus = "Success";
		} else {
			operateStatus = "Fail";
		}

		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqQueryKeyBasicInfo() {
		
		/*
		 * 获取电子钥匙的基本信息 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x05 0x46 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		int dataLength = 0x05;
		byte[] send_info = new byte[29];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x46;
		
		send_info[21] = 0x07;
		send_info[22] = 0x07;
		send_info[23] = 0x07;
		send_info[24] = 0x07;
		
		send_info[25] = 0x77;
		send_info[26] = (byte)0x88;
		send_info[27] = 0x55;
		send_info[28] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespQueryKeyBasicInfo(byte[] data) {
		
		/*
		 * 获取电子钥匙的基本信息 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x26 0x46 0xD5 0xD4 0xC1 0xF7 0xC1 0xAC ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF 0x00 0x00 0x00 0x11 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		byte[] help;
		String keyName = "";
		String keyModel = "";
		String firmwareVersion = "";
		String keyId = "";
		boolean flag = false;
		boolean flag1 = true;
		int indexCount = 0;
		
		try {
			for(int i=4; i <= 7; i++) {
				if(0 == data[i]) {
					flag1 = false;
					flag = true;
					indexCount = i;
					break;
				} else if((byte)0xFF == data[i]) {
					
				} else {
					flag1 = false;
				}
			}
			if(flag1) {
				firmwareVersion = "";
			} else {
				if(flag) {
					
				} else {
					indexCount = 8;
				}
				help = new byte[indexCount-4];
				System.arraycopy(data, 4, help, 0, help.length);
				firmwareVersion = new String(help, "GBK");
			}
		
			flag = false;
			flag1 = true;
			for(int i=21; i <= 52; i++) {
				if(0 == data[i]) {
					flag1 = false;
					flag = true;
					indexCount = i;
					break;
				} else if((byte)0xFF == data[i]) {
					
				} else {
					flag1 = false;
				}
			}
			if(flag1) {
				keyName = "";
			} else {
				if(flag) {
					
				} else {
					indexCount = 53;
				}
				help = new byte[indexCount-21];
				System.arraycopy(data, 21, help, 0, help.length);
				keyName = new String(help, "GBK");
			}
			
			flag = false;
			flag1 = true;
			for(int i=53; i <= 84; i++) {
				if(0 == data[i]) {
					flag1 = false;
					flag = true;
					indexCount = i;
					break;
				} else if((byte)0xFF == data[i]) {
					
				} else {
					flag1 = false;
				}
			}
			if(flag1) {
				keyModel = "";
			} else {
				if(flag) {
					
				} else {
					indexCount = 85;
				}
				help = new byte[indexCount-53];
				System.arraycopy(data, 53, help, 0, help.length);
				keyModel = new String(help, "GBK");
			}
			
			keyId = deUtil.decodeFourByte(data[85], data[86], data[87], data[88]);
			keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("keyId", keyId);
		encodeMap.put("keyName", keyName);
		encodeMap.put("keyModel", keyModel);
		encodeMap.put("firmwareVersion", firmwareVersion);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqQueryUnlockRecordFromKey(int keyId, String startTime, String endTime) {
		
		/*
		 * 查询指定时间段内的开锁记录 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x17 0x4C 0x00 0x00 0x00 0x00 0x07 0xDD 0x03 0x15 0x11 0x2A 0x0E 0x07 0xDD 0x03 0x15 0x11 0x2A 0x0E 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String[] sRepeatArray = TimeUtils.getCalendarByTime(startTime).split(";");
		int[] sIntArray = new int[sRepeatArray.length];
		for(int i=0; i < sRepeatArray.length; i++) {
			sIntArray[i] = Integer.parseInt(sRepeatArray[i]);
		}
		
		String[] eRepeatArray = TimeUtils.getCalendarByTime(endTime).split(";");
		int[] eIntArray = new int[eRepeatArray.length];
		for(int i=0; i < eRepeatArray.length; i++) {
			eIntArray[i] = Integer.parseInt(eRepeatArray[i]);
		}
		
		int dataLength = 0x17;
		byte[] send_info = new byte[47];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		byte[] help2 = new byte[2];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x4C;
		
		if(0 == keyId) {
			for(int i=21; i < 25; i++) {
				send_info[i] = (byte)0xFF;
			}
		} else {
			deUtil.encodeFourByte(keyId, help4);
			System.arraycopy(help4, 0, send_info, 21, help4.length);
		}
	
		deUtil.encodeTwoByte(sIntArray[0], help2);
		System.arraycopy(help2, 0, send_info, 25, help2.length);
		send_info[27] = (byte)sIntArray[1];
		send_info[28] = (byte)sIntArray[2];
		send_info[29] = (byte)sIntArray[3];
		send_info[30] = (byte)sIntArray[4];
		send_info[31] = (byte)sIntArray[5];
		
		deUtil.encodeTwoByte(eIntArray[0], help2);
		System.arraycopy(help2, 0, send_info, 32, help2.length);
		send_info[34] = (byte)eIntArray[1];
		send_info[35] = (byte)eIntArray[2];
		send_info[36] = (byte)eIntArray[3];
		send_info[37] = (byte)eIntArray[4];
		send_info[38] = (byte)eIntArray[5];
		
		send_info[39] = 0x07;
		send_info[40] = 0x07;
		send_info[41] = 0x07;
		send_info[42] = 0x07;
		
		send_info[43] = 0x77;
		send_info[44] = (byte)0x88;
		send_info[45] = 0x55;
		send_info[46] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespQueryUnlockRecordFromKey(byte[] data) {
		
		/*
		 * 查询指定时间段内的开锁记录 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x17 0x4C 0x00 0x00 0x00 0x00 0x07 0xDD 0x03 0x15 0x11 0x2A 0x0E 0x07 0xDD 0x03 0x15 0x11 0x2A 0x0E 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String keyId = "";
		String totalNum = "";
		keyId = deUtil.decodeFourByte(data[21], data[22], data[23], data[24]);
		keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
		totalNum = deUtil.decodeFourByte(data[25], data[26], data[27], data[28]);
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("keyId", keyId);
		encodeMap.put("totalNum", totalNum);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public String analyzeRespQueryUnlockRecordDetailFromKey(byte[] data) {
		
		/*
		 *查询指定时间段内的开锁记录 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x17 0x4C 0x00 0x00 0x00 0x00 0x07 0xDD 0x03 0x15 0x11 0x2A 0x0E 0x07 0xDD 0x03 0x15 0x11 0x2A 0x0E 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		long second = 0;
		String openTime = "";
		String keyId = "";
		String lockId = "";
		String currentNum = "";
		
		keyId = deUtil.decodeFourByte(data[21], data[22], data[23], data[24]);
		keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
		
		currentNum = deUtil.decodeFourByte(data[25], data[26], data[27], data[28]);
		
		second = deUtil.decodeFourByteLongTime(data[29], data[30], data[31], data[32]);
		openTime = GMTTimeUtils.convertSecond2DateTime(second);
		
		lockId += deUtil.decodeFourByte(data[33], data[34], data[35], data[36]);
		lockId = CustomUtils.autoFillCodeWithLeftFive(lockId);
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("currentNum", currentNum);
		encodeMap.put("keyId", keyId);
		encodeMap.put("lockId", lockId);
		encodeMap.put("openTime", openTime);
		
		return JSON.toJSONString(encodeMap);
	}

	
	public String analyzeRespQueryUnlockRecordEndFromKey(byte[] data) {
		
		/*
		 * 查询指定时间段内的开锁记录 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x17 0x4C 0x00 0x00 0x00 0x00 0x07 0xDD 0x03 0x15 0x11 0x2A 0x0E 0x07 0xDD 0x03 0x15 0x11 0x2A 0x0E 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		String keyId = "";
		keyId = deUtil.decodeFourByte(data[21], data[22], data[23], data[24]);
		keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("keyId", keyId);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqSetKeyEffectiveTime(int keyId, String startDate, String endDate, String startTime, String endTime) {
		
		/*
		 * 设置电子钥匙生效时间 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x1F 0x50 0x00 0x00 0x00 0x00 0x07 0xDD 0x03 0x16 0x11 0x2A 0x2E 0x07 0xDD 0x03 0x16 0x11 0x2A 0x2E 0x00 0x00 0x00 0x00 0x00 0x00 0x04 0x10 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		startDate = startDate + " " + startTime;
		endDate = endDate + " " + endTime;
		
		String[] sRepeatArray = TimeUtils.getCalendarByTime(startDate).split(";");
		int[] sIntArray = new int[sRepeatArray.length];
		for(int i=0; i < sRepeatArray.length; i++) {
			sIntArray[i] = Integer.parseInt(sRepeatArray[i]);
		}
		
		String[] eRepeatArray = TimeUtils.getCalendarByTime(endDate).split(";");
		int[] eIntArray = new int[eRepeatArray.length];
		for(int i=0; i < eRepeatArray.length; i++) {
			eIntArray[i] = Integer.parseInt(eRepeatArray[i]);
		}
		
		int dataLength = 0x1F;
		byte[] send_info = new byte[0x37];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		byte[] help2 = new byte[2];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x50;
		
		if(0 == keyId) {
			for(int i=21; i < 25; i++) {
				send_info[i] = (byte)0xFF;
			}
		} else {
			deUtil.encodeFourByte(keyId, help4);
			System.arraycopy(help4, 0, send_info, 21, help4.length);
		}
		
		deUtil.encodeTwoByte(sIntArray[0], help2);
		System.arraycopy(help2, 0, send_info, 25, help2.length);
		send_info[27] = (byte)sIntArray[1];
		send_info[28] = (byte)sIntArray[2];
		send_info[29] = (byte)sIntArray[3];
		send_info[30] = (byte)sIntArray[4];
		send_info[31] = (byte)sIntArray[5];
		
		deUtil.encodeTwoByte(eIntArray[0], help2);
		System.arraycopy(help2, 0, send_info, 32, help2.length);
		send_info[34] = (byte)eIntArray[1];
		send_info[35] = (byte)eIntArray[2];
		send_info[36] = (byte)eIntArray[3];
		send_info[37] = (byte)eIntArray[4];
		send_info[38] = (byte)eIntArray[5];
		
		
		if(!startDate.equals(endDate)) {
			if(startTime.equals(endTime)) {
				startTime = "00:00:00";
				endTime = "23:59:59";
			}
		}
		long startInt = TimeUtils.convertDayTimeToSecond(startTime);
		long endInt = TimeUtils.convertDayTimeToSecond(endTime);
		
		deUtil.encodeFourByte(startInt, help4);
		System.arraycopy(help4, 0, send_info, 39, help4.length);

		deUtil.encodeFourByte(endInt, help4);
		System.arraycopy(help4, 0, send_info, 43, help4.length);
		
		send_info[47] = 0x07;
		send_info[48] = 0x07;
		send_info[49] = 0x07;
		send_info[50] = 0x07;
		
		send_info[51] = 0x77;
		send_info[52] = (byte)0x88;
		send_info[53] = 0x55;
		send_info[54] = (byte)0xAA;
		
		return send_info;
	}

	
	
	public String analyzeRespSetKeyEffectiveTime(byte[] data) {
		
		/*
		 * 设置电子钥匙生效时间 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x02 0x50 0x4F 0x4B 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String operateStatus = "";
		
		try {
			byte[] help = new byte[2];
			System.arraycopy(data, 21, help, 0, help.length);
			operateStatus = new String(help, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if("OK".equals(operateStatus)) {
			operateStatus = "Success";
		} else {
			operateStatus = "Fail";
		}	
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		
		return JSON.toJSONString(encodeMap);
	}
	
	public byte[] reqAdjustKeyTime(String adjustTime) {
		
		/*
		 * 校正电子钥匙时间 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x0c 0x56 0x07 0xDD 0x04 0x26 0x0F 0x1D 0x1A 0x11 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		String[] repeatArray = TimeUtils.getCalendarByTime(adjustTime).split(";");
		int[] timeArray = new int[repeatArray.length];
		for(int i=0; i < repeatArray.length; i++) {
			timeArray[i] = Integer.parseInt(repeatArray[i]);
		}
		
		int dataLength = 0x0C;
		byte[] send_info = new byte[36];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		byte[] help2 = new byte[2];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x56;

		deUtil.encodeTwoByte(timeArray[0], help2);
		System.arraycopy(help2, 0, send_info, 21, help2.length);
		send_info[23] = (byte)timeArray[1];
		send_info[24] = (byte)timeArray[2];
		send_info[25] = (byte)timeArray[3];
		send_info[26] = (byte)timeArray[4];
		send_info[27] = (byte)timeArray[5];
		
		send_info[28] = 0x07;
		send_info[29] = 0x07;
		send_info[30] = 0x07;
		send_info[31] = 0x07;
		
		send_info[32] = 0x77;
		send_info[33] = (byte)0x88;
		send_info[34] = 0x55;
		send_info[35] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespAdjustKeyTime(byte[] data) {
		
		/*
		 * 校正电子钥匙时间 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x0c 0x56 0x07 0xDD 0x04 0x26 0x0F 0x1D 0x1A 0x11 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		String adjustTime = "";
		String year = deUtil.decodeTwoByte(data[21], data[22]);
		String month = "";
		String day = "";
		String hour = "";
		String minute = "";
		String second = "";
		
		month += data[23];
		if(1 == month.length()) {
			month = "0" + month;
		}
		day += data[24];
		if(1 == day.length()) {
			day = "0" + day;
		}
		hour += data[25];
		if(1 == hour.length()) {
			hour = "0" + hour;
		}
		minute += data[26];
		if(1 == minute.length()) {
			minute = "0" + minute;
		}
		second += data[27];
		if(1 == second.length()) {
			second = "0" + second;
		}
		
		adjustTime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("adjustTime", adjustTime);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqResetKey() {
		
		/*
		 * 恢复电子钥匙出厂设置 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x05 0x58 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		int dataLength = 0x05;
		byte[] send_info = new byte[29];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x58;

		send_info[21] = 0x07;
		send_info[22] = 0x07;
		send_info[23] = 0x07;
		send_info[24] = 0x07;
		
		send_info[25] = 0x77;
		send_info[26] = (byte)0x88;
		send_info[27] = 0x55;
		send_info[28] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespResetKey(byte[] data) {
		
		/*
		 * 恢复电子钥匙出厂设置 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x02 0x58 0x4F 0x4B 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String operateStatus = "";
		
		try {
			byte[] help = new byte[2];
			System.arraycopy(data, 21, help, 0, help.length);
			operateStatus = new String(help, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if("OK".equals(operateStatus)) {
			operateStatus = "Success";
		} else {
			operateStatus = "Fail";
		}	
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqSetKeyBasicInfo(int keyId, String keyName, String keyModel) {
		
		/*
		 * 设置电子钥匙的基本信息 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x49 0x5A ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF 0x00 0x00 0x00 0x01 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		byte[] byteArray = null;
		int dataLength = 0x49;
		byte[] send_info = new byte[dataLength+8+16];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x5A;

		byteArray = null;
		try {
			byteArray = keyName.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for(int i=21; i < 53; i++) {
			send_info[i] = 0x00;
		}
		System.arraycopy(byteArray, 0, send_info, 21, byteArray.length);

		byteArray = null;
		try {
			byteArray = keyModel.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for(int i=53; i < 85; i++) {
			send_info[i] = 0x00;
		}
		System.arraycopy(byteArray, 0, send_info, 53, byteArray.length);
		
		if(0 == keyId) {
			for(int i=85; i < 89; i++) {
				send_info[i] = (byte)0xFF;
			}
		} else {
			deUtil.encodeFourByte(keyId, help4);
			System.arraycopy(help4, 0, send_info, 85, help4.length);
		}

		send_info[89] = 0x07;
		send_info[90] = 0x07;
		send_info[91] = 0x07;
		send_info[92] = 0x07;
		
		send_info[93] = 0x77;
		send_info[94] = (byte)0x88;
		send_info[95] = 0x55;
		send_info[96] = (byte)0xAA;
		
		return send_info;
	}
	

	public String analyzeRespSetKeyBasicInfo(byte[] data) {
		
		/*
		 * 设置电子钥匙的基本信息 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x49 0x5A ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF 0x00 0x00 0x00 0x01 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String operateStatus = "";
		
		try {
			byte[] help = new byte[2];
			System.arraycopy(data, 21, help, 0, help.length);
			operateStatus = new String(help, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if("OK".equals(operateStatus)) {
			operateStatus = "Success";
		} else {
			operateStatus = "Fail";
		}	
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqSetKeyUnlockAuthorityByContinuousNumbers(int keyId, int startLockId, int number) {
		
		/*
		 * 设置电子钥匙锁编号连续区间开锁权限 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x11 0x5C ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF 0x00 0x00 0x00 0x01 0x00 0x00 0x00 0x02 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		byte[] help4 = new byte[4];
		int dataLength = 0x11;
		byte[] send_info = new byte[dataLength+8+16];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x5C;
		
		if(0 == keyId) {
			for(int i=21; i < 25; i++) {
				send_info[i] = (byte)0xFF;
			}
		} else {
			deUtil.encodeFourByte(keyId, help4);
			System.arraycopy(help4, 0, send_info, 21, help4.length);
		}

		deUtil.encodeFourByte(startLockId, help4);
		System.arraycopy(help4, 0, send_info, 25, help4.length);
		
		deUtil.encodeFourByte(number, help4);
		System.arraycopy(help4, 0, send_info, 29, help4.length);
		
		send_info[33] = 0x07;
		send_info[34] = 0x07;
		send_info[35] = 0x07;
		send_info[36] = 0x07;
		
		send_info[37] = 0x77;
		send_info[38] = (byte)0x88;
		send_info[39] = 0x55;
		send_info[40] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespSetKeyUnlockAuthorityByContinuousNumbers(byte[] data) {
		
		/*
		 * 设置电子钥匙锁编号连续区间开锁权限 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x04 0x5C 0x00 0x52 0x83 0x7B 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String keyId = "Fail";

		try {
			byte[] help = new byte[4];
			System.arraycopy(data, 21, help, 0, help.length);
			String operateStatus = new String(help, "GBK");
			if(!"Fail".equals(operateStatus)) {
				keyId = deUtil.decodeFourByte(data[21], data[22], data[23], data[24]);
				keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("keyId", keyId);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqEmptyKeyAllAuthority() {
		
		/*
		 * 清空电子钥匙所有权限 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x05 0x5E 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		int dataLength = 0x05;
		byte[] send_info = new byte[29];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x5E;

		send_info[21] = 0x07;
		send_info[22] = 0x07;
		send_info[23] = 0x07;
		send_info[24] = 0x07;
		
		send_info[25] = 0x77;
		send_info[26] = (byte)0x88;
		send_info[27] = 0x55;
		send_info[28] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespEmptyKeyAllAuthority(byte[] data) {
		
		/*
		 * 清空电子钥匙所有权限 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x02 0x5E 0x4F 0x4B 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String operateStatus = "";
		
		try {
			byte[] help = new byte[2];
			System.arraycopy(data, 21, help, 0, help.length);
			operateStatus = new String(help, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if("OK".equals(operateStatus)) {
			operateStatus = "Success";
		} else {
			operateStatus = "Fail";
		}	
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		
		return JSON.toJSONString(encodeMap);
	}

	
	public byte[] reqDeleteUnlockRecordsInKey() {
		
		/*
		 * 删除电子钥匙内插入的开锁记录 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x05 0x62 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		int dataLength = 0x05;
		byte[] send_info = new byte[29];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x62;

		send_info[21] = 0x07;
		send_info[22] = 0x07;
		send_info[23] = 0x07;
		send_info[24] = 0x07;
		
		send_info[25] = 0x77;
		send_info[26] = (byte)0x88;
		send_info[27] = 0x55;
		send_info[28] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespDeleteUnlockRecordsInKey(byte[] data) {
		
		/*
		 * 删除电子钥匙内插入的开锁记录 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x02 0x62 0x4F 0x4B 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String operateStatus = "";
		
		try {
			byte[] help = new byte[2];
			System.arraycopy(data, 21, help, 0, help.length);
			operateStatus = new String(help, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if("OK".equals(operateStatus)) {
			operateStatus = "Success";
		} else {
			operateStatus = "Fail";
		}	
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		
		return JSON.toJSONString(encodeMap);
	}

	
	
	public byte[] reqQueryKeyBattery() {
		
		/*
		 * 获取电子钥匙的电量 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x05 0x64 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		int dataLength = 0x05;
		byte[] send_info = new byte[29];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x64;

		send_info[21] = 0x07;
		send_info[22] = 0x07;
		send_info[23] = 0x07;
		send_info[24] = 0x07;
		
		send_info[25] = 0x77;
		send_info[26] = (byte)0x88;
		send_info[27] = 0x55;
		send_info[28] = (byte)0xAA;
		
		return send_info;
	}
	
	
	
	public String analyzeRespQueryKeyBattery(byte[] data) {
		
		/*
		 * 获取电子钥匙的电量 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x07 0x64 0x05 0x05 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		int totalBattery = data[21];
		int currentBattery = data[22];
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("totalBattery", String.valueOf(totalBattery));
		encodeMap.put("currentBattery", String.valueOf(currentBattery));
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqSetKeyUnlockOnce(int keyId, int lockId, String keyPwd) {
		
		/*
		 * 设置电子钥匙一次开门密码 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x0D 0x66 ０XFF ０XFF ０XFF ０XFF 0x00 0x00 0x00 0x01 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		int dataLength = 0x0D;
		byte[] send_info = new byte[45];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x66;
		
		if(0 == keyId) {
			for(int i=21; i < 25; i++) {
				send_info[i] = (byte)0xFF;
			}
		} else {
			deUtil.encodeFourByte(keyId, help4);
			System.arraycopy(help4, 0, send_info, 21, help4.length);
		}
			
		deUtil.encodeFourByte(lockId, help4);
		System.arraycopy(help4, 0, send_info, 25, help4.length);

		byte[] byteArray = null;
		for(int i=29; i < 37; i++) {
			send_info[i] = 0x00;
		}
		if(0 != keyPwd.length()) {
			try {
				byteArray = keyPwd.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.arraycopy(byteArray, 0, send_info, 29, byteArray.length);
		}

		send_info[37] = 0x07;
		send_info[38] = 0x07;
		send_info[39] = 0x07;
		send_info[40] = 0x07;
		
		send_info[41] = 0x77;
		send_info[42] = (byte)0x88;
		send_info[43] = 0x55;
		send_info[44] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespSetKeyUnlockOnce(byte[] data) {
		
		/*
		 * 设置电子钥匙一次开门密码 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x0D 0x66 0x01 0x01 0x48 0x42 0xD1 0x00 0x48 0x42 0xD0 0x53 0x70 0xAD 0x68 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		String operateStatus = "";
		if(1 == data[21]) {
			operateStatus = "Success";
		} else {
			operateStatus = "Fail";
		}
		String keyId = deUtil.decodeFourByte(data[22], data[23], data[24], data[25]);
		keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
		
		String lockId = deUtil.decodeFourByte(data[26], data[27], data[28], data[29]);
		lockId = CustomUtils.autoFillCodeWithLeftFive(lockId);

		long second = deUtil.decodeFourByteLongTime(data[30], data[31], data[32], data[33]);
		String openTime = GMTTimeUtils.convertSecond2DateTime(second);
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		encodeMap.put("keyId", keyId);
		encodeMap.put("lockId", lockId);
		encodeMap.put("openTime", openTime);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqQueryLockIdByKey(int keyId) {
		
		/*
		 * 通过钥匙编号查询锁编号 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x09 0x68 ０XFF ０XFF ０XFF ０XFF 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		int dataLength = 0x09;
		byte[] send_info = new byte[33];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x68;
		
		if(0 == keyId) {
			for(int i=21; i < 25; i++) {
				send_info[i] = (byte)0xFF;
			}
		} else {
			deUtil.encodeFourByte(keyId, help4);
			System.arraycopy(help4, 0, send_info, 21, help4.length);
		}
		
		send_info[25] = 0x07;
		send_info[26] = 0x07;
		send_info[27] = 0x07;
		send_info[28] = 0x07;
		
		send_info[29] = 0x77;
		send_info[30] = (byte)0x88;
		send_info[31] = 0x55;
		send_info[32] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespQueryLockIdByKey(byte[] data) {
		
		/*
		 * 通过钥匙编号查询锁编号 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x09 0x68 ０XFF ０XFF ０XFF ０XFF 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String keyId = deUtil.decodeFourByte(data[22], data[23], data[24], data[25]);
		keyId = CustomUtils.autoFillCodeWithLeftFour(keyId);
		
		String lockId = deUtil.decodeFourByte(data[26], data[27], data[28], data[29]);
		lockId = CustomUtils.autoFillCodeWithLeftFive(lockId);
		
		String operateStatus = "";
		if(1 == data[21]) {
			operateStatus = "Success";
		} else {
			operateStatus = "Fail";
		}
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		encodeMap.put("keyId", keyId);
		encodeMap.put("lockId", lockId);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqSetKeyBleName(String bleName) {
		
		/*
		 * 设置电子钥匙的蓝牙名 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x1A 0x6E 0x14 0xBC 0x98 0xB8 0xAC 0xC1 0xFA 0xE5 0xE9 0x37 0x34 0x38 0xCC 0xA4 0xB2 0xE2 0xCA 0xD4 0xD3 0xC3 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		int bleNameLength = bleName.getBytes(java.nio.charset.Charset.forName("GBK")).length;
		
		int dataLength = bleNameLength + 6;
		byte[] send_info = new byte[dataLength+8+16];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x6E;
		
		send_info[21] = (byte)bleNameLength;
		
		byte[] byteArray = null;
		try {
			byteArray = bleName.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		System.arraycopy(byteArray, 0, send_info, 22, byteArray.length);

		send_info[dataLength+16] = 0x07;
		send_info[dataLength+16+1] = 0x07;
		send_info[dataLength+16+2] = 0x07;
		send_info[dataLength+16+3] = 0x07;
		
		send_info[dataLength+16+4] = 0x77;
		send_info[dataLength+16+5] = (byte)0x88;
		send_info[dataLength+16+6] = 0x55;
		send_info[dataLength+16+7] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespSetKeyBleName(byte[] data) {
		
		/*
		 * 设置电子钥匙的蓝牙名 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x1A 0x6E 0x14 0xBC 0x98 0xB8 0xAC 0xC1 0xFA 0xE5 0xE9 0x37 0x34 0x38 0xCC 0xA4 0xB2 0xE2 0xCA 0xD4 0xD3 0xC3 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		int bleNameLength = data[21];
		
		byte[] help = new byte[bleNameLength];
		String bleName = "";
		try {
			System.arraycopy(data, 22, help, 0, bleNameLength);        
			bleName = new String(help, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("bleName", bleName);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqQueryKeyAuthorizedInfo() {
		
		/*
		 * 获取电子钥匙被授权信息 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x06 0x70 0x01 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		
		int dataLength = 0x06;
		byte[] send_info = new byte[30];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x31;
		send_info[5] = 0x2E;
		send_info[6] = 0x30;
		send_info[7] = 0x30;
		
		send_info[8] = 0x01;
		send_info[9] = 0x02;
		send_info[10] = 0x03;
		send_info[11] = 0x04;
		send_info[12] = 0x05;
		send_info[13] = 0x06;
		send_info[14] = 0x07;
		send_info[15] = 0x08;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(dataLength, help4);
		System.arraycopy(help4, 0, send_info, 16, help4.length);
		
		send_info[20] = 0x70;
		
		send_info[21] = 0x01;
		
		send_info[22] = 0x07;
		send_info[23] = 0x07;
		send_info[24] = 0x07;
		send_info[25] = 0x07;
		
		send_info[26] = 0x77;
		send_info[27] = (byte)0x88;
		send_info[28] = 0x55;
		send_info[29] = (byte)0xAA;
		
		return send_info;
	}

	
	public String analyzeRespQueryKeyAuthorizedInfo(byte[] data) {
		
		/*
		 * 获取电子钥匙被授权信息 0x78 0x68 0x6B 0x79 0x31 0x2E 0x30 0x30 0x01 0x02 0x03 0x04 0x05 0x06 0x07 0x08 0x00 0x00 0x00 0x2D 0x70 0x33 0x32 0x32 0x33 0x31 0x00 0xFF 0xFF 0xFF 0xFF 0xFF 0xFF 0xFF 0xFF 0x00 0x00 0x00 0x00 0x60 0x03 0x82 0x9e 0x00 0x00 0x00 0xdb 0xD3 0x07 0x07 0x07 0x07 0x77 0x88 0x55 0xAA
		 */
		String keyPwd = "";
		String authorizedStartDate = "";
		String authorizedEndDate = "";
		String authorizedStartTime = "";
		String authorizedEndTime = "";
		String keyAdmin = "";
		
		try {
			int indexCount = 0;
			boolean flag = false;
			boolean flag1 = true;
			byte[] help;
			
			for(int i=21; i <= 28; i++) {
				if(0 == data[i]) {
					flag1 = false;
					flag = true;
					indexCount = i;
					break;
				} else if((byte)0xFF == data[i]) {
					
				} else {
					flag1 = false;
				}
			}
			if(flag1) {
				keyPwd = "";
			} else {
				if(flag) {
					
				} else {
					indexCount = 29;
				}
				help = new byte[indexCount-21];
				System.arraycopy(data, 21, help, 0, help.length);
				keyPwd = new String(help, "GBK");
			}
	
			long second = deUtil.decodeFourByteLongTime(data[29], data[30], data[31], data[32]);
			String authorizedStartTimeAll = GMTTimeUtils.convertSecond2DateTime(second);
			authorizedStartDate = authorizedStartTimeAll.substring(0, 10);
			
			String authorizedEndTimeAll = GMTTimeUtils.convertSecond2DateTime(deUtil.decodeFourByteLongTime(data[33], data[34], data[35], data[36]));
			authorizedEndDate = authorizedEndTimeAll.substring(0, 10);
			
			authorizedStartTime = authorizedStartTimeAll.substring(11, 19);
			authorizedEndTime = authorizedEndTimeAll.substring(11, 19);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(1 == data[37]) {
			keyAdmin = "是";
		} else {
			keyAdmin = "否";
		}
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("keyAdmin", keyAdmin);
		encodeMap.put("keyPwd", keyPwd);
		encodeMap.put("authorizedStartDate", authorizedStartDate);
		encodeMap.put("authorizedEndDate", authorizedEndDate);
		encodeMap.put("authorizedStartTime", authorizedStartTime);
		encodeMap.put("authorizedEndTime", authorizedEndTime);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	
	public byte[] reqQueryLockId() {
		
		/*
		 * 查询锁编号 0x78 0x68 0x6B 0x79 0x01 0x77 0x88 0x55 0xAA
		 */
		byte[] send_info = new byte[9];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		
		send_info[4] = 0x01;
		
		send_info[5] = 0x77;
		send_info[6] = (byte)0x88;
		send_info[7] = 0x55;
		send_info[8] = (byte)0xAA;
		
		return send_info;
	}
	
	
	
	public String analyzeRespQueryLockId(byte[] data) {
		
		/*
		 * 查询锁编号 0x78 0x68 0x6B 0x79 0x01 0x00 0x00 0x48 0x42 0xD0 0x77 0x88 0x55 0xAA
		 */
		String lockId = deUtil.decodeFourByte(data[5], data[6], data[7], data[8]);
		lockId = CustomUtils.autoFillCodeWithLeftFive(lockId);
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("lockId", lockId);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqUnlock(String lockId, String lockPwd) {
		
		/*
		 * 开锁/解锁 0x78 0x68 0x6B 0x79 0x03 0x00 0x00 0x48 0x42 0xD0 0xD3 0xC3 0xD7 0xA8 0xD3 0xC3 0xB3 0xC2 ０X00 0X00 0X00 0X00 0X00 0X00 0X00 ０X00 0x77 0x88 0x55 0xAA
		 */
		
		byte[] send_info = new byte[21];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x03;
		
		byte[] help4 = new byte[4];
		deUtil.encodeFourByte(Integer.parseInt(lockId), help4);
		System.arraycopy(help4, 0, send_info, 5, help4.length);
		
		byte[] byteArray = null;
		try {
			byteArray = lockPwd.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for(int i=9; i <= 16; i++) {
			send_info[i] = 0x00;
		}
		System.arraycopy(byteArray, 0, send_info, 9, byteArray.length);
		
		send_info[17] = 0x77;
		send_info[18] = (byte)0x88;
		send_info[19] = 0x55;
		send_info[20] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public byte[] reqUnlockNew(String mac) {
		
		/*
		 * 开锁/解锁 0x78 0x68 0x6B 0x79 0x03 随机数(4字节) 由随机数和MAC地址算出的校验(4字节) 0x77 0x88 0x55 0xAA
		 */
		
		String[] macArray = mac.split(":");

		int dataCount = 5;
		byte[] send_info = new byte[17];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x03;
		
		for(int i=5; i < 9; i++) {
			int rand = RANDOM.nextInt(9);
			send_info[i] = (byte)rand;
		}
		
		int count = dataCount + 4;
		for(int i=0; i < 4; i++) {
			int h = Integer.parseInt(macArray[i], 16);
			int h1 = Integer.parseInt(macArray[i+1], 16);
			if(3 == i) {
				h = (h + send_info[i+dataCount] + h1) ^ send_info[dataCount];
			} else {
				h = (h + send_info[i+dataCount] + h1) ^ send_info[i+dataCount+1];
			}
			send_info[i+count] = (byte)h;
		}

		send_info[13] = 0x77;
		send_info[14] = (byte)0x88;
		send_info[15] = 0x55;
		send_info[16] = (byte)0xAA;
		
		return send_info;
	}

	
	public String analyzeRespUnlock(byte[] data) {
		

		/*
		 * 开锁 0x78 0x68 0x6B 0x79 0x03 0x00 0x77 0x88 0x55 0xAA
		 */
		String operateStatus = "";
		int operateFlag = data[5];
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		if(0 == operateFlag) {
			operateStatus = "Success";
		} else if(1 == operateFlag) {
			operateStatus = "FailId";
		} else {
			operateStatus = "FailPwd";
		}
		encodeMap.put("operateStatus", operateStatus);
		
		return JSON.toJSONString(encodeMap);
	}

	
	
	public byte[] reqSetLockId(String lockId) {
		
		/*
		 * 设置锁编号 0x78 0x68 0x6B 0x79 0x08 0x00 0x00 0x48 0x42 0xD0 0x77 0x88 0x55 0xAA
		 */
		
		byte[] send_info = new byte[13];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x08;
		
		byte[] help = new byte[4];
		deUtil.encodeFourByte(Integer.parseInt(lockId), help);
		System.arraycopy(help, 0, send_info, 5, help.length);
		
		send_info[9] = 0x77;
		send_info[10] = (byte)0x88;
		send_info[11] = 0x55;
		send_info[12] = (byte)0xAA;
		return send_info;
	}
	
	
	public String analyzeRespSetLockId(byte[] data) {
		
		/*
		 * 设置锁编号 0x78 0x68 0x6B 0x79 0x08 0x00 0x00 0x48 0x42 0xD0 0x77 0x88 0x55 0xAA
		 */
		String lockId = deUtil.decodeFourByte(data[5], data[6], data[7], data[8]);
		lockId = CustomUtils.autoFillCodeWithLeftFive(lockId);
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("lockId", lockId);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqSetLockPwdByFirstMethod(String lockPwd) {
		
		/*
		 * 锁密码首次设定 0x78 0x68 0x6B 0x79 0x0a ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF 0x77 0x88 0x55 0xAA
		 */
		byte[] send_info = new byte[17];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x0a;
		
		byte[] byteArray = null;
		for(int i=5; i <= 12; i++) {
			send_info[i] = 0x00;
		}
		if(0 != lockPwd.length()) {
			try {
				byteArray = lockPwd.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.arraycopy(byteArray, 0, send_info, 5, byteArray.length);
		}
		
		send_info[13] = 0x77;
		send_info[14] = (byte)0x88;
		send_info[15] = 0x55;
		send_info[16] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespSetLockPwdByFirstMethod(byte[] data) {
		
		/*
		 * 锁密码首次设定 0x78 0x68 0x6B 0x79 0x0a ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF ０XFF 0x77 0x88 0x55 0xAA
		 */
		String lockPwd = "";
		
		try {
			int indexCount = 0;
			boolean flag = false;
			boolean flag1 = true;
			byte[] help;
			
			for(int i=5; i <= 12; i++) {
				if(0 == data[i]) {
					flag1 = false;
					flag = true;
					indexCount = i;
					break;
				} else if((byte)0xFF == data[i]) {
					
				} else {
					flag1 = false;
				}
			}
			if(flag1) {
				lockPwd = "";
			} else {
				if(flag) {
					
				} else {
					indexCount = 13;
				}
				help = new byte[indexCount-5];
				System.arraycopy(data, 5, help, 0, help.length);
				lockPwd = new String(help, "GBK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("lockPwd", lockPwd);
		
		return JSON.toJSONString(encodeMap);
	}

	public byte[] reqSetLockBleName(String bleName) {
		
		/*
		 * 设置锁的蓝牙名 0x78 0x68 0x6B 0x79 0x0e 0x0e 0xC9 0xE8 0xD6 0xC3 0xB3 0xC9 0xB9 0xA6 ８8 ８8 ８8 ８8 0x77 0x88 0x55 0xAA
		 */
		
		int bleNameLength = bleName.getBytes(java.nio.charset.Charset.forName("GBK")).length;
		
		byte[] send_info = new byte[14+bleNameLength];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x0e;
		
		send_info[5] = (byte)bleNameLength;
		
		byte[] byteArray = null;
		try {
			byteArray = bleName.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		System.arraycopy(byteArray, 0, send_info, 6, byteArray.length);

		send_info[bleNameLength+6] = 0x07;
		send_info[bleNameLength+7] = 0x07;
		send_info[bleNameLength+8] = 0x07;
		send_info[bleNameLength+9] = 0x07;
		
		send_info[bleNameLength+10] = 0x77;
		send_info[bleNameLength+11] = (byte)0x88;
		send_info[bleNameLength+12] = 0x55;
		send_info[bleNameLength+13] = (byte)0xAA;

		return send_info;
	}
	
	
	public String analyzeRespSetLockBleName(byte[] data) {
		
		/*
		 * 设置锁的蓝牙名 0x78 0x68 0x6B 0x79 0x0e 0x0e 0xC9 0xE8 0xD6 0xC3 0xB3 0xC9 0xB9 0xA6 ８8 ８8 ８8 ８8 0x77 0x88 0x55 0xAA
		 */
		int bleNameLength = data[5];
		
		byte[] help = new byte[bleNameLength];
		String bleName = "";
		try {
			System.arraycopy(data, 6, help, 0, bleNameLength);        
			bleName = new String(help, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("bleName", bleName);
		
		return JSON.toJSONString(encodeMap);
	}
	
	
	public byte[] reqQueryLockPwd() {
		
		/*
		 * 锁密码查询 0x78 0x68 0x6B 0x79 0x10 0x77 0x88 0x55 0xAA
		 */
		byte[] send_info = new byte[9];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x10;
		send_info[5] = 0x77;
		send_info[6] = (byte)0x88;
		send_info[7] = 0x55;
		send_info[8] = (byte)0xAA;
		
		return send_info;
	}
	
	
	public String analyzeRespQueryLockPwd(byte[] data) {
		
		/*
		 * 锁密码查询 0x78 0x68 0x6B 0x79 0x10 0xCA 0xC7 0xC3 0xDC 0xC2 0xEB 0xB2 0xE2 ８8 ８8 ８8 ８8 ８8 0x77 0x88 0x55 0xAA
		 */
		String lockPwd = "";
		
		try {
			int indexCount = 0;
			boolean flag = false;
			boolean flag1 = true;
			byte[] help;
			
			for(int i=5; i <= 12; i++) {
				if(0 == data[i]) {
					flag1 = false;
					flag = true;
					indexCount = i;
					break;
				} else if((byte)0xFF == data[i]) {
					
				} else {
					flag1 = false;
				}
			}
			if(flag1) {
				lockPwd = "";
			} else {
				if(flag) {
					
				} else {
					indexCount = 13;
				}
				help = new byte[indexCount-5];
				System.arraycopy(data, 5, help, 0, help.length);
				lockPwd = new String(help, "GBK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("lockPwd", lockPwd);
		
		return JSON.toJSONString(encodeMap);
	}
	
	public byte[] reqClearLockPwd() {
		
		/*
		 * 清除锁密码 0x78 0x68 0x6B 0x79 0x12 0x77 0x88 0x55 0xAA
		 */
		byte[] send_info = new byte[9];
		
		send_info[0] = 0x78;
		send_info[1] = 0x68;
		send_info[2] = 0x6B;
		send_info[3] = 0x79;
		send_info[4] = 0x12;
		send_info[5] = 0x77;
		send_info[6] = (byte)0x88;
		send_info[7] = 0x55;
		send_info[8] = (byte)0xAA;
		
		return send_info;
	}

	
	public String analyzeRespClearLockPwd(byte[] data) {
		
		/*
		 * 清除锁密码 0x78 0x68 0x6B 0x79 0x12 0x00 0x77 0x88 0x55 0xAA
		 */
		String operateStatus = "Success";
		Map<String, String> encodeMap = new LinkedHashMap<String, String>();
		encodeMap.put("operateStatus", operateStatus);
		
		return JSON.toJSONString(encodeMap);
	}
	
}
