package com.soltato.mobile.MagicMRSPhone;

import android.content.Context;

/**
 * The phone side of the certificate relay (MRS). Over a SocketClient session it asks the relay for an auth
 * code, which the user types on the PC; the PC side then uploads a certificate and its encrypted private key
 * to the relay, which hands them on here. Messages are DER: SEQUENCE { OCTET STRING op, OCTET STRING field... }.
 * The relay's address comes from SetHostInfo; the system properties magicmrs.host and magicmrs.port, when
 * set, take its place (runs and tests point it at 127.0.0.1).
 */
public class MagicMRSPhone
{
	static final byte OP_AUTH_CODE = 1;
	static final byte OP_CERT = 2;
	static final byte OP_ERROR = 3;

	private static final int ERR_NOT_INIT = 0x11800;
	private static final int ERR_PARAM = 0x11801;
	private static final int ERR_PROTOCOL = 0x11802;
	private static final int ERR_STOPPED = 0x11803;
	private static final int ERR_TIMEOUT = 0x1174C;

	private boolean initialized;
	private volatile boolean stopped;
	private String host;
	private int port;
	private String[] userInfo;
	private SocketClient client;
	private int errCode;
	private byte[] signCert, signPri, kmCert, kmPri;

	public int MagicMRSPhone_Init(Context context)
	{
		initialized = true;
		stopped = false;
		errCode = 0;
		return 0;
	}

	public int MagicMRSPhone_SetHostInfo(String host, int port)
	{
		if (!initialized) return errCode = ERR_NOT_INIT;
		this.host = System.getProperty("magicmrs.host", host);
		this.port = Integer.getInteger("magicmrs.port", port);
		if (this.host == null || this.host.length() == 0 || this.port <= 0 || this.port > 0xFFFF)
			return errCode = ERR_PARAM;
		return 0;
	}

	public int MagicMRSPhone_SetUserInfo(String userId, String userNo, int port, String refererId)
	{
		if (!initialized) return errCode = ERR_NOT_INIT;
		if (userId == null || userNo == null || refererId == null) return errCode = ERR_PARAM;
		userInfo = new String[] { userId, userNo, refererId };
		return 0;
	}

	/** Opens the session and asks for an auth code; null on failure (GetErrCode tells why). */
	public String MagicMRSPhone_GetAuthCode()
	{
		if (!initialized || host == null || userInfo == null)
		{
			errCode = ERR_NOT_INIT;
			return null;
		}
		client = new SocketClient(host, port);
		int ret = client.connect2();
		if (ret == 0)
		{
			ret = client.send(encode(OP_AUTH_CODE, userInfo[0].getBytes(), userInfo[1].getBytes(), userInfo[2].getBytes()));
		}
		if (ret != 0)
		{
			errCode = ret;
			return null;
		}
		byte[][] reply = receive();
		if (reply == null || reply[0][0] != OP_AUTH_CODE || reply.length < 2)
		{
			if (reply != null) errCode = ERR_PROTOCOL;
			return null;
		}
		return new String(reply[1]);
	}

	/**
	 * Waits for the PC side's upload: 1 a signing pair, 2 a key-management pair, 3 both; -1 on error or stop.
	 */
	public int MagicMRSPhone_GetCertUsage()
	{
		if (client == null)
		{
			errCode = ERR_NOT_INIT;
			return -1;
		}
		byte[][] reply;
		do
		{
			reply = receive();
		}
		while (reply == null && errCode == ERR_TIMEOUT && !stopped);
		if (reply == null || reply[0][0] != OP_CERT || reply.length < 6)
		{
			if (reply != null) errCode = ERR_PROTOCOL;
			return -1;
		}
		signCert = reply[2];
		signPri = reply[3];
		kmCert = reply[4];
		kmPri = reply[5];
		return reply[1][0];
	}

	private byte[][] receive()
	{
		byte[] data = client.receive();
		if (stopped)
		{
			errCode = ERR_STOPPED;
			return null;
		}
		if (data == null)
		{
			errCode = client.getLastError();
			return null;
		}
		try
		{
			byte[][] fields = decode(data);
			if (fields[0][0] == OP_ERROR)
			{
				errCode = ERR_PROTOCOL;
				return null;
			}
			return fields;
		}
		catch (RuntimeException e)
		{
			errCode = ERR_PROTOCOL;
			return null;
		}
	}

	public byte[] MagicMRSPhone_GetSignCert() { return signCert; }

	public byte[] MagicMRSPhone_GetSignPri() { return signPri; }

	public byte[] MagicMRSPhone_GetKmCert() { return kmCert; }

	public byte[] MagicMRSPhone_GetKmPri() { return kmPri; }

	public int MagicMRSPhone_GetErrCode()
	{
		return errCode;
	}

	/** Stops a wait in progress (the session closes). */
	public void MagicMRSPhone_StopAPI(int reason)
	{
		stopped = true;
		if (client != null) client.close();
	}

	public void MagicMRSPhone_UnInit()
	{
		if (client != null) client.close();
		client = null;
		initialized = false;
		signCert = signPri = kmCert = kmPri = null;
	}

	static byte[] encode(byte op, byte[]... fields)
	{
		DerNode seq = new DerNode();
		seq.tag = 0x30;
		seq.children = new DerNode[fields.length + 1];
		for (int i = 0; i <= fields.length; i++)
		{
			seq.children[i] = new DerNode();
			seq.children[i].tag = 0x04;
			seq.children[i].content = i == 0 ? new byte[] { op } : fields[i - 1];
		}
		return seq.encode();
	}

	static byte[][] decode(byte[] data)
	{
		DerNode seq = DerNode.parse(data);
		byte[][] fields = new byte[seq.children.length][];
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = seq.children[i].content;
		}
		return fields;
	}
}
