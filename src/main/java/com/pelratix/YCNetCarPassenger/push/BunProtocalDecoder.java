/*
 * Keeps one auto-expanding buffer per session in a session attribute, so bytes from several reads
 * accumulate until a whole frame is present. decode appends each read to that buffer and emits
 * every complete frame as its own IoBuffer holding header and body. It moves any trailing partial
 * frame to the start of the buffer for the next read. A 4-byte heartbeat is passed on as a 4-byte
 * IoBuffer, the shape ClientKeepAliveMessageFactoryImp checks for. dispose drops the per-session
 * state.
 */
package com.pelratix.YCNetCarPassenger.push;

import com.pelratix.YCNetCarPassenger.utils.TLog;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * MINA decoder that reassembles framed packets from the byte stream. A 4-byte read with nothing
 * buffered that does not start a frame is treated as a heartbeat. Any other read is split into
 * frames made of a 13-byte header plus a body of (length + 2) bytes.
 */
public class BunProtocalDecoder implements ProtocolDecoder {

    /**
     * Session attribute key under which each session's Context is stored.
     */
    private final AttributeKey CONTEXT = new AttributeKey(getClass(), "context");

    /**
     * Static, so setMaxLineLength changes the limit for every decoder instance at once.
     */
    public static int maxPackLength = 100 * 1024 * 1024; // 100M

    /**
     * Header size: 1 mark byte, a 2-byte message id, a 2-byte length and 8 more bytes.
     */
    private int packHeadLength = 13;

    private final Charset charset;

    /**
     * Only the starting capacity of each session buffer; the buffer grows past this as needed.
     */
    public static int MaxLineLength = 1024;

    public BunProtocalDecoder(Charset charset) {
        this.charset = charset;
    }

    public BunProtocalDecoder() {
        this(Charset.defaultCharset());
    }

    /**
     * Returns maxPackLength, the shared frame size limit.
     */
    public int getMaxLineLength() {
        return maxPackLength;
    }

    public void setMaxLineLength(int maxLineLength) {
        // Rejects zero and negative limits before changing the shared value.
        if (maxLineLength <= 0) {
            throw new IllegalArgumentException("maxLineLength: " + maxLineLength);
        }
        maxPackLength = maxLineLength;
    }

    /**
     * Creates the Context on a session's first read and returns the same one afterwards, so a
     * partial frame survives between decode calls.
     */
    private Context getContext(IoSession session) {
        Context ctx = (Context) session.getAttribute(CONTEXT);

        if (ctx == null) {
            ctx = new Context();
            session.setAttribute(CONTEXT, ctx);
        }

        return ctx;
    }

    @Override
    public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        Context ctx = getContext(session);

        // A 4-byte read is a heartbeat only when no partial frame is buffered and it does not start
        // a frame (mark 0x7E); otherwise it goes to the frame path below.
        if (in.limit() == 4 && ctx.getBuffer().position() == 0 && in.get(in.position()) != 0x7E) {// 是心跳包

            ctx.append(in);

            IoBuffer buf = ctx.getBuffer();

            // Heartbeat path: the 4 bytes go into the empty buffer, are read back as one int, are
            // written on as a fresh 4-byte buffer, and the session buffer is then cleared.
            buf.flip();
            IoBuffer temp = IoBuffer.allocate(buf.remaining()).setAutoExpand(true);
            buf.mark();
            int rs = buf.getInt();
            temp.putInt(rs);
            temp.flip();
            out.write(temp);
            buf.clear();
        } else {
            // A read larger than maxPackLength is not appended, so its bytes never reach the frame
            // loop.
            if (in.limit() > maxPackLength || in.limit() < 0) {
                TLog.d("长度[" + in.limit() + "] 大于最大允许包大小[" + maxPackLength + "]或者小于等于0");

                in.flip();
            } else {

                // Store the bytes in a Iobuffer for latter processing
                ctx.append(in);

                IoBuffer buf = ctx.getBuffer();

                buf.flip();

                // Loops while a full header is available; each pass either emits one frame or
                // stops at an incomplete one.
                while (buf.remaining() >= packHeadLength) {
                    IoBuffer temp = IoBuffer.allocate(buf.remaining()).setAutoExpand(true);

                    // Marks the frame start so reset can rewind to it if the body has not fully
                    // arrived.
                    buf.mark();
                    byte markId = buf.get(); // 标识
                    temp.put(markId);

                    short mssId = buf.getShort(); // 消息ID
                    temp.putShort(mssId);

                    // The length is a signed short, so it tops out at 32767, and larger wire
                    // values read as negative.
                    short length = buf.getShort(); // 长度

                    temp.putShort(length);

                    byte[] isubytes = new byte[8];

                    buf.get(isubytes);

                    temp.put(isubytes);


                    // A bad length clears the whole session buffer, dropping any frames still
                    // queued behind it.
                    if (length <= 0 || length > maxPackLength) {
                        TLog.d("长度[" + length + "] 大于最大允许包大小[" + maxPackLength + "]或者小于等于0");

                        buf.clear();

                        return;
                    }


                    // +2 是因为等会要读取两字节的字段
                    if (length + 2 > buf.remaining()) {// 数据不足
                        // Example: length 20 needs 22 body bytes. With only 15 left after the
                        // header, the position goes back to the mark, and the 13 header bytes are
                        // read again on the next call, when the full 35-byte frame may be present.
                        buf.reset();
                        break;
                    }
                    length += 2;// 加上两字节的字段


                    int oldLimit = buf.limit();

                    // Caps the readable range at the end of the body for this read; restoring the
                    // old limit afterwards lets the loop see later frames.
                    buf.limit(buf.position() + length);

                    byte[] content = new byte[length];
                    buf.get(content);

                    buf.limit(oldLimit);

                    temp.put(content);

                    temp.flip();

                    // Each emitted buffer holds the whole frame, header included, positioned at
                    // its first byte.
                    out.write(temp);
                }


                // Keep the incomplete remainder in the buffer for later processing
                if (buf.hasRemaining()) {

                    // Copies the leftover bytes out, clears, and writes them back, so they start
                    // at index 0 and the next append lands right behind them. The non-zero
                    // position also keeps the next 4-byte read off the heartbeat path.
                    IoBuffer temp = IoBuffer.allocate(buf.limit()).setAutoExpand(true);

                    temp.put(buf);
                    temp.flip();
                    buf.clear();

                    buf.put(temp);
                    return;
                } else {

                    // Every byte was consumed, so the buffer restarts empty.
                    buf.clear();
                    return;
                }
            }
        }
    }

    /**
     * Does nothing, so the bytes of an unfinished frame left when the session ends are never
     * emitted.
     */
    @Override
    public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
    }

    @Override
    public void dispose(IoSession session) throws Exception {

        Context ctx = (Context) session.getAttribute(CONTEXT);

        if (ctx != null) {
            // Drops the session's buffer together with any partial frame still in it.
            session.removeAttribute(CONTEXT);
        }
    }

    private class Context {
        private int matchCount = 0;

        private int overflowPosition = 0;

        private final CharsetDecoder decoder;

        private IoBuffer buf;

        private Context() {
            // Each session gets its own charset decoder and an auto-expanding buffer of
            // MaxLineLength bytes.
            decoder = charset.newDecoder();
            buf = IoBuffer.allocate(MaxLineLength).setAutoExpand(true);
        }

        public CharsetDecoder getDecoder() {
            return decoder;
        }

        public IoBuffer getBuffer() {
            return buf;
        }

        public int getOverflowPosition() {
            return overflowPosition;
        }

        public int getMatchCount() {
            return matchCount;
        }

        public void setMatchCount(int matchCount) {
            this.matchCount = matchCount;
        }

        public void reset() {
            overflowPosition = 0;
            matchCount = 0;
            decoder.reset();
        }

        public void append(IoBuffer in) {
            // Copies all remaining bytes of in and advances in's position to its limit.
            getBuffer().put(in);
        }
    }
}
