/*
 * Unit tests feed BunProtocalDecoder with MINA buffers, using a DummySession and a decoder output
 * whose flush does nothing. Each decoded message is read straight from the output's queue. frame()
 * builds frames in the layout given in its comment, and feed() decodes reads in order and drains
 * the queue between calls. The tests cover a frame split over two reads, a frame cut at four-byte
 * boundaries, two frames in one read, and a lone four-byte heartbeat.
 */
package com.pelratix.YCNetCarPassenger.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.junit.Test;

public class BunProtocalDecoderTest {

    /**
     * JUnit 4 makes a new instance for each test, so no half-read frame left in the decoder or
     * session carries over into the next test.
     */
    private final BunProtocalDecoder decoder = new BunProtocalDecoder();
    private final DummySession session = new DummySession();
    /**
     * flush has nothing to do, because feed reads the messages from the queue itself.
     */
    private final AbstractProtocolDecoderOutput out = new AbstractProtocolDecoderOutput() {
        @Override
        public void flush(org.apache.mina.core.filterchain.IoFilter.NextFilter nextFilter,
                org.apache.mina.core.session.IoSession session) {
        }
    };

    /** A frame: 1 mark, 2 id, 2 length, 8 bytes, then length + 2 bytes of body. */
    static byte[] frame(int id, String json) {
        byte[] body = json.getBytes();
        // 13 header bytes, then the body, then 2 trailing bytes: the 7-byte body {"a":1} gives a
        // 22-byte frame.
        IoBuffer b = IoBuffer.allocate(13 + body.length + 2);
        // MINA buffers write shorts and longs big-endian by default, so the id and the length go
        // out high byte first.
        b.put((byte) 1).putShort((short) id).putShort((short) body.length).putLong(0L).put(body).putShort((short) 0);
        // The backing array is exactly the allocated size, because every byte of it has been
        // written.
        return b.array();
    }

    private List<byte[]> feed(byte[]... reads) throws Exception {
        for (byte[] r : reads) {
            // Every read is decoded on the same session, so any bytes held back from one read are
            // joined with the next.
            decoder.decode(session, IoBuffer.wrap(r), out);
        }
        List<byte[]> frames = new ArrayList<byte[]>();
        for (Object o : out.getMessageQueue()) {
            IoBuffer b = (IoBuffer) o;
            // Copies the remaining bytes of each decoded buffer, so that whole frames can be
            // compared by value.
            byte[] a = new byte[b.remaining()];
            b.get(a);
            frames.add(a);
        }
        // Clearing the queue makes the next feed return only the frames it produced.
        out.getMessageQueue().clear();
        return frames;
    }

    @Test
    public void joinsAFrameThatArrivesInTwoReads() throws Exception {
        byte[] whole = frame(0x0200, "{\"optionType\":\"1\"}");
        // The body {"optionType":"1"} is 18 bytes, so the frame is 13 + 18 + 2 = 33 bytes. Cutting
        // it at 20 leaves the first read with only 7 body bytes.
        byte[] first = java.util.Arrays.copyOfRange(whole, 0, 20);
        byte[] rest = java.util.Arrays.copyOfRange(whole, 20, whole.length);
        assertEquals(0, feed(first).size());
        List<byte[]> frames = feed(rest);
        assertEquals(1, frames.size());
        assertArrayEquals(whole, frames.get(0));
    }

    @Test
    public void aFourByteReadInsideOrAtTheStartOfAFrameStaysPartOfIt() throws Exception {
        byte[] whole = frame(0x0200, "{\"optionType\":\"1\"}");
        whole[0] = 0x7E; // the frame mark the server sends
        // Reads of 4, 16, 4 and 9 bytes. The 4-byte reads at the start and in the middle must not
        // be taken for heartbeats.
        assertEquals(0, feed(java.util.Arrays.copyOfRange(whole, 0, 4)).size());
        assertEquals(0, feed(java.util.Arrays.copyOfRange(whole, 4, 20)).size());
        assertEquals(0, feed(java.util.Arrays.copyOfRange(whole, 20, 24)).size());
        List<byte[]> frames = feed(java.util.Arrays.copyOfRange(whole, 24, whole.length));
        assertEquals(1, frames.size());
        assertArrayEquals(whole, frames.get(0));
    }

    @Test
    public void splitsSeveralFramesInOneRead() throws Exception {
        byte[] a = frame(0x0200, "{\"a\":1}");
        byte[] b = frame(0x0201, "{\"b\":22}");
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        List<byte[]> frames = feed(both);
        assertEquals(2, frames.size());
        // The second frame comes out whole and separate from the first.
        assertArrayEquals(b, frames.get(1));
    }

    @Test
    public void passesAFourByteHeartbeatOn() throws Exception {
        // A read of exactly four bytes on its own is passed on unchanged as a message of its own.
        List<byte[]> frames = feed(new byte[] {0, 0, 0, 7});
        assertEquals(1, frames.size());
        assertArrayEquals(new byte[] {0, 0, 0, 7}, frames.get(0));
    }
}
