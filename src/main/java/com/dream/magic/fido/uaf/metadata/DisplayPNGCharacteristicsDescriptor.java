/*
 * Holds PNG image characteristics (size, bit depth, color type, compression, filter, interlace and
 * palette) and converts them to and from pretty-printed JSON with Gson, which reads and writes the
 * fields directly by their field names.
 */
package com.dream.magic.fido.uaf.metadata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class DisplayPNGCharacteristicsDescriptor {

	private int width;

	private int height;
	
	private byte bitDepth;
	
	private byte colorType;
	
	private byte compression;
	
	private byte filter;
	
	private byte interlace;
	
	/**
	 * Gson maps this array to the JSON key plte, the field name, not the Pallettes name of its
	 * accessors; a missing key leaves it null.
	 */
	private rgbPalletteEntry[] plte;
	
	public static DisplayPNGCharacteristicsDescriptor fromJSON(String data) throws Exception {

		final Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// Malformed JSON becomes a checked Exception with a fixed message, and the Gson exception
		// is not kept as its cause.
		try {
			return gson.fromJson(data, DisplayPNGCharacteristicsDescriptor.class);

		} catch (JsonSyntaxException e) {

			throw new Exception("JSON 문자열에 오류가 있음");
		}

	}
	
	
	public byte getBitDepth() {
		return bitDepth;
	}

	public byte getColorType() {
		return colorType;
	}

	public byte getCompression() {
		return compression;
	}

	public byte getFilter() {
		return filter;
	}

	public int getHeight() {
		return height;
	}

	public byte getInterlace() {
		return interlace;
	}

	public rgbPalletteEntry[] getPallettes() {
		return plte;
	}

	public int getWidth() {
		return width;
	}

	public void setBitDepth(byte bitDepth) {
		this.bitDepth = bitDepth;
	}

	public void setColorType(byte colorType) {
		this.colorType = colorType;
	}

	public void setCompression(byte compression) {
		this.compression = compression;
	}

	public void setFilter(byte filter) {
		this.filter = filter;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setInterlace(byte interlace) {
		this.interlace = interlace;
	}

	public void setPallettes(rgbPalletteEntry[] pallettes) {
		this.plte = pallettes;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String toJSON() {

		// A null plte is left out of the output, since Gson skips null fields by default.
		final Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);

	}

	@Override
	public String toString() {
		return "DisplayPNGCharacteristicsDescriptor [width=" + width + ", height=" + height + ", bitDepth=" + bitDepth
				+ ", colorType=" + colorType + ", compression=" + compression + ", filter=" + filter + ", interlace="
				+ interlace + ", plte=" + Arrays.toString(plte) + "]";
	}

	
	
}
