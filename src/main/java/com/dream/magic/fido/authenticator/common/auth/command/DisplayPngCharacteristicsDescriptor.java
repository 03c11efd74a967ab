/*
 * Holds the fields of a PNG-style display descriptor and converts them to and from a
 * tag-length-value byte array. Setters fill an instance, getEncodedLength sizes the value part,
 * and toBytes writes a 2-byte tag, a 2-byte length, the 4-byte width and height, five single bytes
 * and then optional 6-byte palette entries, in that order. parse reads the same layout back and
 * rebuilds an instance. Both directions turn an IndexOutOfBoundsException into AuthException, so
 * any read or write past the array end surfaces as that exception.
 */
package com.dream.magic.fido.authenticator.common.auth.command;

import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.util.TLVHelper;

import java.util.Arrays;

/**
 * Display PNG Characteristics Descriptor 모델 클래스
 */
public final class DisplayPngCharacteristicsDescriptor {
	private int width;
	private int height;
	private byte bitDepth;
	private byte colorType;
	private byte compression;
	private byte filter;
	private byte interlace;
	/**
	 * Null means no palette; a null array and an empty array both encode to the same 13-byte
	 * value, and parse gives back null for it.
	 */
	private RgbPaletteEntry [] plte;
	
	/**
	 * 인코딩된 길이를 계산하여 반환한다.
	 * @return
	 */
	public final int getEncodedLength() {
		// width, height, bitDepth, colorType, compression, filter, interlace
		int encoded = 4 + 4 + 1 + 1 + 1 + 1 + 1;
		// With two palette entries the value is 13 + 2 * 6 = 25 bytes; with no palette it stays
		// 13.
		if (plte != null) {
			// 팔레트 항목당 r, g, b 각 2바이트
			encoded += plte.length * 6;
		}
		return encoded;
	}

	/**
	 * bitDepth를 설정한다.
	 * @param bitDepth
	 */
	public final void setBitDepth(byte bitDepth) {
		this.bitDepth = bitDepth;
	}

	/**
	 * height를 설정한다.
	 * @param height
	 */
	public final void setHeight(int height) {
		this.height = height;
	}

	/**
	 * plte를 설정한다.
	 * @param plte
	 */
	public final void setPlte(RgbPaletteEntry [] plte) {
		this.plte = plte;
	}

	/**
	 * colorType을 설정한다.
	 * @param colorType
	 */
	public final void setColorType(byte colorType) {
		this.colorType = colorType;
	}

	/**
	 * width를 설정한다.
	 * @param width
	 */
	public final void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Display PNG Characteristic Descriptor byte array를 생헝한다.
	 * @return byte array
	 * @throws AuthException
	 */
	public final byte [] toBytes() throws AuthException {
		try {
			int encodedLength = getEncodedLength();
			// Four bytes of tag and length come before the value, so a 13-byte value gives a
			// 17-byte array.
			int encodedTLV = 2 + 2 + encodedLength;
			byte [] data = new byte [encodedTLV];

			int offset = 0;
			// This tag is the one parse requires; any other tag is rejected there.
			TLVHelper.setTag((short) 10251, data, offset);
			offset += 2;
			TLVHelper.setLength((short)encodedLength, data, offset);
			offset += 2;
			TLVHelper.setIntValue(width, data, offset);
			offset += 4;
			TLVHelper.setIntValue(height, data, offset);
			offset += 4;
			data [offset] = bitDepth;
			++offset;
			data [offset] = colorType;
			++offset;
			data [offset] = compression;
			++offset;
			data [offset] = filter;
			++offset;
			data [offset] = interlace;
			++offset;
	
			// Each entry writes red, green and blue as shorts in that order, which is the order
			// parse reads them back.
			if (plte != null) {
				for (int i=0; i<plte.length; ++i) {
					TLVHelper.setShortValue(plte [i].getRed(), data, offset);
					offset += 2;
					TLVHelper.setShortValue(plte [i].getGreen(), data, offset);
					offset += 2;
					TLVHelper.setShortValue(plte [i].getBlue(), data, offset);
					offset += 2;
				}
			}
	
			return data;
		
		} catch (IndexOutOfBoundsException ex) {
			throw new AuthException();
		}
	}

	/**
	 * compression을 설정한다.
	 * @param compression
	 */
	public final void setCompression(byte compression) {
		this.compression = compression;
	}

	/**
	 * filter를 설정한다.
	 * @param filter
	 */
	public final void setFilter(byte filter) {
		this.filter = filter;
	}

	/**
	 * interlace를 설정한다.
	 * @param interlace
	 */
	public final void setInterlace(byte interlace) {
		this.interlace = interlace;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return "DisplayPNGCharacteristicsDescriptor [width=" + width
				+ ", height=" + height + ", bitDepth=" + bitDepth
				+ ", colorType=" + colorType + ", compression=" + compression
				+ ", filter=" + filter + ", interlace=" + interlace + ", plte="
				+ Arrays.toString(plte) + "]";
	}

	/**
	 * byte array로부터 Display PNG Characteristics Descriptor object를 생성한다.
	 * @param tlv
	 * @return DisplayPngCharacteristicsDescriptor object
	 * @throws AuthException
	 */
	public static DisplayPngCharacteristicsDescriptor parse (byte [] tlv) throws AuthException {
		
		try {
			DisplayPngCharacteristicsDescriptor des = new DisplayPngCharacteristicsDescriptor();
			if (tlv == null) {
				throw new AuthException();
			}
	
			int offset = 0;
			// The tag is checked before anything else, so input with a different tag fails at
			// once.
			short tag = TLVHelper.getTag(tlv, offset);
			if (tag != 10251) {
				throw new AuthException();
			}
			offset += 2;
			// The declared length only decides how many palette entries follow; the fixed fields
			// after it are read whatever its value.
			short length = TLVHelper.getLength(tlv, offset);
			offset += 2;
			des.width = TLVHelper.getIntValue(tlv, offset);
			offset += 4;
			des.height = TLVHelper.getIntValue(tlv, offset);
			offset += 4;
			des.bitDepth = tlv [offset];
			++offset;
			des.colorType = tlv [offset];
			++offset;
			des.compression = tlv [offset];
			++offset;
			des.filter = tlv [offset];
			++offset;
			des.interlace = tlv [offset];
			++offset;
	
			// check whether plte exists or not
			if (length == 13) {
				des.plte = null;
			} else {
				int remaining = length - 13;
				// For length 25, remaining is 12 and count is 2; length 20 leaves 7, not a
				// multiple of 6, and length below 13 goes negative, so both are rejected.
				if (remaining < 0 || remaining % 6 != 0) {
					throw new AuthException();
				}
	
				int count = remaining / 6;
				des.plte = new RgbPaletteEntry [count];
				for (int i=0; i<count; ++i) {
					RgbPaletteEntry entry = new RgbPaletteEntry();
					// Boxing and then unboxing gives back the same short value that was read.
					entry.setRed(Short.valueOf(TLVHelper.getShortValue(tlv, offset)).shortValue());
					offset += 2;
					entry.setGreen(Short.valueOf(TLVHelper.getShortValue(tlv, offset)).shortValue());
					offset += 2;
					entry.setBlue(Short.valueOf(TLVHelper.getShortValue(tlv, offset)).shortValue());
					offset += 2;
					des.plte [i]  = entry;
				}
			}

			return des;

		} catch (IndexOutOfBoundsException ex) {
			throw new AuthException();
		}
	}

}
