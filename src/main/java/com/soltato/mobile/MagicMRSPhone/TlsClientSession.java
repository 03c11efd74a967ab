/*
 * Runs the client side of a custom TLS-like handshake and then protects application records with
 * SEED-CBC and HMAC-SHA1. The expected call order is buildClientHello, parseServerHello,
 * buildClientKeyExchange, verifyFinished, and then encryptRecord or decryptRecord as needed. Each
 * handshake step stores its raw message or random on the instance, because later steps read those
 * fields back. verifyFinished hashes all three stored handshake messages, and the record methods
 * depend on the SecurityParameters that buildClientKeyExchange creates. Every handshake failure is
 * rethrown as a plain Exception whose message carries a bracketed step prefix.
 */
package com.soltato.mobile.MagicMRSPhone;

public final class TlsClientSession
{
	/**
	 * Taken from the server hello. It prefixes the key exchange payload and every record built by
	 * encryptRecord.
	 */
	private byte[] peerRandom; 
	private byte[] clientHelloMessage;
	private byte[] serverHelloMessage;
	private byte[] clientKeyExchangeMessage;
	private int protocolVersion;
	private byte[] clientRandom;
	private byte[] serverRandom;
	private SecurityParameters securityParameters;
	/**
	 * These fields are static, so all sessions share them. The constructor clears m_serial_certS,
	 * and parseServerHello replaces dummy_caCert only when the server sends a CA certificate.
	 */
	private static CertificateParser[] m_serial_certS = null;
	private static CertificateParser dummy_caCert;
	private CertificateParser m_serverCert;
	private static boolean cacert_success = false;

	public TlsClientSession()
	{
		this.protocolVersion = 1;
		m_serial_certS = null;
	}

	public final void parseServerHello(byte[] serverHello) throws Exception
	{
		try
		{
			this.serverHelloMessage = serverHello;
			if (serverHello[0] != 22)
			{
				throw new Exception("Content type is not HandShake Message - "+ serverHello[0]);
			}
			if (serverHello[7] != 2)
			{
				throw new Exception( "HandShake Message type is not ServerHello Message - "+ serverHello[7]);
			}
			// The server hello layout is: content type at 0, handshake type at 7, server random at
			// 12-31, peer random at 32-51, a 2-byte server certificate length at 52, that
			// certificate, then a 2-byte CA certificate length and an optional CA certificate. For
			// example, a 300-byte certificate puts the CA length at 354 and the CA bytes at 356.
			byte[] serverRandom = new byte[20];
			int vint = 12;
			System.arraycopy(serverHello, vint, serverRandom, 0, 20);
			vint += 20;
			byte[] peerRandom = new byte[20];
			System.arraycopy(serverHello, vint, peerRandom, 0, 20);
			vint += 20;
			byte[] tmp = new byte[2];
			System.arraycopy(serverHello, vint, tmp, 0, 2);
			int dummy = SocketClient.bytesToInt(tmp);
			if (dummy == 0) {
				throw new Exception("CP Cert is null.");
			}
			vint += 2;
			byte[] dummy_cert = new byte[dummy];
			System.arraycopy(serverHello, vint, dummy_cert, 0, dummy);
			vint += dummy;
			tmp = new byte[2];
			System.arraycopy(serverHello, vint, tmp, 0, 2);
			dummy = SocketClient.bytesToInt(tmp);
			vint += 2;
			// A CA length of zero is allowed and leaves the shared CA certificate unchanged. A
			// truncated message fails in arraycopy, and that error is wrapped like the explicit
			// checks.
			byte[] dumm3 = null;
			if (dummy > 0) {
				dumm3 = new byte[dummy];
				System.arraycopy(serverHello, vint, dumm3, 0, dummy);
			}
			this.serverRandom = serverRandom;
			this.peerRandom = peerRandom;
			if (dumm3 != null) {
				dummy_caCert = new CertificateParser(dumm3);
			}
			m_serverCert = new CertificateParser(dummy_cert);
		}
		catch (Exception exception)
		{
		throw new Exception("[ServerHello] " + exception.getMessage());
		}
	}

	public final byte[] buildClientHello() throws Exception
	{
		try
		{
		// The body is 20 random bytes, a version byte and a trailing zero. Because protocolVersion
		// is always 1 here, byte 20 is 1.
		byte[] data = new byte[22];
		byte[] secKey = SocketClient.generateSeedBlock(20);
		System.arraycopy(secKey, 0, data, 0, 20);
		if (this.protocolVersion == 1)
		{
			data[20] = 1;
		}
		else if (this.protocolVersion == 2)
		{
			data[20] = 2;
		}
		data[21] = 0;
		// The length check expects the short-record encoding to add exactly 5 bytes to the 22-byte
		// body.
		byte[] handshakePayload = CryptoUtil.encodeShortRecord(1, data);
		if (handshakePayload.length != 27)
		{
			throw new Exception("Fail to generate CLIENT_HELLO message");
		}
		byte[] clientHello = CryptoUtil.encodeRecord(22, handshakePayload);
		// The sent message is kept whole because verifyFinished hashes it.
		this.clientHelloMessage = clientHello;
		this.clientRandom = secKey;
		return clientHello;
		}
		catch (Exception exception)
		{
			throw new Exception("[ClientHello] " + exception.getMessage());
		}
	}

	public final CertificateParser getServerCertificate() {
		return m_serverCert;
	}

	/**
	 * Needs buildClientKeyExchange to have run, because it reads securityParameters and all three
	 * stored handshake messages.
	 */
	public final void verifyFinished(byte[] serverFinishedMessage)
			throws Exception
	{
		try
		{
			if (serverFinishedMessage[0] != 22)
			{
				throw new Exception("Content type is not HandShake Message - "+ serverFinishedMessage[0]);
			}
			if (serverFinishedMessage[7] != 20)
			{
				throw new Exception("HandShake Message type is not Finished Message - "+ serverFinishedMessage[7]);
			}
			// Bytes 8-11 give the ciphertext length, and the ciphertext starts at 12.
			byte[] chunk = new byte[4];
			System.arraycopy(serverFinishedMessage, 8, chunk, 0, 4);
			int length1 = SocketClient.bytesToInt(chunk);
			byte[] fragment = new byte[length1];
			System.arraycopy(serverFinishedMessage, 12, fragment, 0, length1);
			SeedKey seed_key = new SeedKey("SEED", 
					this.securityParameters.readKey,this.securityParameters.readIv);
			CryptoCipher seedCipher = CryptoCipher.getInstance("SEED/CBC/PKCS5Padding");
			seedCipher.init(1, seed_key);
			byte[] decryptedFragment = seedCipher.process(fragment);
			// The plaintext must be exactly 40 bytes: a 20-byte verification hash followed by a
			// 20-byte MAC over that hash.
			if (decryptedFragment.length != 40)
			{
				throw new Exception("Fragment Body size is incorrect.");
			}
			chunk = new byte[20];
			System.arraycopy(decryptedFragment, 0, chunk, 0, 20);
			Sha1Digest.getInstance("SHA1");
			byte[] clientHelloMessageHash = Sha1Digest2.hash(clientHelloMessage);
			byte[] serverHelloMessageHash = Sha1Digest2.hash(serverHelloMessage);
			byte[] clientKeyExchangeMessageHash = Sha1Digest2.hash(clientKeyExchangeMessage);
			// The expected hash covers keyBlock, the three message hashes and a fixed marker, in
			// that order. Changing the order on either side breaks verification.
			byte[] verificationData = Sha1Digest2.hash(CryptoUtil.concat(
					CryptoUtil.concat(
							CryptoUtil.concat(
							CryptoUtil.concat(this.securityParameters.keyBlock, clientHelloMessageHash),
							serverHelloMessageHash),clientKeyExchangeMessageHash), RecordMarkerConstants.MARKER));
			if (!CryptoUtil.bytesEqual(verificationData, chunk)) {
				throw new Exception("Hash value is not valid");
			}
			chunk = new byte[20];
			System.arraycopy(decryptedFragment, 20, chunk, 0, 20);
			Hmac hmac = Hmac.getInstance("HmacSHA1");
			hmac.init(this.securityParameters.readMacKey);
			byte[] serverSideMac = hmac.doFinal(verificationData);
			if (!CryptoUtil.bytesEqual(chunk, serverSideMac))
			{
				throw new Exception("Mac value is not valid");
			}
		}
		catch (Exception exception)
		{
			throw new Exception("[Finished] " + exception.getMessage());
		}
	}

	public final byte[] buildClientKeyExchange() throws Exception
	{
		try
		{
			// parseServerHello must have run first, because the premaster secret is encrypted to
			// the stored server certificate. The 46 random bytes are passed to RSA with no
			// padding.
			byte[] premasterSecret = SocketClient.generateSeedBlock(46);
			CryptoCipher rsaCipher = CryptoCipher.getInstance("RSA/NONE/NoPadding");
			rsaCipher.initRsa(2, m_serverCert);
			byte[] encryptedPremaster = rsaCipher.process(premasterSecret);
			// For example, a 128-byte RSA output gives a 148-byte payload: the 20-byte peer random
			// followed by the ciphertext.
			byte[] payload = new byte[encryptedPremaster.length + 20];
			System.arraycopy(this.peerRandom, 0, payload, 0, 20);
			System.arraycopy(encryptedPremaster, 0, payload, 20, encryptedPremaster.length);
			byte[] shortRecord = CryptoUtil.encodeShortRecord(16, payload);
			byte[] fullRecord = CryptoUtil.encodeRecord(22, shortRecord);
			this.clientKeyExchangeMessage = fullRecord;
			// Keys are derived only after the message is built, and they replace any earlier
			// parameters. The stored record is the one verifyFinished later hashes.
			securityParameters = new SecurityParameters();
			securityParameters.deriveKeys(this.clientRandom, this.serverRandom,premasterSecret);
			return fullRecord;
		}
		catch (Exception exception)
		{
			throw new Exception("[ClientKeyExchange] " + exception.getMessage());
		}
	}

	/**
	 * Appends an HMAC of the data, encrypts both under the write key and IV, prefixes the peer
	 * random, and wraps the result as a type-23 record. Each call builds a new cipher from the
	 * same stored IV, so records are not chained to each other.
	 */
	public final byte[] encryptRecord(byte[] data) throws Exception
	{
		Hmac hmac = Hmac.getInstance("HmacSHA1");
		if ((this.securityParameters != null)
				&& (this.securityParameters.writeMacKey != null))
		{
			hmac.init(this.securityParameters.writeMacKey);
			byte[] blockWithMac = CryptoUtil.concat(data, hmac.doFinal(data));
			CryptoCipher seedCipher = CryptoCipher.getInstance("SEED/CBC/PKCS5Padding");
			seedCipher.init(2, new SeedKey("SEED",
					this.securityParameters.writeKey,this.securityParameters.writeIv));
			byte[] cipherText = seedCipher.process(blockWithMac);
			byte[] payload = CryptoUtil.concat(this.peerRandom, cipherText);
			return CryptoUtil.encodeRecord(23,payload);
		}
		throw new Exception("SecurityParameter is null. At first, start handshake.");
	}

	/**
	 * Returns the live array, so a caller's changes also alter decryption. The call fails before
	 * the key exchange step.
	 */
	public final byte[] getReadKey()
	{
		return this.securityParameters.readKey;
	}

	public final byte[] decryptRecord(byte[] record) throws Exception
	{
		if ((this.securityParameters == null) || (this.securityParameters.readKey == null) || (this.securityParameters.readIv == null)
				|| (this.securityParameters.readMacKey == null))
		{
			throw new Exception("SecurityParameter is null. At first, start handshake.");
		}
		// Record layout: type, two version bytes, 4-byte length, then the ciphertext
		if (record[0] != 23)
		{
			throw new Exception("invalid record type[" + record[0] + "]");
		}
		if (record[1] != 2)
		{
			throw new Exception("invalid ver[" + record[1] + "]");
		}
		if (record[2] != 1)
		{
			throw new Exception("invalid ver[" + record[2] + "]");
		}
		int length = SocketClient.bytesToIntAt(record, 3, 4);
		if (record.length != length + 7)
		{
			throw new Exception("invalid cipherText");
		}
		byte[] cipherText = new byte[length];
		System.arraycopy(record, 7, cipherText, 0, length);
		CryptoCipher cipher = CryptoCipher.getInstance("SEED/CBC/PKCS5Padding");
		cipher.init(1, new SeedKey("SEED",
				this.securityParameters.readKey,this.securityParameters.readIv));
		byte[] decryptedBlock = cipher.process(cipherText);
		// The last 20 decrypted bytes are the MAC over everything before them. A plaintext shorter
		// than 20 bytes makes the array size negative and throws.
		byte[] decryptedData = new byte[decryptedBlock.length - 20];
		byte[] receivedMac = new byte[20];
		System.arraycopy(decryptedBlock, 0, decryptedData, 0, decryptedBlock.length - 20);
		System.arraycopy(decryptedBlock, decryptedBlock.length - 20, receivedMac, 0, 20);
		Hmac hmac = Hmac.getInstance("HmacSHA1");
		hmac.init(this.securityParameters.readMacKey);
		byte[] calculatedMac = hmac.doFinal(decryptedData);
		if (!CryptoUtil.bytesEqual(receivedMac, calculatedMac))
		{
			throw new Exception("Record Mac Invalid");
		}
		return decryptedData;
	}
}
