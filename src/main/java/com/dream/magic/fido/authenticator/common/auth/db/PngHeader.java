/*
 * Holds the decoded image-header values of one PNG, tagged with an aaid and a sequence number, as
 * plain mutable fields with getters, setters and a toString for logging. The width, height and
 * five one-byte fields match the 13-byte IHDR chunk defined by the PNG standard: two 4-byte
 * integers followed by bit depth, colour type, compression, filter and interlace.
 */
package com.dream.magic.fido.authenticator.common.auth.db;

import java.util.Arrays;

public final class PngHeader {
    private byte[] aaid;
    private int seq;

    /**
     * PNG stores width and height as 4-byte big-endian values no larger than 2^31-1, so a Java int
     * holds them without overflow; nothing here checks that they are nonzero.
     */
    private int width;

    private int height;

    /**
     * Signed bytes suffice for these five fields because the PNG standard keeps each one small,
     * for example bit depth 1 to 16 and colour type at most 6.
     */
    private byte bitDepth;

    private byte colorType;

    private byte compression;

    private byte filter;

    private byte interlace;


    public void setBitDepth(byte value){
        this.bitDepth = value;
    }

    public void setHeight(int value){
        this.height = value;
    }

    public void setAaid(byte[] value){
        this.aaid = value;
    }

    public byte[] getAaid(){
        return this.aaid;
    }

    public byte getBitDepth(){
        return this.bitDepth;
    }

    public void setColorType(byte value){
        this.colorType = value;
    }

    public void setSeq(int value){
        this.seq = value;
    }

    public byte getColorType(){
        return this.colorType;
    }

    public void setCompression(byte value){
        this.compression = value;
    }

    public void setWidth(int value){
        this.width = value;
    }

    public byte getCompression(){
        return this.compression;
    }

    public void setFilter(byte value){
        this.filter = value;
    }

    public byte getFilter(){
        return this.filter;
    }

    public void setInterlace(byte value){
        this.interlace = value;
    }

    public int getHeight(){
        return this.height;
    }

    public byte getInterlace(){
        return this.interlace;
    }

    public int getSeq(){
        return this.seq;
    }

    public int getWidth(){
        return this.width;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("PNG [AAID=");
        builder.append(Arrays.toString(this.aaid));
        builder.append(", seq=");
        builder.append(this.seq);
        builder.append(", width=");
        builder.append(this.width);
        builder.append(", height=");
        builder.append(this.height);
        builder.append(", bitDepth=");
        builder.append(this.bitDepth);
        builder.append(", colorType=");
        builder.append(this.colorType);
        builder.append(", compression=");
        builder.append(this.compression);
        builder.append(", filter=");
        builder.append(this.filter);
        builder.append(", interlace=");
        builder.append(this.interlace);
        builder.append("]");
        return builder.toString();
    }
}
