/*
 * Holds opaque black and white ARGB colors; the private constructor blocks instantiation.
 */
package com.pelratix.YCNetCarPassenger.controller.share.activity;

public final class MatrixToImageWriter {

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    private MatrixToImageWriter() {
    }
}
