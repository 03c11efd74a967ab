package com.soltato.dstoolkit.cmp;

/** The settings of a certification authority that CMP requests go to. */
public class CA {
    public String ip;
    public int port;
    public byte[] caCert;
}
