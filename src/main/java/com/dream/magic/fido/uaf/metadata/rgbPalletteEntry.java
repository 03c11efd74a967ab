/*
 * Holds one palette colour's r, g and b values, which have no setters and so stay as parsed.
 */
package com.dream.magic.fido.uaf.metadata;

/**
 * PNG 팔레트 항목 (metadata 의 tcDisplayPNGCharacteristics.plte)
 */
public class rgbPalletteEntry {

    private short r;
    private short g;
    private short b;

    public short getR() {
        return r;
    }

    public short getG() {
        return g;
    }

    public short getB() {
        return b;
    }
}
