/*
 * Converts a registration command response to and from a nested tag-length-value byte layout.
 * decode walks a buffer in a fixed order: outer header, status code, then, only when the status is
 * 0, the wrapped RegAssertion, an optional key handle and trailing ExtensionCmd entries. encode
 * writes the same order into an array sized in advance by calcTLVSize, with checkFieldsValid
 * guarding both. Each header is a 2-byte tag followed by a 2-byte length.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.protocol.Extension;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.auth.assertion.RegAssertion;
import com.dream.magic.fido.uaf.auth.assertion.RegAssertionDecoder;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.ByteHelper;
import com.dream.magic.fido.uaf.util.FIDODebug;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;

public class RegisterCmdResp {
	private static final String TAG = "RegisterCmdResp";
	
	/**
	 * Stays null until set; checkFieldsValid rejects null, and 0 selects the full success layout.
	 */
	private Short					statusCode;
	private RegAssertion			regAssertion;
	private byte[]					keyHandle;
	/**
	 * Raw value bytes of the assertion TLV, without its 4-byte header, kept beside the decoded
	 * regAssertion.
	 */
	private byte[]					regAssertionTLV;
	private ExtensionCmd[]			extCmds;
	
	
	//////////////////////////////////////////////////////////////////////////
	// TLV를 처리 하기 위한 함수.
	private short calcTLVSize() throws AuthException {
		checkFieldsValid();
		if (statusCode != 0) {
			// A non-zero status encodes only the outer header (4) plus the status TLV (2+2+2): 10
			// bytes.
			return (short)(2 + 2 + 2 + 4);
		}

		// 4 for the outer header, 6 for the status TLV, 4 for the assertion header. With a
		// 100-byte assertion and a 32-byte key handle the total is 14+100+36 = 150.
		short size = 4 + 2 + 2 + 2 + 4;
		size += regAssertion.calcTLVSize();
		
		if (keyHandle != null)
			size += ((short)(2 + 2 + keyHandle.length));

		
		if (extCmds != null) {
			// Counts an ID TLV and a data TLV per extension plus 4 more bytes; this must equal the
			// length of each extension's encode output or encode's final offset check throws.
			for(int i = 0; i < extCmds.length; i++) {
				size += 4;
				size += (short)(2 + 2 + extCmds[i].getIDCmd().length);
				size += (short)(2 + 2 + extCmds[i].getDataCmd().length);
			}
		}
		
		return size;
	}

	
	/**
	 * Reads fields strictly in sequence, advancing offset past each header and value; any tag out
	 * of place throws AuthException.
	 */
	public static RegisterCmdResp decode(byte[] buffer) throws AuthException {
		int offset;
		try {
			RegisterCmdResp regCmdResp = new RegisterCmdResp();
				
			if (buffer == null) {
				FidoLog.error(TAG, "\ub514\ucf54\ub529\ud560 TLV\uac00 null\uc784");
				throw new AuthException();
			}
			
			if (TLVHelper.getTag(buffer, 0) != 13826) {
				FidoLog.error(TAG, "\uccab\ubc88\uc9f8 \ud0dc\uadf8\uac00 Tag_UAFV1_Register_Cmd_Response\uac00 \uc544\ub2d8");
				throw new AuthException("\uccab\ubc88\uc9f8 \ud0dc\uadf8\uac00 Tag_UAFV1_Register_Cmd_Response\uac00 \uc544\ub2d8");
			}
			
			offset = 0;
			short length = TLVHelper.getLength(buffer, offset + 2);
			// The outer length must cover exactly the rest of the buffer, so a 150-byte buffer
			// needs length 146.
			if (length + 4 != buffer.length)
			{
				FidoLog.error(TAG, "TLV\uc758 \uae38\uc774 \ud544\ub4dc \uac12\uc774 \uc798 \ubabb\ub428");
				throw new AuthException("TLV\uc758 \uae38\uc774 \ud544\ub4dc \uac12\uc774 \uc798 \ubabb\ub428");
			}
			offset += 4;
			
			if (TLVHelper.getTag(buffer, offset) != 10248) {
				FidoLog.error(TAG, "TLV\uc5d0 \uc0c1\ud0dc\ucf54\ub4dc\uac00 \uc5c6\uc74c");
				throw new AuthException("TLV\uc5d0 \uc0c1\ud0dc\ucf54\ub4dc\uac00 \uc5c6\uc74c");
			}
			
			length = TLVHelper.getLength(buffer, offset + 2);
			if (length != 2) {
				FidoLog.error(TAG, "TLV\uc5d0 \uc0c1\ud0dc\ucf54\ub4dc \uae38\uc774\uac00 2\uac00 \uc544\ub2d8");
				throw new AuthException("TLV\uc5d0 \uc0c1\ud0dc\ucf54\ub4dc \uae38\uc774\uac00 2\uac00 \uc544\ub2d8");
			}
			
			// The status value is fixed at 2 bytes, as checked just above.
			short statusCode = TLVHelper.getShortValue(buffer, offset + 4);
			regCmdResp.setStatusCode(statusCode);
			offset += 4;
			offset += length;
			
			// 검사를 성공한 경우에는 RegAssertion을 처리한다.
			if (statusCode == 0) {
				if (TLVHelper.getTag(buffer, offset) != 10255) {
					FidoLog.error(TAG, "\ud0dc\uadf8\uac00 Tag_Authenticator_Assertion\uac00 \uc544\ub2d8");
					throw new AuthException("\ud0dc\uadf8\uac00 Tag_Authenticator_Assertion\uac00 \uc544\ub2d8");
				}
				offset += 2;
				length = TLVHelper.getLength(buffer, offset);
				offset += 2;
				
				// Copies only the value part; the decoder receives it without the tag and length.
				byte[] regAssertionTLV = ByteHelper.copyByteArray(buffer, offset, length);
				RegAssertion regAssertion = new RegAssertionDecoder().decode(regAssertionTLV);
				regCmdResp.setRegAssertion(regAssertion);
				regCmdResp.setRegAssertionTLV(regAssertionTLV);
				offset += regAssertionTLV.length;
				
				if (offset < buffer.length) {
					short tag = TLVHelper.getTag(buffer, offset);
					// An extension tag is accepted here without being consumed, so extensions may
					// follow the assertion with no key handle; only tag 10241 is read as the key
					// handle.
					if ((tag == 10241) || 
						(tag == 15889) || 
						(tag == 15890) ||
						(tag == 10241)) {
						if (tag == 10241) {
							length = TLVHelper.getLength(buffer, offset + 2);
							regCmdResp.setKeyHandle(TLVHelper.getValue(buffer, offset + 4, length));
							offset += 4;
							offset += length;
						}
					} else {
						FidoLog.error(TAG, "\ud0dc\uadf8\uac00 Tag_KeyHandle\uc774 \uc544\ub2d8");
						throw new AuthException("\ud0dc\uadf8\uac00 Tag_KeyHandle\uc774 \uc544\ub2d8");
					}
					
					if (offset < buffer.length) {
						// 확장 TLV을 처리한다.
						List<ExtensionCmd> extCmds = new ArrayList<ExtensionCmd>();
						ExtensionCmd extCmd;
						// Takes extension entries until a different tag or the end of the buffer,
						// advancing by each entry's own computed size. A stray tag stops the loop
						// and leaves offset short, which the check after the branch rejects.
						while (true) {
							tag = TLVHelper.getTag(buffer, offset);
							if ((tag == 15889) || (tag == 15890)) {
								extCmd = ExtensionCmd.decode(buffer, offset);
								extCmds.add(extCmd);
								offset += extCmd.calcTLVSize();
								
								if (offset >= buffer.length) break;
							} else {
								break;
							}
						}
						// The extension field stays null when no entry was decoded.
						if (extCmds.size() > 0) {
							ExtensionCmd[] extCmdsArray = new ExtensionCmd[extCmds.size()];
							extCmds.toArray(extCmdsArray);
							regCmdResp.setExtensionCmd(extCmdsArray);
						}
					}
				}
			} else {
				return regCmdResp;
			}
			
			// Reached only on the success path; leftover or overrun bytes make the decoded sizes
			// disagree with the buffer.
			if (offset != buffer.length) {
				FidoLog.error(TAG, "\ub514\ucf54\ub529 \ubc84\ud37c\uc758 \ud06c\uae30\uc640 \ub514\ucf54\ub529\ub41c \uc694\uc18c\uc758 \ud06c\uae30 \ud569\uc774 \uc11c\ub85c \ud2c0\ub9bc");
				throw new AuthException("\ub514\ucf54\ub529 \ubc84\ud37c\uc758 \ud06c\uae30\uc640 \ub514\ucf54\ub529\ub41c \uc694\uc18c\uc758 \ud06c\uae30 \ud569\uc774 \uc11c\ub85c \ud2c0\ub9bc");
			}
			
			return regCmdResp;
		} catch(IndexOutOfBoundsException e) {
			throw AuthErrors.newAuthException(TAG, "\ub514\ucf54\ub529 TLV \uc601\uc5ed \ubc16\uc758 \ub370\uc774\ud0c0\uc5d0 \uc811\uadfc\ud568", "\ub514\ucf54\ub529 TLV \uc601\uc5ed \ubc16\uc758 \ub370\uc774\ud0c0\uc5d0 \uc811\uadfc\ud568");
		}
	}


	/**
	 * Never returns false; it either returns true or throws. regAssertion is required only when
	 * the status is 0.
	 */
	public boolean checkFieldsValid() throws AuthException {
		if (statusCode == null)
			throw AuthErrors.newAuthException(TAG, "statusCode\uac00 null\uc784", "statusCode\uac00 null\uc784");
		
		if (statusCode != 0) return true;
		
		if (regAssertion == null)
			throw AuthErrors.newAuthException(TAG, "RegAssertion\uc774 null\uc784", "RegAssertion\uc774 null\uc784");

		return true;
	}


	public byte[] encode() throws AuthException {
		try {
			int offset;
			// Validation happens inside calcTLVSize, so missing fields throw before any
			// allocation.
			short tlvSize = calcTLVSize();
			byte[] buffer = new byte[tlvSize];
			
			TLVHelper.setTag((short)13826, buffer, 0); 
			// The outer length excludes its own 4-byte header.
			TLVHelper.setLength((short)(tlvSize - 4), buffer, 2);
			offset = 4;
			
			TLVHelper.setTag((short)10248, buffer, offset);
			TLVHelper.setLength((short)2, buffer, offset + 2);
			TLVHelper.setShortValue(statusCode, buffer, offset + 4);
			offset += (4 + 2);
			
			// Matches the 10-byte size for a failure status.
			if (statusCode != 0) return buffer;
			
			byte[] data = regAssertion.encode();
			TLVHelper.setTag((short)10255, buffer, offset);
			TLVHelper.setLength((short)data.length, buffer, offset + 2);
			TLVHelper.setValue(data, buffer, offset + 4);
			offset += (4 + data.length);
			
			if (keyHandle != null) {
				TLVHelper.setTag((short)10241, buffer, offset);
				TLVHelper.setLength((short)keyHandle.length, buffer, offset + 2);
				TLVHelper.setValue(keyHandle, buffer, offset + 4);
				offset += (4 + keyHandle.length);
			}
				
			if (extCmds != null) {
				for(int i = 0; i < extCmds.length; i++) {
					data = extCmds[i].encode();
					// Extension bytes are copied as returned, with no header added here.
					TLVHelper.setValue(data, buffer, offset);
					offset += data.length;
				}
			}
			if (offset != buffer.length) {
				FidoLog.error(TAG, "\uc778\ucf54\ub529\ub41c TLV \ud06c\uae30\uc640 \uc778\ucf54\ub529\ub41c \uc694\uc18c\ub4e4\uc758 \ud06c\uae30 \ud569\uc774 \uc11c\ub85c \ud2c0\ub9bc");
				throw new AuthException("\uc778\ucf54\ub529\ub41c TLV \ud06c\uae30\uc640 \uc778\ucf54\ub529\ub41c \uc694\uc18c\ub4e4\uc758 \ud06c\uae30 \ud569\uc774 \uc11c\ub85c \ud2c0\ub9bc");
			}
				
			return buffer;
		} catch(IndexOutOfBoundsException e) {
			throw AuthErrors.newAuthException(TAG,
												  "\uc778\ucf54\ub529 \ubc84\ud37c \ubc16\uc758 \uc601\uc5ed\uc5d0 \uac12\uc744 \uc124\uc815\ud558\ub824\ud568",
												  "\uc778\ucf54\ub529 \ubc84\ud37c \ubc16\uc758 \uc601\uc5ed\uc5d0 \uac12\uc744 \uc124\uc815\ud558\ub824\ud568");
		}
	}

	/**
	 * Compares statusCode, regAssertion and keyHandle only; regAssertionTLV and the extensions do
	 * not take part.
	 */
	public boolean equal(RegisterCmdResp regCmdResp) {
		if (regCmdResp == null) return false;
		if (!FIDODebug.equal(statusCode, regCmdResp.getStatusCode())) return false;
		if (regAssertion == null) {
			if (regCmdResp.getRegAssertion() != null) return false;
		} else if(!regAssertion.equal(regCmdResp.getRegAssertion())) return false;
		if (!FIDODebug.equal(keyHandle, regCmdResp.getKeyHandle())) return false;
		return true;
	}
	
	/**
	 * Returns null when no extensions were set, otherwise one Extension per ExtensionCmd in the
	 * same order.
	 */
	public Extension[] getExtension() {
		List<Extension> extensions = new ArrayList<Extension>();
		if (extCmds != null) {
			for(int i = 0; i < extCmds.length; i++) {
				extensions.add(extCmds[i].getExtension());
			}
			
			Extension[] extArray = new Extension[extensions.size()];
			extensions.toArray(extArray);

			return extArray;
		} else {
			return null;
		}
	}
	
	public byte[] getKeyHandle() {
		return keyHandle;
	}
	
	public RegAssertion getRegAssertion() {
		return regAssertion;
	}
	
	public byte[] getRegAssertionTLV() {
		return regAssertionTLV;
	}


	public Short getStatusCode() {
		return statusCode;
	}
	
	public void setExtensionCmd(ExtensionCmd[] extCmds) {
		this.extCmds = extCmds;
	}
	
	public void setKeyHandle(byte[] keyHandle) {
		this.keyHandle = keyHandle;
	}
	
	public void setRegAssertion(RegAssertion regAssertion) {
		this.regAssertion = regAssertion;
	}
	
	public void setRegAssertionTLV(byte[] regAssertionTLV) {
		this.regAssertionTLV = regAssertionTLV;
	}


	/**
	 * Takes a primitive, so once called the field can no longer be null.
	 */
	public void setStatusCode(short statusCode) {
		this.statusCode = statusCode;
	}


	/**
	 * Byte arrays are printed element by element through Arrays.toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RegisterCmdResp [statusCode=");
		builder.append(statusCode);
		builder.append(", regAssertion=");
		builder.append(regAssertion);
		builder.append(", keyHandle=");
		builder.append(Arrays.toString(keyHandle));
		builder.append(", regAssertionTLV=");
		builder.append(Arrays.toString(regAssertionTLV));
		builder.append(", extCmds=");
		builder.append(Arrays.toString(extCmds));
		builder.append("]");
		return builder.toString();
	}
}
