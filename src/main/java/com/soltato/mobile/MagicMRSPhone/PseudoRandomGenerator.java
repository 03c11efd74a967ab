package com.soltato.mobile.MagicMRSPhone;

/**
 * Expands a seed and an 8-byte key into random bytes: SHA-1 over seed, key and a block counter.
 */
final class PseudoRandomGenerator
{
	private final int seed;

	PseudoRandomGenerator(int seed)
	{
		this.seed = seed;
	}

	byte[] generateBytes(byte[] key, int length)
	{
		byte[] out = new byte[length];
		byte[] base = CryptoUtil.concat(SocketClient.intToBytes(seed), key);
		for (int counter = 0, pos = 0; pos < length; counter++, pos += 20)
		{
			byte[] block = Sha1Digest2.hash(CryptoUtil.concat(base, SocketClient.intToBytes(counter)));
			System.arraycopy(block, 0, out, pos, Math.min(20, length - pos));
		}
		return out;
	}
}
