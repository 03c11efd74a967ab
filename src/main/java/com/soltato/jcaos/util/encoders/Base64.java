package com.soltato.jcaos.util.encoders;

/** The library's Base64 is BouncyCastle's encoder under this name. */
public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
