package com.soltato.mobile.MagicMRSPhone;

/**
 * The label that closes the handshake hash of the Finished message.
 */
final class RecordMarkerConstants
{
	static final byte[] MARKER = { 'S', 'R', 'V', 'R' };
}
