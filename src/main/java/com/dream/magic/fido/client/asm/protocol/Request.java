/*
 * Kinds of ASM request; Gson reads and writes each constant by its name, for example "GetInfo".
 */
package com.dream.magic.fido.client.asm.protocol;

public enum Request {
	GetInfo, Register, Authenticate, Deregister, GetRegistrations, OpenSettings
}
