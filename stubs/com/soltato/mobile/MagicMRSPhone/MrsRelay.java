package com.soltato.mobile.MagicMRSPhone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the certificate relay server (MRS), which is outside this project: it listens on 127.0.0.1
 * (an ephemeral port), runs the server side of SocketClient's handshake with the certificate and key it is
 * given, answers an auth-code request with a fresh 12-digit code, and when the PC side uploads a certificate
 * pair under that code (deliver) hands it to the waiting phone.
 */
public class MrsRelay implements Runnable
{
	private final X509Certificate certificate;
	private final PrivateKey privateKey;
	private final ServerSocket server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, byte[][]> uploads = new HashMap<String, byte[][]>();

	public MrsRelay(X509Certificate certificate, PrivateKey privateKey) throws IOException
	{
		this.certificate = certificate;
		this.privateKey = privateKey;
		this.server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "MrsRelay");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void close() throws IOException
	{
		server.close();
	}

	/** The PC side: uploads a certificate pair for the phone that shows authCode. False if no phone waits on it. */
	public boolean deliver(String authCode, int usage, byte[] signCert, byte[] signPri, byte[] kmCert, byte[] kmPri)
	{
		synchronized (uploads)
		{
			if (!uploads.containsKey(authCode)) return false;
			uploads.put(authCode, new byte[][] { { (byte) usage }, signCert, signPri, kmCert, kmPri });
			uploads.notifyAll();
			return true;
		}
	}

	@Override
	public void run()
	{
		while (!server.isClosed())
		{
			try
			{
				final Socket socket = server.accept();
				new Thread(new Runnable() {
					public void run() { serve(socket); }
				}, "MrsRelay-session").start();
			}
			catch (IOException closed)
			{
				return;
			}
		}
	}

	private void serve(Socket socket)
	{
		String authCode = null;
		try
		{
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			Session session = handshake(in, out);
			byte[][] request = MagicMRSPhone.decode(session.read(in));
			if (request[0][0] != MagicMRSPhone.OP_AUTH_CODE) throw new IOException("expected an auth-code request");
			synchronized (uploads)
			{
				do
				{
					authCode = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
				}
				while (uploads.containsKey(authCode));
				uploads.put(authCode, null);
			}
			out.write(session.write(MagicMRSPhone.encode(MagicMRSPhone.OP_AUTH_CODE, authCode.getBytes())));
			byte[][] upload;
			synchronized (uploads)
			{
				while ((upload = uploads.get(authCode)) == null && !server.isClosed()) uploads.wait(1000);
			}
			if (upload != null)
			{
				out.write(session.write(MagicMRSPhone.encode(MagicMRSPhone.OP_CERT, upload)));
			}
			out.flush();
		}
		catch (Exception e)
		{
			// the phone gets no answer and sees its session end
		}
		finally
		{
			synchronized (uploads)
			{
				if (authCode != null) uploads.remove(authCode);
			}
			try { socket.close(); } catch (IOException ignored) { }
		}
	}

	/** Server side of TlsClientSession: ClientHello, ServerHello, ClientKeyExchange, Finished. */
	private Session handshake(InputStream in, OutputStream out) throws Exception
	{
		byte[] clientHello = SslRecordIo.readRecord(in);
		if (clientHello[0] != 22 || clientHello[7] != 1) throw new IOException("expected ClientHello");
		byte[] clientRandom = new byte[20];
		System.arraycopy(clientHello, 12, clientRandom, 0, 20);

		byte[] serverRandom = new byte[20];
		byte[] sessionId = new byte[20];
		random.nextBytes(serverRandom);
		random.nextBytes(sessionId);
		byte[] cert = certificate.getEncoded();
		byte[] body = CryptoUtil.concat(CryptoUtil.concat(serverRandom, sessionId),
				CryptoUtil.concat(CryptoUtil.concat(length2(cert.length), cert), CryptoUtil.concat(length2(cert.length), cert)));
		byte[] serverHello = CryptoUtil.encodeRecord(22, CryptoUtil.encodeShortRecord(2, body));
		out.write(serverHello);
		out.flush();

		byte[] keyExchange = SslRecordIo.readRecord(in);
		if (keyExchange[0] != 22 || keyExchange[7] != 16) throw new IOException("expected ClientKeyExchange");
		int length = SocketClient.bytesToIntAt(keyExchange, 8, 4);
		byte[] encryptedPremaster = new byte[length - 20];
		System.arraycopy(keyExchange, 12 + 20, encryptedPremaster, 0, encryptedPremaster.length);
		Cipher rsa = Cipher.getInstance(RsaPkcs1Cipher.TRANSFORMATION);
		rsa.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] premaster = rsa.doFinal(encryptedPremaster);

		SecurityParameters keys = new SecurityParameters();
		keys.deriveKeys(clientRandom, serverRandom, premaster);
		byte[] verification = Sha1Digest2.hash(CryptoUtil.concat(CryptoUtil.concat(CryptoUtil.concat(CryptoUtil.concat(
				keys.keyBlock, Sha1Digest2.hash(clientHello)), Sha1Digest2.hash(serverHello)),
				Sha1Digest2.hash(keyExchange)), RecordMarkerConstants.MARKER));
		Session session = new Session(keys, sessionId);
		byte[] fragment = session.seal(verification, keys.readMacKey, keys.readKey, keys.readIv);
		out.write(CryptoUtil.encodeRecord(22, CryptoUtil.encodeShortRecord(20, fragment)));
		out.flush();
		return session;
	}

	private static byte[] length2(int n)
	{
		return new byte[] { (byte) (n >> 8), (byte) n };
	}

	/** The record keys seen from the server: it writes with the phone's read keys and reads with its write keys. */
	private static final class Session
	{
		private final SecurityParameters keys;
		private final byte[] sessionId;

		Session(SecurityParameters keys, byte[] sessionId)
		{
			this.keys = keys;
			this.sessionId = sessionId;
		}

		byte[] seal(byte[] data, byte[] macKey, byte[] key, byte[] iv) throws CryptoException
		{
			HmacSha1 mac = new HmacSha1();
			mac.init(macKey);
			mac.update(data);
			SeedCipher seed = new SeedCipher();
			seed.setSessionKey(key);
			seed.setIv(iv);
			return seed.encrypt(CryptoUtil.concat(data, mac.doFinal()));
		}

		byte[] write(byte[] data) throws CryptoException
		{
			return CryptoUtil.encodeRecord(23, seal(data, keys.readMacKey, keys.readKey, keys.readIv));
		}

		byte[] read(InputStream in) throws Exception
		{
			byte[] record = SslRecordIo.readRecord(in);
			if (record[0] != 23) throw new IOException("expected application data");
			for (int i = 0; i < 20; i++)
			{
				if (record[7 + i] != sessionId[i]) throw new IOException("unknown session");
			}
			byte[] cipherText = new byte[record.length - 27];
			System.arraycopy(record, 27, cipherText, 0, cipherText.length);
			SeedCipher seed = new SeedCipher();
			seed.setSessionKey(keys.writeKey);
			seed.setIv(keys.writeIv);
			byte[] plain = seed.decrypt(cipherText);
			byte[] data = new byte[plain.length - 20];
			byte[] receivedMac = new byte[20];
			System.arraycopy(plain, 0, data, 0, data.length);
			System.arraycopy(plain, data.length, receivedMac, 0, 20);
			HmacSha1 mac = new HmacSha1();
			mac.init(keys.writeMacKey);
			mac.update(data);
			if (!CryptoUtil.bytesEqual(receivedMac, mac.doFinal())) throw new IOException("record MAC invalid");
			return data;
		}
	}
}
