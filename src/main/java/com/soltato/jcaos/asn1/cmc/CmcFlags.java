package com.soltato.jcaos.asn1.cmc;

/** A flag the CMC structures read and flip while they parse; false until one of them sets it. */
public class CmcFlags {
    public static boolean pathFlag;
}
