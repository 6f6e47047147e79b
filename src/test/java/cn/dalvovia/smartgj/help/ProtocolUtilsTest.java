/*
 * Pins the byte layout of the frames ProtocolUtils builds for keys and locks, and the JSON strings
 * it returns when parsing their replies. It also covers the field codecs in DecodeEncodeUtils and
 * the time helpers beneath them. Expected frames are built with local helpers: b turns ints into
 * bytes, cat joins arrays, gbk encodes and zero-pads text, key and keyL wrap a command and payload
 * in the key envelope, and lock uses the shorter lock envelope. Request tests compare whole
 * frames; reply tests feed a hand-built frame to an analyzeResp method and compare the exact JSON,
 * key order included.
 */
package cn.dalvovia.smartgj.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import org.junit.Test;

public class ProtocolUtilsTest {

    /**
     * JUnit creates a fresh instance for each test method, so these helpers carry nothing from one
     * test to the next.
     */
    private final ProtocolUtils p = new ProtocolUtils();
    private final DecodeEncodeUtils de = new DecodeEncodeUtils();

    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        // The cast keeps the low eight bits, so 0xFF becomes -1 and values can be written as they
        // appear in the frames.
        for (int i = 0; i < v.length; i++) out[i] = (byte) v[i];
        return out;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private static byte[] gbk(String s, int width) {
        byte[] t = s.getBytes(Charset.forName("GBK"));
        // Width 0 returns the bare GBK bytes; otherwise the text is zero-padded to width. Text
        // longer than width makes the array size negative, which throws.
        return width == 0 ? t : cat(t, new byte[width - t.length]);
    }

    /** Key frame with an explicit length field L. */
    private static byte[] keyL(int len, int cmd, byte[]... payload) {
        // The header is 21 bytes: four fixed bytes, four bytes that
        // keyBasicInfoTakesTheVersionFromTheHeader reads back as the version, the bytes 1 to 8, a
        // four-byte length with only its last byte set, then the command. The payload follows,
        // then four 0x07 bytes and the end marker. Only len 0 to 255 fits as the length is written
        // here.
        return cat(b(0x78, 0x68, 0x6B, 0x79, 0x31, 0x2E, 0x30, 0x30, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 0, len, cmd),
                cat(payload), b(7, 7, 7, 7, 0x77, 0x88, 0x55, 0xAA));
    }

    /** Key frame whose L = 1 (cmd) + payload + 4 (the 07 block). */
    private static byte[] key(int cmd, byte[]... payload) {
        // Example: a command with no payload gives L = 1 + 0 + 4 = 5, the value reqSetKeySleep
        // carries.
        return keyL(1 + cat(payload).length + 4, cmd, payload);
    }

    private static byte[] lock(int cmd, byte[]... payload) {
        // Lock frames have no length field and no 0x07 block: just the same four opening bytes,
        // the command, the payload and the end marker.
        return cat(b(0x78, 0x68, 0x6B, 0x79, cmd), cat(payload), b(0x77, 0x88, 0x55, 0xAA));
    }

    private static final byte[] KEY42 = b(0, 0, 0, 42);
    /**
     * 0x4844 = 72 * 256 + 68 = 18500.
     */
    private static final byte[] LOCK18500 = b(0, 0, 0x48, 0x44);
    private static final byte[] T2000 = b(0x39, 0xAC, 0xA2, 0xE0); // 967615200 s = 2000-08-30 06:00:00

    // ---- the rules the frames rest on

    @Test
    public void bigEndianFieldsWithFfffffffAsEmpty() {
        byte[] four = new byte[4];
        // Fields are big-endian: 0x12345678 goes out as 12 34 56 78, and 2013 as 07 DD.
        de.encodeFourByte(0x12345678L, four);
        assertArrayEquals(b(0x12, 0x34, 0x56, 0x78), four);
        byte[] two = new byte[2];
        de.encodeTwoByte(2013, two);
        assertArrayEquals(b(0x07, 0xDD), two);
        // decodeTwoByte reads unsigned and decodeFourByte reads signed, while
        // decodeFourByteLongTime reads the same 0x80000000 as unsigned. An all-FF field counts as
        // empty and decodes to 0 in both four-byte readers.
        assertEquals("65535", de.decodeTwoByte((byte) 0xFF, (byte) 0xFF));
        assertEquals("-2147483648", de.decodeFourByte((byte) 0x80, (byte) 0, (byte) 0, (byte) 0));
        assertEquals(2147483648L, de.decodeFourByteLongTime((byte) 0x80, (byte) 0, (byte) 0, (byte) 0));
        assertEquals("0", de.decodeFourByte((byte) -1, (byte) -1, (byte) -1, (byte) -1));
        assertEquals(0L, de.decodeFourByteLongTime((byte) -1, (byte) -1, (byte) -1, (byte) -1));
    }

    @Test
    public void wallClockSecondsSince1970WithoutTimeZone() {
        // Wall-clock text is counted as seconds with no local zone offset, so 2000-12-31 00:00:00
        // maps to 978220800 and back.
        assertEquals(967615200L, GMTTimeUtils.convertDateTime2Second("2000-08-30 06:00:00"));
        assertEquals("2000-08-30 06:00:00", GMTTimeUtils.convertSecond2DateTime(967615200L));
        // the last day of a leap year, and the first second of the count
        assertEquals(978220800L, GMTTimeUtils.convertDateTime2Second("2000-12-31 00:00:00"));
        assertEquals("2000-12-31 00:00:00", GMTTimeUtils.convertSecond2DateTime(978220800L));
        assertEquals("1970-01-01 00:00:00", GMTTimeUtils.convertSecond2DateTime(0));
        assertEquals(1L, GMTTimeUtils.convertDateTime2Second("1969-12-31 23:59:59"));
    }

    @Test
    public void dateTimeSplittingAndPadding() {
        assertEquals("2013;03;21;17;42;14", TimeUtils.getCalendarByTime("2013-03-21 17:42:14"));
        // 01:30:30 gives 3600 + 1800 + 30 = 5430; ids are left-padded with zeros to five or four
        // digits.
        assertEquals(5430L, TimeUtils.convertDayTimeToSecond("01:30:30"));
        assertEquals("00042", CustomUtils.autoFillCodeWithLeftFive("42"));
        assertEquals("0042", CustomUtils.autoFillCodeWithLeftFour("42"));
    }

    // ---- key ("EV") requests

    @Test
    public void keyFrameLayout() {
        assertArrayEquals(b(0x78, 0x68, 0x6B, 0x79, 0x31, 0x2E, 0x30, 0x30, 1, 2, 3, 4, 5, 6, 7, 8,
                0, 0, 0, 5, 0x3E, 7, 7, 7, 7, 0x77, 0x88, 0x55, 0xAA), p.reqSetKeySleep());
    }

    @Test
    public void keyCommandsWithoutPayload() {
        assertArrayEquals(key(0x46), p.reqQueryKeyBasicInfo());
        assertArrayEquals(key(0x58), p.reqResetKey());
        assertArrayEquals(key(0x5E), p.reqEmptyKeyAllAuthority());
        assertArrayEquals(key(0x62), p.reqDeleteUnlockRecordsInKey());
        assertArrayEquals(key(0x64), p.reqQueryKeyBattery());
        assertArrayEquals(key(0x70, b(1)), p.reqQueryKeyAuthorizedInfo());
    }

    @Test
    public void keyIdZeroMeansAnyKeyAndPasswordsAreZeroPadded() {
        byte[] ff = b(0xFF, 0xFF, 0xFF, 0xFF);
        // Key id 0 is written as FF FF FF FF and the cleared password as eight FF bytes. A
        // password that is set is GBK text zero-padded to eight bytes.
        assertArrayEquals(key(0x3C, ff, ff, ff), p.reqClearKeyPwd(0));
        assertArrayEquals(key(0x3C, KEY42, gbk("abc", 8)), p.reqSetKeyPwd(42, "abc"));
    }

    @Test
    public void keyIdQueries() {
        assertArrayEquals(key(0x40, KEY42), p.reqQueryUnlockRecordFromLockByKey(42));
        assertArrayEquals(key(0x68, KEY42), p.reqQueryLockIdByKey(42));
        // The request puts the key id, the start 100 and the count 5 as three big-endian four-byte
        // fields.
        assertArrayEquals(key(0x5C, KEY42, b(0, 0, 0, 100), b(0, 0, 0, 5)),
                p.reqSetKeyUnlockAuthorityByContinuousNumbers(42, 100, 5));
    }

    @Test
    public void dateTimesAreYearHiLoThenOneBytePerField() {
        // Each date-time is seven bytes: year high and low (07 DD for 2013), then month, day,
        // hour, minute and second, one byte each.
        assertArrayEquals(key(0x4C, KEY42, b(0x07, 0xDD, 3, 21, 17, 42, 14), b(0x07, 0xDD, 3, 22, 8, 0, 0)),
                p.reqQueryUnlockRecordFromKey(42, "2013-03-21 17:42:14", "2013-03-22 08:00:00"));
        assertArrayEquals(key(0x56, b(0x07, 0xDD, 4, 26, 15, 29, 26)), p.reqAdjustKeyTime("2013-04-26 15:29:26"));
    }

    @Test
    public void effectiveTimeWindowBecomesAllDayWhenDaysDifferButTimesMatch() {
        // The two trailing fields are seconds of the day. On the same day, 08:00:00 and 18:30:00
        // become 0x7080 = 28800 and 0x10428 = 66600. When the days differ but both times are
        // 08:00:00, the window widens to the whole day: 0 to 0x1517F = 86399, which is 23:59:59.
        assertArrayEquals(key(0x50, KEY42, b(0x07, 0xDD, 3, 22, 8, 0, 0), b(0x07, 0xDD, 3, 22, 18, 30, 0),
                b(0, 0, 0x70, 0x80), b(0, 1, 0x04, 0x28)),
                p.reqSetKeyEffectiveTime(42, "2013-03-22", "2013-03-22", "08:00:00", "18:30:00"));
        assertArrayEquals(key(0x50, KEY42, b(0x07, 0xDD, 3, 22, 8, 0, 0), b(0x07, 0xDD, 3, 23, 8, 0, 0),
                b(0, 0, 0, 0), b(0, 1, 0x51, 0x7F)),
                p.reqSetKeyEffectiveTime(42, "2013-03-22", "2013-03-23", "08:00:00", "08:00:00"));
    }

    @Test
    public void basicInfoNameAndModelIn32Bytes() {
        assertArrayEquals(key(0x5A, gbk("K1", 32), gbk("M2", 32), KEY42), p.reqSetKeyBasicInfo(42, "K1", "M2"));
    }

    @Test
    public void unlockOnceKeepsItsOwnLengthField() {
        // The length field here is 0x0D, not the 1 + 16 + 4 = 21 that key() would compute for the
        // 4 + 4 + 8 payload bytes.
        assertArrayEquals(keyL(0x0D, 0x66, KEY42, LOCK18500, gbk("1234", 8)), p.reqSetKeyUnlockOnce(42, 18500, "1234"));
    }

    @Test
    public void keyBleNameLengthCountsGbkBytes() {
        // The length byte counts GBK bytes, not characters: two Chinese characters of two bytes
        // each plus one ASCII digit give 5.
        assertArrayEquals(key(0x6E, b(5), b(0xD4, 0xBF, 0xB3, 0xD7, 0x31)), p.reqSetKeyBleName("钥匙1"));
    }

    // ---- key replies

    @Test
    public void textFieldsEndAtZeroAndAllFfIsEmpty() {
        // Key ids come back padded to four digits, and text fields end at the first zero byte. An
        // all-FF field reads as empty, and a password filling all eight bytes is read whole.
        assertEquals("{\"keyId\":\"0042\",\"keyPwd\":\"abc\"}", p.analyzeRespSetKeyPwd(key(0x3C, KEY42, gbk("abc", 8))));
        assertEquals("{\"keyId\":\"0000\",\"keyPwd\":\"\"}",
                p.analyzeRespSetKeyPwd(key(0x3C, b(0xFF, 0xFF, 0xFF, 0xFF), b(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF))));
        assertEquals("{\"keyId\":\"0042\",\"keyPwd\":\"abcdefgh\"}", p.analyzeRespSetKeyPwd(key(0x3C, KEY42, gbk("abcdefgh", 8))));
    }

    @Test
    public void okRepliesAndStatusOnlyReplies() {
        String ok = "{\"operateStatus\":\"Success\"}";
        // A reply whose payload is the GBK text OK maps to Success, and NO maps to Fail. The sleep
        // reply has no payload and still maps to Success, and the lock's clear-password reply
        // signals success with a zero status byte.
        assertEquals(ok, p.analyzeRespSetKeyEffectiveTime(key(0x50, gbk("OK", 0))));
        assertEquals(ok, p.analyzeRespResetKey(key(0x58, gbk("OK", 0))));
        assertEquals(ok, p.analyzeRespSetKeyBasicInfo(key(0x5A, gbk("OK", 0))));
        assertEquals(ok, p.analyzeRespEmptyKeyAllAuthority(key(0x5E, gbk("OK", 0))));
        assertEquals(ok, p.analyzeRespDeleteUnlockRecordsInKey(key(0x62, gbk("OK", 0))));
        assertEquals("{\"operateStatus\":\"Fail\"}", p.analyzeRespResetKey(key(0x58, gbk("NO", 0))));
        assertEquals(ok, p.analyzeRespSetKeySleep(key(0x3E)));
        assertEquals(ok, p.analyzeRespClearLockPwd(lock(0x12, b(0))));
    }

    @Test
    public void unlockRecordsReadThroughTheKeyFromALock() {
        assertEquals("{\"keyId\":\"0042\"}", p.analyzeRespQueryUnlockRecordFromLockByKey(key(0x40, KEY42)));
        // Records read from a lock through the key come as one count byte, the lock id, the key id
        // and the open time.
        assertEquals("{\"currentNum\":\"3\",\"lockId\":\"18500\",\"keyId\":\"0042\",\"openTime\":\"2000-08-30 06:00:00\"}",
                p.analyzeRespQueryUnlockRecordDetailFromLockByKey(key(0x40, b(3), LOCK18500, KEY42, T2000)));
        // The end-of-records reply maps status byte 1 to Success and 0 to Fail.
        assertEquals("{\"operateStatus\":\"Success\"}", p.analyzeRespQueryUnlockRecordEndFromLockByKey(key(0x40, b(1))));
        assertEquals("{\"operateStatus\":\"Fail\"}", p.analyzeRespQueryUnlockRecordEndFromLockByKey(key(0x40, b(0))));
    }

    @Test
    public void unlockRecordsStoredInTheKey() {
        assertEquals("{\"keyId\":\"0042\",\"totalNum\":\"7\"}", p.analyzeRespQueryUnlockRecordFromKey(key(0x4C, KEY42, b(0, 0, 0, 7))));
        // In records stored in the key, the key id comes first, the count is four bytes and the
        // open time precedes the lock id.
        assertEquals("{\"currentNum\":\"2\",\"keyId\":\"0042\",\"lockId\":\"18500\",\"openTime\":\"2000-08-30 06:00:00\"}",
                p.analyzeRespQueryUnlockRecordDetailFromKey(key(0x4C, KEY42, b(0, 0, 0, 2), T2000, LOCK18500)));
        assertEquals("{\"keyId\":\"0042\"}", p.analyzeRespQueryUnlockRecordEndFromKey(key(0x4C, KEY42)));
    }

    @Test
    public void keyBasicInfoTakesTheVersionFromTheHeader() {
        // The model fills all 32 bytes, so no zero byte ends it. The firmware version comes from
        // the header bytes, not the payload.
        assertEquals("{\"keyId\":\"0042\",\"keyName\":\"KEY-1\",\"keyModel\":\"MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM\",\"firmwareVersion\":\"1.00\"}",
                p.analyzeRespQueryKeyBasicInfo(key(0x46, gbk("KEY-1", 32), gbk("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM", 32), KEY42)));
    }

    @Test
    public void adjustTimeBatteryAndBleName() {
        assertEquals("{\"adjustTime\":\"2013-04-26 15:29:26\"}", p.analyzeRespAdjustKeyTime(key(0x56, b(0x07, 0xDD, 4, 26, 15, 29, 26))));
        // The battery reply is two bytes: total, then current.
        assertEquals("{\"totalBattery\":\"5\",\"currentBattery\":\"3\"}", p.analyzeRespQueryKeyBattery(key(0x64, b(5, 3))));
        assertEquals("{\"bleName\":\"钥匙1\"}", p.analyzeRespSetKeyBleName(key(0x6E, b(5), gbk("钥匙1", 0))));
    }

    @Test
    public void continuousNumbersReplyIsFailTextOrTheKeyId() {
        // A text payload is returned as the keyId value, so a failure reads as keyId Fail; a
        // four-byte payload is read as the key id.
        assertEquals("{\"keyId\":\"Fail\"}", p.analyzeRespSetKeyUnlockAuthorityByContinuousNumbers(key(0x5C, gbk("Fail", 0))));
        assertEquals("{\"keyId\":\"0042\"}", p.analyzeRespSetKeyUnlockAuthorityByContinuousNumbers(key(0x5C, KEY42)));
    }

    @Test
    public void unlockOnceAndLockIdByKeyReplies() {
        assertEquals("{\"operateStatus\":\"Success\",\"keyId\":\"0042\",\"lockId\":\"18500\",\"openTime\":\"2000-08-30 06:00:00\"}",
                p.analyzeRespSetKeyUnlockOnce(key(0x66, b(1), KEY42, LOCK18500, T2000)));
        assertEquals("{\"operateStatus\":\"Fail\",\"keyId\":\"0042\",\"lockId\":\"18500\"}",
                p.analyzeRespQueryLockIdByKey(key(0x68, b(0), KEY42, LOCK18500)));
    }

    @Test
    public void authorizedInfoSplitsDateAndTime() {
        // Both timestamps are split into date and time fields. T2000 gives 2000-08-30 and
        // 06:00:00; 0x3A4FC87F = 978307199 = 978220800 + 86399 gives 2000-12-31 and 23:59:59. The
        // final byte 1 sets keyAdmin to 是.
        assertEquals("{\"keyAdmin\":\"是\",\"keyPwd\":\"1234\",\"authorizedStartDate\":\"2000-08-30\",\"authorizedEndDate\":\"2000-12-31\","
                        + "\"authorizedStartTime\":\"06:00:00\",\"authorizedEndTime\":\"23:59:59\"}",
                p.analyzeRespQueryKeyAuthorizedInfo(key(0x70, gbk("1234", 8), T2000, b(0x3A, 0x4F, 0xC8, 0x7F), b(1))));
    }

    // ---- lock frames

    @Test
    public void lockRequests() {
        assertArrayEquals(lock(0x01), p.reqQueryLockId());
        assertArrayEquals(lock(0x10), p.reqQueryLockPwd());
        assertArrayEquals(lock(0x12), p.reqClearLockPwd());
        // The lock id is parsed from its decimal string into a four-byte number, and the password
        // is sent as eight zero-padded GBK bytes.
        assertArrayEquals(lock(0x03, LOCK18500, gbk("1234", 8)), p.reqUnlock("18500", "1234"));
        assertArrayEquals(lock(0x08, LOCK18500), p.reqSetLockId("18500"));
        assertArrayEquals(lock(0x0A, gbk("1234", 8)), p.reqSetLockPwdByFirstMethod("1234"));
        // Unlike the other lock requests, the BLE-name request carries a GBK length byte, the name
        // and four 0x07 bytes.
        assertArrayEquals(lock(0x0E, b(3), b(0xCB, 0xF8, 0x41), b(7, 7, 7, 7)), p.reqSetLockBleName("锁A"));
    }

    @Test
    public void unlockNewChecksRandomBytesAgainstTheMac() {
        int[] m = {0xC8, 0xFD, 0x19, 0x80, 0x7F};
        byte[] f = p.reqUnlockNew("C8:FD:19:80:7F:01");
        // Bytes 5 to 8, right after the four opening bytes and the command, are the random values,
        // each between 0 and 8.
        byte[] r = Arrays.copyOfRange(f, 5, 9);
        byte[] k = new byte[4];
        for (int i = 0; i < 4; i++) {
            assertTrue(r[i] >= 0 && r[i] <= 8);
            // Each derived byte adds MAC octets i and i + 1 to random byte i, then XORs the sum
            // with the next random byte, wrapping from index 3 to 0. With all random bytes 0, k[0]
            // = 0xC8 + 0xFD = 0x1C5, kept as 0xC5.
            k[i] = (byte) ((m[i] + r[i] + m[i + 1]) ^ r[(i + 1) % 4]);
        }
        assertArrayEquals(lock(0x03, r, k), f);
    }

    @Test
    public void lockReplies() {
        // Lock ids are formatted as five digits, so 42 reads back as 00042.
        assertEquals("{\"lockId\":\"00042\"}", p.analyzeRespQueryLockId(lock(0x01, KEY42)));
        assertEquals("{\"lockId\":\"18500\"}", p.analyzeRespSetLockId(lock(0x08, LOCK18500)));
        assertEquals("{\"operateStatus\":\"Success\"}", p.analyzeRespUnlock(lock(0x03, b(0))));
        // The unlock status byte maps 0 to Success, 1 to FailId and 2 to FailPwd.
        assertEquals("{\"operateStatus\":\"FailId\"}", p.analyzeRespUnlock(lock(0x03, b(1))));
        assertEquals("{\"operateStatus\":\"FailPwd\"}", p.analyzeRespUnlock(lock(0x03, b(2))));
        assertEquals("{\"lockPwd\":\"1234\"}", p.analyzeRespSetLockPwdByFirstMethod(lock(0x0A, gbk("1234", 8))));
        assertEquals("{\"lockPwd\":\"12345678\"}", p.analyzeRespQueryLockPwd(lock(0x10, gbk("12345678", 8))));
        assertEquals("{\"bleName\":\"锁A\"}", p.analyzeRespSetLockBleName(lock(0x0E, b(3), gbk("锁A", 0), b(7, 7, 7, 7))));
    }
}
