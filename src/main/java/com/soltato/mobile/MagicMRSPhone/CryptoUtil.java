package com.soltato.mobile.MagicMRSPhone;

import java.security.MessageDigest;

/**
 * Byte helpers of the record layer. A record is [content type, 2, 1, length (4 bytes)] + data; a handshake
 * message inside it is [handshake type, length (4 bytes)] + data.
 */
final class CryptoUtil
{
	static byte[] concat(byte[] a, byte[] b)
	{
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	static boolean bytesEqual(byte[] a, byte[] b)
	{
		return MessageDigest.isEqual(a, b);
	}

	static byte[] encodeRecord(int contentType, byte[] data)
	{
		return concat(concat(new byte[] { (byte) contentType, 2, 1 }, SocketClient.intToBytes(data.length)), data);
	}

	static byte[] encodeShortRecord(int handshakeType, byte[] data)
	{
		return concat(concat(new byte[] { (byte) handshakeType }, SocketClient.intToBytes(data.length)), data);
	}
}
