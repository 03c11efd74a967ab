package com.dream.magic.fido.authenticator.common.auth.command;

/**
 * RgbPaletteEntry 모델 클래스
 */
public final class RgbPaletteEntry {
	/**
	 * Each component is held as a 16-bit short, so one entry takes 6 bytes in the descriptor
	 * encoding.
	 */
	private short red;
	private short green;
	private short blue;
	
	/**
	 * blue를 반환한다.
	 * @return blue
	 */
	public final short getBlue() {
		return blue;
	}

	/**
	 * blue를 설정한다.
	 * @param blue
	 */
	public final void setBlue(short blue) {
		this.blue = blue;
	}

	/**
	 * green을 반환한다.
	 * @return green
	 */
	public final short getGreen() {
		return green;
	}

	/**
	 * green을 설정한다.
	 * @param green
	 */
	public final void setGreen(short green) {
		this.green = green;
	}

	/**
	 * red를 반환한다.
	 * @return red
	 */
	public final short getRed() {
		return red;
	}

	/**
	 * red를 설정한다.
	 * @param red
	 */
	public final void setRed(short red) {
		this.red = red;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return "rgbPalletteEntry [r=" + red + ", g=" + green + ", b=" + blue + "]";
	}

}
