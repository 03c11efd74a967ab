/*
 * Holds the MAC keys, cipher keys and IVs for both directions of one session, and fills them from
 * the premaster secret and the two handshake randoms. Until deriveKeys runs, every key and IV is a
 * zero-filled 16-byte array and keyBlock is null; deriveKeys builds keyBlock from three digests,
 * copies the MAC keys straight out of it, and hashes further slices of it into the cipher keys and
 * IVs.
 */
package com.soltato.mobile.MagicMRSPhone;

final class SecurityParameters
{
	public byte[] keyBlock;
	/**
	 * The constructor sets this to 1 and nothing shown changes it, so whether the extended
	 * derivation at the end of deriveKeys runs depends only on
	 * RecordVersionConstants.MAJOR_VERSION.
	 */
	private int cipherMode;
	public byte[] writeMacKey;
	public byte[] readMacKey;
	public byte[] writeKey;
	public byte[] readKey;
	public byte[] writeIv;
	public byte[] readIv;			
	
	public SecurityParameters() 
	{
		this.cipherMode = 1;
		this.writeMacKey = new byte[16];
		this.readMacKey = new byte[16];
		this.writeKey = new byte[16];
		this.readKey = new byte[16];
		this.writeIv = new byte[16];
		this.readIv = new byte[16];
	}

	public final void deriveKeys(byte[] clientRandom, byte[] serverRandom, byte[] premasterSecret)
			throws UnsupportedAlgorithmException, CryptoException
	{
		byte[] buffer = new byte[5];
		Sha1Digest.getInstance("SHA1");
		// Key block is built from three labelled digests of the premaster secret and both randoms
		byte[] blockA = Sha1Digest2.hash(CryptoUtil.concat(CryptoUtil.concat(CryptoUtil.concat("A".getBytes(), premasterSecret), clientRandom), serverRandom));
		byte[] blockB = Sha1Digest2.hash(CryptoUtil.concat(CryptoUtil.concat(CryptoUtil.concat("BB".getBytes(), premasterSecret), clientRandom), serverRandom));
		byte[] blockC = Sha1Digest2.hash(CryptoUtil.concat(CryptoUtil.concat(CryptoUtil.concat("CCC".getBytes(), premasterSecret), clientRandom), serverRandom));
		this.keyBlock = CryptoUtil.concat(CryptoUtil.concat(blockA, blockB), blockC);
		// Bytes 0-15 and 16-31 of keyBlock become the write and read MAC keys. Bytes 32-36 and
		// 37-41 are each hashed, and the first 16 digest bytes become the write and read cipher
		// keys.
		System.arraycopy(this.keyBlock, 0, this.writeMacKey, 0, 16);
		System.arraycopy(this.keyBlock, 16, this.readMacKey, 0, 16);
		// The 5-byte buffer is reused for each slice, so every hash must finish before the next
		// copy overwrites it.
		System.arraycopy(this.keyBlock, 32, buffer, 0, 5);
		Sha1Digest.getInstance("SHA1");
		System.arraycopy(Sha1Digest2.hash(buffer), 0, this.writeKey, 0,16);
		System.arraycopy(this.keyBlock, 37, buffer, 0, 5);
		System.arraycopy(Sha1Digest2.hash(buffer), 0, this.readKey, 0, 16);
		// Each IV hashes its cipher key with both randoms, so the IVs must be derived after the
		// keys are filled in.
		System.arraycopy(Sha1Digest2.hash(CryptoUtil.concat(CryptoUtil.concat(this.writeKey, clientRandom),serverRandom)), 0, this.writeIv, 0, 16);
		System.arraycopy(Sha1Digest2.hash(CryptoUtil.concat(CryptoUtil.concat(this.readKey, clientRandom), serverRandom)), 0, this.readIv, 0, 16);
		if (this.cipherMode == RecordVersionConstants.MAJOR_VERSION) {
			System.arraycopy(this.keyBlock, 42, buffer, 0, 5);
			System.arraycopy(Sha1Digest2.hash(buffer), 0, this.writeKey, 16, 16);
			System.arraycopy(this.keyBlock, 47, buffer, 0, 5);
			System.arraycopy(Sha1Digest2.hash(buffer), 0, this.readKey, 16, 16);
			System.arraycopy(this.keyBlock, 52, buffer, 0, 4);
			System.arraycopy(Sha1Digest2.hash(buffer), 0, this.writeIv, 16, 16);
			System.arraycopy(this.keyBlock, 56, buffer, 0, 4);
			System.arraycopy(Sha1Digest2.hash(buffer), 0, this.readIv, 16, 16);
		}
	}
}
