/*
 * Supplies Apache MINA's codec filter with a protocol encoder and decoder that are built once for
 * the given charset.
 */
package com.pelratix.YCNetCarPassenger.push;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 推送报文的编解码工厂
 */
public class BunProtocalCodecFactory implements ProtocolCodecFactory {
    private final BunProtocalEncoder encoder;
    private final BunProtocalDecoder decoder;

    public BunProtocalCodecFactory(Charset charset) {
        encoder = new BunProtocalEncoder(charset);
        decoder = new BunProtocalDecoder(charset);
    }

    /**
     * The same encoder instance goes to every session, so any fields it holds are shared by all
     * sessions.
     */
    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }

    /**
     * The decoder is shared across sessions in the same way, so any buffered state in its fields
     * is shared too.
     */
    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }
}
