/*
 * Pattern view that encrypts each cell as it is added and appends 16-byte encrypted blocks to the
 * shared InputState's cipherData. When useRandom is set, it may place a random decoy block before
 * a real cell. The manager must supply the cipher and InputState through the setters before
 * drawing starts. handleActionUp finishes input and resets the block counter for the next stroke.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quarira.transkey.InputState;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.PatternView;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.util.RandomSource;

public class TransKeyPatternView extends PatternView {

	private final String tag = this.getClass().getSimpleName();
	/**
	 * Number of blocks written in the current stroke, decoys included. It sizes the grown
	 * cipherData array and decides whether to append or replace.
	 */
	private int cellCount = 0;

	/**
	 * With nextInt(10), values 0 to 4 add a decoy, so 5 of the 10 outcomes do.
	 */
	private final int threshold = 5;
	public InputState viewData;
	public TransKeyCipher cipher;
	private View selfView = this;

	public TransKeyPatternView(Context context) {
		this(context, null);
	}

	public TransKeyPatternView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TransKeyPatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void appendCell(PatternCell cell, Boolean random) {

		// Decoy blocks are written only when useRandom is enabled.
		if (random && !viewData.useRandom)
			return;

		// 패턴은 1~9까지 이다.
		if ((cell.index < 0) && (cell.index != -4))
			return;

		byte[] temp = new byte[16];
		if (random) {
			temp[0] = (byte) 0xFF;
			temp[1] = (byte) 0xFF;

		} else {
			// 패턴
			// 패턴의 경우 0~8cell의 index를 shift해서 사용한다.
			// pos값은 1~9값을 사용한다.  
			temp[0] = (byte) 0x0B;
			// Index 0 to 8 becomes position 1 to 9. For example, index 4 is written as 5.
			temp[1] = (byte) (cell.index + 1);

		}

		if (viewData.useRandom) {
			/*
			 * rand 값을 set한다.
			 */
			RandomSource rs = RandomSource.getInstance();

			byte[] randByte = new byte[14];
			rs.nextBytes(randByte);
			System.arraycopy(randByte, 0, temp, 2, 14);
		}
	
		try {
			byte[] cipherByte = null;
			cipherByte = cipher.encryptData(temp, temp.length);

			// Relies on cipherData holding exactly cellCount blocks of 16 bytes. For example, with
			// cellCount 2 the 32 existing bytes are copied into 48, and the new block goes at
			// offset 32.
			if ( cellCount > 0 ) {
				byte[] newCipherData = new byte[ (cellCount + 1) * 16];
				System.arraycopy(viewData.cipherData, 0, newCipherData, 0, viewData.cipherData.length);
				System.arraycopy(cipherByte, 0, newCipherData, viewData.cipherData.length, cipherByte.length);

				viewData.cipherData = newCipherData;
			} else {
				viewData.cipherData = cipherByte;
			}
			
			/* 실제 입력 앞에 기록된 cell은 더미키로 취급한다. */
			if (!random)
				viewData.dataLength++;
			cellCount++;
		} catch (Exception e) {
			Logger2.log(tag, e.getStackTrace().toString());
		}
	}

	@Override
	public void addCellToPattern(PatternCell newCell) {

		RandomSource rand = RandomSource.getInstance();

		// The decoy is written before the real cell, so it precedes that cell in cipherData.
		if (rand.nextInt(10) < threshold) {
			appendCell(newCell, true);
		}

		appendCell(newCell, false);

		// Encryption happens before the parent records the cell.
		super.addCellToPattern(newCell);
	}

	public TransKeyCipher getTransKeyCipher() {
		return cipher;
	}

	public InputState getTransKeyViewData() {
		return viewData;
	}

	@Override
	public void handleActionUp() {
		super.handleActionUp();
		
		viewData.finishInput();
		// Resetting to 0 makes the next stroke's first block replace cipherData instead of
		// appending to it.
		cellCount = 0;
	}

	@Override
	public void setInStealthMode(boolean IsStealthMode) {
		super.setInStealthMode(IsStealthMode);
	}

	public void setLineColor(int color) {
		// The line colour also becomes the path colour.
		super.lineColor = color;
		super.pathColor = super.lineColor;
	}

	public void setPatternColor(int mainColor, int subColor) {
		super.mainColor = mainColor;
		super.subColor = subColor;
	}

	public void setTalkBack(boolean talkBack) {
		super.talkBackEnabled = talkBack;
	}

	public void setTransKeyCipher(TransKeyCipher cipher) {
		this.cipher = cipher;
	}

	public void setTransKeyViewData(InputState viewData) {
		this.viewData = viewData;
	}
}
