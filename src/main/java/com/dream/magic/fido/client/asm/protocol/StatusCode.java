/*
 * Status values for ASM responses: 0x00 for success and 0x01 to 0x03 for error, access denied and
 * user cancellation.
 */
package com.dream.magic.fido.client.asm.protocol;

public class StatusCode {
	public static final short UAF_STATUS_OK = 0x00;

	public static final short UAF_STATUS_ERROR = 0x01;

	public static final short UAF_STATUS_ACCESS_DENIED = 0x02;

	public static final short UAF_STATUS_USER_CANCELLED = 0x03;

	public StatusCode() {
		// Default Constructor
	}

}
