/*
 * Checks TransferprotocolHelp's framing. packgeDatas wraps a body in 0xAA … 0x55 and escapes any
 * 0x55, 0xAA or 0xA5 inside it with a 0xA5 prefix, and unpackgeDatas undoes this. getLRCCheckByte
 * and checkErro keep a frame's byte sum at zero. putDatas feeds a streaming parser that hands each
 * complete frame to the static callback.
 */
package com.mt.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TransferprotocolHelpTest {

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void packEscapesMarkersAndUnpackRestoresThem() {
        byte[] body = bytes(0x0A, 0x55, 0xAA, 0xA5, 0x01);
        byte[] packed = TransferprotocolHelp.packgeDatas(body);
        // Each marker byte in the body doubles, e.g. 0x55 becomes 0xA5 0x55, which makes the
        // packed length 10 for a 5-byte body.
        assertArrayEquals(bytes(0xAA, 0x0A, 0xA5, 0x55, 0xA5, 0xAA, 0xA5, 0xA5, 0x01, 0x55), packed);
        assertArrayEquals(body, TransferprotocolHelp.unpackgeDatas(packed));
        assertNull(TransferprotocolHelp.packgeDatas(new byte[0]));
        // An empty body packs to null, and input that does not open with 0xAA unpacks to null.
        assertNull(TransferprotocolHelp.unpackgeDatas(bytes(0x01, 0x02, 0x55)));
    }

    @Test
    public void lrcByteMakesTheFrameSumToZero() {
        byte[] frame = bytes(0x0E, 0x03, 0x00);
        frame[2] = TransferprotocolHelp.getLRCCheckByte(frame, 2);
        // 0x0E + 0x03 = 0x11, and 0x100 - 0x11 = 0xEF.
        assertEquals((byte) 0xEF, frame[2]);
        assertTrue(TransferprotocolHelp.checkErro(frame));
        // Changing any byte breaks the zero sum.
        frame[0]++;
        assertFalse(TransferprotocolHelp.checkErro(frame));
    }

    @Test
    public void streamingParserDeliversEachFrameAndRestartsOnStartByte() {
        List<byte[]> got = new ArrayList<>();
        TransferprotocolHelp.setCallback(got::add);
        // noise before the start, a frame cut short by a new start, then a frame with an escaped 0x55
        TransferprotocolHelp.putDatas(bytes(0x11, 0xAA, 0x01, 0x02, 0xAA, 0x07, 0xA5, 0x55, 0x55));
        // The noise byte is dropped, the frame 0x01 0x02 is discarded when the second 0xAA
        // arrives, and only 0x07 0x55 completes.
        assertEquals(1, got.size());
        assertArrayEquals(bytes(0x07, 0x55), got.get(0));
        // The callback is static, so it is cleared to stop later tests from feeding this list.
        TransferprotocolHelp.setCallback(null);
    }
}
