/*
 * Holds one palette colour entry: an aaid, a sequence number, and red, green and blue components,
 * with a toString for logging.
 */
package com.dream.magic.fido.authenticator.common.auth.db;

import java.util.Arrays;

public final class Palette {
    private byte[] aaid;
    /**
     * Like PngHeader, this record pairs aaid with seq; both can be set here, but toString is the
     * only member that reads them back.
     */
    private int seq;
    /**
     * The channels are shorts, so unsigned values 0 to 255 fit without the sign wrap that a Java
     * byte would give.
     */
    private short r;
    private short g;
    private short b;



    public final short getB(){
        return this.b;
    }

    public final void setSeq(int value){
        this.seq = value;
    }

    public final void setB(short value){
        this.b = value;
    }

    public final void setAaid(byte[] value){
        this.aaid = value;
    }

    public final short getG(){
        return this.g;
    }

    public final void setG(short value){
        this.g = value;
    }

    public final short getR(){
        return this.r;
    }

    public final void setR(short value){
        this.r = value;
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("Pallete [AAID=");
        builder.append(Arrays.toString(this.aaid));
        builder.append(", seq=");
        builder.append(this.seq);
        builder.append(", r=");
        builder.append(this.r);
        builder.append(", g=");
        builder.append(this.g);
        builder.append(", b=");
        builder.append(this.b);
        builder.append("]");
        return builder.toString();
    }
}
