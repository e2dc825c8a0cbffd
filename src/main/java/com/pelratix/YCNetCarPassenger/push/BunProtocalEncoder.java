/*
 * Writes each outgoing byte[] message to the session unchanged, in an IoBuffer flipped for
 * reading; null or empty arrays produce no write.
 */
package com.pelratix.YCNetCarPassenger.push;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class BunProtocalEncoder extends ProtocolEncoderAdapter {

    private final Charset charset;
    public BunProtocalEncoder(Charset charset) {

        this.charset = charset;
    }
    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {

        // Any message that is not a byte[] fails this cast with ClassCastException.
        byte[] value = (byte[]) message;
        if(value != null && value.length > 0){

            IoBuffer buf =IoBuffer.allocate(value.length);

            buf.setAutoExpand(true);
            buf.put(value);

            buf.flip();
            out.write(buf);
        }

    }
}
