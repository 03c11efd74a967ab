package com.soltato.mobile.MagicMRSPhone;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one whole record (7-byte header, then the length that the header's bytes 3..6 give).
 */
final class SslRecordIo
{
	static byte[] readRecord(InputStream in) throws IOException
	{
		DataInputStream data = new DataInputStream(in);
		byte[] header = new byte[7];
		data.readFully(header);
		int length = SocketClient.bytesToIntAt(header, 3, 4);
		if (length < 0 || length > (1 << 24))
		{
			throw new IOException("invalid record length " + length);
		}
		byte[] record = new byte[7 + length];
		System.arraycopy(header, 0, record, 0, 7);
		data.readFully(record, 7, length);
		return record;
	}
}
