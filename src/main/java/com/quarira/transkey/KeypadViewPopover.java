/*
 * Builds a popover keypad as a RelativeLayout whose key order comes from a character-code buffer.
 * initKeys fills that buffer for the chosen keypad type and inserts blank keys, either at random
 * positions or at the positions copied from a given buffer. It then inflates the row layout and
 * calls computeLayout before buildKeypad, because buildKeypad relies on the pixel scale, margins
 * and snap stops that computeLayout sets. buildKeypad walks the buffer to create KeypadButton
 * views for the four letter rows and a fifth row of special keys, recording each character key's
 * geometry in keyViews through layoutKey. onInterceptTouchEvent hit-tests keyViews to move the
 * pressed highlight and reports the key under the release point to keyListener, while onClick
 * reports ordinary taps.
 */
package com.quarira.transkey;

import app.quavifen.QuaviFenUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.SharedHelpers;

import com.quarira.transkey.log.Logger2;
import com.quarira.transkey.option.ITransKeyOption;
import com.quarira.transkey.util.LogStrings;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Lays out the keys of the popover keypad and tracks their touch positions.
 */

public class KeypadViewPopover extends RelativeLayout implements
		View.OnClickListener, View.OnTouchListener, ITransKeyOption {
	private static final String EMPTY_TEXT = "";
	// special key codes
	public static final int KEY_CLOSE = -1;
	/**
	 * Special keys use negative codes, while character keys use their placement index (0, 1, 2,
	 * ...). setKeyPressed and setKeyBackground ignore negative codes, and applyKeyBackground gives
	 * negative-coded keys a StateListDrawable with a pressed state.
	 */
	public static final int KEY_CLEAR = -2;
	public static final int KEY_ALT = -3;
	public static final int KEY_SHIFT = -4;
	public static final int KEY_BACKSPACE = -5;
	public static final int KEY_SHIFT_TOGGLE = -6;
	public static final int KEY_SYMBOL = -7;
	public static final int KEY_CANCEL = -8;
	public static final int KEY_SPACE = -9;
	public static final int KEY_DONE = -10;

	// layout ids of the key rows
	private static final String DEFAULT_TAG = "";
	/**
	 * Resource names of the row layouts, resolved with getIdentifier: entries 0 to 3 are the
	 * letter rows filled from keyBuffer, and entry 4 is the row of special keys built from the key
	 * array.
	 */
	public static final String keyRowIds[] = { 
		LogStrings.decode(""), 
		LogStrings.decode(""),
		LogStrings.decode(""), 
		LogStrings.decode(""), 
		LogStrings.decode("") };

	// key definitions
	private static int numberKeyCodes[] = {};

	/**
	 * One code set per keypad type: initKeys copies the set for keypadType 4 to 9 into keyBuffer,
	 * and buildKeypad uses the same set's length as the cap on character keys placed.
	 */
	private static int lowerKeyCodes[] = {};
	private static int upperKeyCodes[] = {};

	private static int symbolKeyCodes[] = {};
	private static int specialKeyCodes[] = {};
	private static int extraKeyCodes[] = {};

	public static String backspaceLabel = "";
	public static String blankLabel = "";

	/**
	 * Indexes into sectionLabels, whose entries begin the drawable names built for each key group.
	 */
	public static int SECTION_SPECIAL = 0;
	public static int SECTION_UPPER = 1;
	public static int SECTION_DIGIT = 2;
	public static int SECTION_SYMBOL = 3;
	public static int SECTION_NUMPAD = 4;
	public static int SECTION_PREFIX = 5;
	public static int SECTION_SUFFIX = 6;

	public static String sectionLabels[] = {
			LogStrings.decode(""),
			LogStrings.decode(""),
			LogStrings.decode(""),
			LogStrings.decode(""),
			LogStrings.decode(""),
			LogStrings.decode(""),
			LogStrings.decode("") };

	/**
	 * Filled once when the class initialises, so these sizes do not follow later reassignment of
	 * the code arrays.
	 */
	public static int keySetSizes[] = {
			KeypadViewPopover.lowerKeyCodes.length,
			KeypadViewPopover.upperKeyCodes.length,
			KeypadViewPopover.symbolKeyCodes.length,
			KeypadViewPopover.specialKeyCodes.length,
			KeypadViewPopover.extraKeyCodes.length };

	/**
	 * Rows of {name suffix, key code} pairs: buildKeypad appends column 0 to a section label to
	 * form a drawable name and uses column 1 as the KeypadButton code. Entries 0 and 1 of
	 * numberLayout also supply the keys at both ends of the last letter row.
	 */
	public static final int numberLayout[][] = {};

	public static final int symbolLayout[][] = {};

	public static final int numpadLayout[][] = {};

	/**
	 * Drawable ids resolved by initResourceIds and used by setKeyBackground and setKeyPressed for
	 * character-key backgrounds.
	 */
	private int normalKeyBgRes;
	private int wideKeyBgRes;

	private int pressedKeyBgRes;
	private int normalSpaceBgRes;
	private int pressedSpaceBgRes;

	public int keypadType;
	/**
	 * Key order for the letter rows: character codes interleaved with ' ' entries, each of which
	 * becomes a blank key; buildKeypad consumes it left to right.
	 */
	public StringBuffer keyBuffer;
	/**
	 * Hit-test map filled by layoutKey, keyed by the key character; a repeated character replaces
	 * the earlier button. Blank ' ' keys and special keys are never added, so getKeyAt cannot find
	 * them.
	 */
	public Map<Integer, Object> keyViews = new HashMap<Integer, Object>();
	public int keyWidthPx = 0; // Button width in pixels
	public int keyHeightPx = 0; // Button height in pixels
	/**
	 * Scaled width of the special key at the start of the last letter row; layoutKey uses it to
	 * decide how many columns that row's character keys shift right.
	 */
	public int firstRowWidth = 0; // Width of the first key of the last letter row in pixels
	public int touchX = 0; // Latest touch x location
	public int touchY = 0; // Latest touch y location
	/**
	 * Both hold a KeypadButton keyIndex while a key is highlighted during a drag, and 0 when none
	 * is.
	 */
	public int activeKeyIndex = 0;
	public int pressedKeyIndex = 0;
	public IKeypadActionListener keyListener; // KeyPress listener
	/**
	 * Set to false when buildKeypad aborts before creating any keys; isReady reports it.
	 */
	private boolean ready = true;
	public Context context;
	public LayoutInflater inflater;
	public View keypadView;

	public DeviceProperty deviceMetrics;
	public Resources resources;
	public String packageName;
	private String allowedChars = "";
	/**
	 * Counts of blanked character keys, grouped by key-code band: 0-8, 9-18, 19-27 and 28-31.
	 */
	private int letterKeyCounts[] = new int[4];
	public int keyCount = 4;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public float screenDensity = 0;
	public float densityRatio = 1;
	/**
	 * Ratio of on-screen key size to drawable intrinsic size, set by computeLayout so that the
	 * columns fill keypadWidth.
	 */
	public float pixelScale = 0;
	private float keyScale = 0;
	public int keyRowOffset = 0;
	public int keyMarginTop = 0;
	public int keyMarginStart = 0;
	public int keyGap = 0;
	public int numpadGap = 0;
	public int keyMarginEnd = 0;
	public int keyRowsCount = 0;
	public boolean shuffled = false;
	public int extraRowPadding = 0;
	private int rowPadding = 0;
	private int bottomPadding = 0;
	public boolean secureMode = false;
	public int keypadWidth = 0;

	public boolean silent = false;
	public int keypadMode = 0;
	public boolean showLabels = false;
	public boolean useNumpad = false;
	public boolean uppercaseFirst = false;
	public int layoutStyle = 0;
	private final int KEY_ROW_COUNT = 11;
	private final int KEY_COLUMN_COUNT = 4;
	private final int KEY_ROWS_NUM = 4;
	private final int KEY_COLS_NUM = 4;
	private final int KEY_SPACING = 10;
	/**
	 * Reference screen width, used for keyScale in portrait; BASE_HEIGHT is the reference in
	 * landscape.
	 */
	private final float BASE_WIDTH = 480;
	private final float BASE_HEIGHT = 800;
	/**
	 * Key currently drawn as pressed by onInterceptTouchEvent, so the next highlight change can
	 * restore its normal background.
	 */
	private KeypadButton pressedKey = null;
	public boolean numpadMode = false;
	/**
	 * Maps column number 1..columnCount to the right edge in pixels of that many columns plus the
	 * gaps between them; findSnapPosition rounds widths to these edges.
	 */
	public Map<Integer, Integer> stopPositions;
	/**
	 * Key under the finger at ACTION_DOWN; a release on the same key with touchMoved still false
	 * is left to the button's own click handling.
	 */
	public KeypadButton lastTouchedKey;
	public boolean touchMoved;

	/**
	 * Constructor
	 */
	public KeypadViewPopover(Context context, int keypadType, int keyCount, int keyRowsCount, boolean shuffled, int extraRowPadding, int rowPadding, int bottomPadding, boolean secureMode, int keypadWidth, boolean silent, int keypadMode, boolean showLabels, boolean useNumpad, boolean uppercaseFirst, int layoutStyle, boolean numpadMode) {
		super(context);
		// The options are stored before initKeys because computeLayout, applyMargins and
		// buildKeypad all read them during construction.
		this.extraRowPadding = extraRowPadding;
		this.secureMode = secureMode;
		this.rowPadding = rowPadding;
		this.bottomPadding = bottomPadding;
		this.showLabels = showLabels;
		this.useNumpad = useNumpad;
		this.uppercaseFirst = uppercaseFirst;
		this.layoutStyle = layoutStyle;
		this.keypadWidth = keypadWidth;
		this.numpadMode = numpadMode;
		initKeys(keypadType, keyCount, null, keyRowsCount, shuffled, silent, keypadMode);
	}

	/**
	 * Constructor
	 */
	public KeypadViewPopover(Context context, int keypadType, int keyCount, int keyRowsCount, boolean shuffled, int keypadWidth, boolean silent, int keypadMode, int rowPadding, int bottomPadding, boolean showLabels, boolean useNumpad, int layoutStyle) {
		super(context);
		// Options this constructor does not take, such as secureMode and extraRowPadding, keep
		// their field defaults.
		this.keypadWidth = keypadWidth;
		this.rowPadding = rowPadding;
		this.bottomPadding = bottomPadding;
		this.showLabels = showLabels;
		this.useNumpad = useNumpad;
		this.layoutStyle = layoutStyle;
		initKeys(keypadType, keyCount, null, keyRowsCount, shuffled, silent, keypadMode);
	}

	/**
	 * Constructor
	 */
	public KeypadViewPopover(Context context, int keypadType, int keyCount, StringBuffer positionBuffer, int keyRowsCount, boolean shuffled, int extraRowPadding, int rowPadding, boolean secureMode, int keypadWidth, boolean silent, int keypadMode) {
		super(context);
		this.extraRowPadding = extraRowPadding;
		this.secureMode = secureMode;
		this.rowPadding = rowPadding;
		this.keypadWidth = keypadWidth;
		this.numpadMode = numpadMode;
		initKeys(keypadType, keyCount, positionBuffer, keyRowsCount, shuffled, silent, keypadMode);
	}
	
	/**
	 * positionBuffer, when given, fixes the blank-key positions instead of placing them at random;
	 * keyColumns is passed on as the row count.
	 */
	public KeypadViewPopover(Context context, int type, int k, StringBuffer rv, int keyColumns, boolean shfl, 
			int keypadWidth, boolean sil, int keypadMode, boolean numpadMode) {
		super(context);
		this.keypadWidth = keypadWidth;
		this.numpadMode = numpadMode;
		initKeys(type, k, rv, keyColumns, shfl, sil, keypadMode);
	}
	
	/**
	 * Order matters here: the buffer must hold the character codes before blanks are inserted, and
	 * computeLayout must run before buildKeypad. The touch listener is attached last, once the
	 * keys exist.
	 */
	private void initKeys(int k, int cnt, StringBuffer positionBuffer, int keyRowsCount, boolean shuffled, boolean sil, int keypadMode) {
		// initialize keypad

		keypadType = k;
		keyCount = cnt;
		// The capacity is only an initial size; the buffer grows as codes and blanks are added.
		keyBuffer = new StringBuffer(50);

		this.keyRowsCount = keyRowsCount;
		this.shuffled = shuffled;

		silent = sil;
		this.keypadMode = keypadMode;
		// Keypad types 4 to 9 each copy one code set; any other type leaves the buffer empty, so
		// only blank keys and the special row get built.
		switch (keypadType) {
		case 4:
			for (int i = 0; i < KeypadViewPopover.numberKeyCodes.length; i++) {
				keyBuffer.append((char) KeypadViewPopover.numberKeyCodes[i]);
			}
			break;
		case 5:
			for (int i = 0; i < KeypadViewPopover.lowerKeyCodes.length; i++) {
				keyBuffer.append((char) KeypadViewPopover.lowerKeyCodes[i]);
			}
			break;
		case 6:
			for (int i = 0; i < KeypadViewPopover.upperKeyCodes.length; i++) {
				keyBuffer.append((char) KeypadViewPopover.upperKeyCodes[i]);
			}
			break;
		case 7:
			for (int i = 0; i < KeypadViewPopover.symbolKeyCodes.length; i++) {
				keyBuffer.append((char) KeypadViewPopover.symbolKeyCodes[i]);
			}
			break;
		case 8:
			for (int i = 0; i < KeypadViewPopover.specialKeyCodes.length; i++) {
				keyBuffer.append((char) KeypadViewPopover.specialKeyCodes[i]);
			}
			break;
		case 9:
			for (int i = 0; i < KeypadViewPopover.extraKeyCodes.length; i++) {
				keyBuffer.append((char) KeypadViewPopover.extraKeyCodes[i]);
			}
			break;
		default:
			break;
		}		
		
		context = this.getContext();
		resources = getResources();
		packageName = context.getPackageName();

		// insert the blank keys
		if (positionBuffer == null) {
			padWithRandomSpaces();
		} else {
			copySpaces(positionBuffer, keyBuffer);
		}

		// The row layout is inflated and added before computeLayout and buildKeypad, because
		// buildKeypad finds the row LinearLayouts by id inside it.
		int keyRow = resources.getIdentifier(LogStrings.decode(""),
				LogStrings.decode(""), packageName);

		inflater = (LayoutInflater) context
				.getSystemService(LogStrings.decode(""));
		keypadView = inflater.inflate(keyRow, null);
		this.addView(keypadView);

		this.computeLayout();
		this.buildKeypad();

		setOnTouchListener(this);
	}

	// flesh out the keypad in the layout
	public void buildKeypad() {
		int keys[][] = null; // key map array
		int columnCount;
		int arrayLen;

		// Unless KeypadConstants.keypadState is 2, a long toast is shown and no keys are created.
		if (KeypadConstants.keypadState != 2) {
			Toast.makeText(context,
					LogStrings.decode(""),
					Toast.LENGTH_LONG).show();

			ready = false;
			return;
		}

		// Characters that containsChar treats as blank on keypad type 9.
		allowedChars = TransKeyPopOver.dummyString;

		// set bottom row layout for current keypad type
		if (numpadMode) {
			// A LinkedHashMap keeps insertion order, so the entries reach Utils.convertMapToArray
			// in the order they are put here.
			LinkedHashMap<Integer, Integer> orderedMap = new LinkedHashMap<Integer, Integer>();
			orderedMap.put(1, KEY_SHIFT_TOGGLE);
			orderedMap.put(0, KEY_CANCEL);
			orderedMap.put(2, KEY_CLEAR);
			orderedMap.put(SharedHelpers.putAndReturn(KEY_DONE, orderedMap, SharedHelpers.putAndReturn(KEY_SHIFT, orderedMap, SharedHelpers.putAndReturn(KEY_CLOSE, orderedMap, 3, 4), 9), 5), KEY_BACKSPACE);
			keys = Utils.convertMapToArray(orderedMap);
		} else {
			keys = numberLayout;
		}
		
		// For the numpad type, numpadLayout replaces whichever array was picked above, and the
		// rows have 4 columns instead of 11, matching the column count in computeLayout.
		if (keypadType == 4) {
			keys = numpadLayout;

			resources.getIdentifier(backspaceLabel,
					LogStrings.decode(""), packageName);
			columnCount = 4;
		} else {
			if (keypadType == 9) {
				if (numpadMode) {
					LinkedHashMap<Integer, Integer> orderedMap = new LinkedHashMap<Integer, Integer>();
					orderedMap.put(1, KEY_SHIFT_TOGGLE);
					orderedMap.put(0, KEY_CANCEL);
					orderedMap.put(2, KEY_ALT);
					orderedMap.put(SharedHelpers.putAndReturn(KEY_DONE, orderedMap, SharedHelpers.putAndReturn(KEY_SHIFT, orderedMap, SharedHelpers.putAndReturn(KEY_CLOSE, orderedMap, 3, 4), 9), 5), KEY_BACKSPACE);
					keys = Utils.convertMapToArray(orderedMap);
				} else {
					keys = symbolLayout;
				}
			}

			resources.getIdentifier(blankLabel,
					LogStrings.decode(""), packageName);
			columnCount = 11;
		}

		// determine the number of pre-defined symbol codes
		switch (keypadType) {
		// arrayLen caps how many character keys are placed; when it is 0 (unknown type), every row
		// stops at its first non-blank entry.
		case 4:
			arrayLen = KeypadViewPopover.numberKeyCodes.length;
			break;
		case 5:
			arrayLen = KeypadViewPopover.lowerKeyCodes.length;
			break;
		case 6:
			arrayLen = KeypadViewPopover.upperKeyCodes.length;
			break;
		case 7:
			arrayLen = KeypadViewPopover.symbolKeyCodes.length;
			break;
		case 8:
			arrayLen = KeypadViewPopover.specialKeyCodes.length;
			break;
		case 9:
			arrayLen = KeypadViewPopover.extraKeyCodes.length;
			break;
		default:
			arrayLen = 0;
			break;
		}

		String label = null; // Key background label
		this.initResourceIds();
		// keyIndex also becomes the start index for the special-row loop, so the entries already
		// placed in the last letter row are not placed again.
		int keyIndex = 0; // number of special keys placed in the letter rows
		int charCount = 0; // number of character keys placed
		int c = 0; // position in the key buffer

		// Rows 0 to 3 are filled, except that the numpad type stops after row 2.
		for (int r = 0; r < 4 && (keypadType != 4 || r != 3); r++) // row number
		{
			// get layout for row
			LinearLayout layout = ((LinearLayout) this.findViewById(this.resources
					.getIdentifier(keyRowIds[r], LogStrings.decode(""),
							this.packageName)));

			for (int k = 0; k < columnCount; k++) // column number
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// lp sizes the special keys of the last letter row, and lp2 sizes the character
				// and blank keys.
				applyMargins(lp, lp2, k, r);

				// In the last letter row, column 0 gets the numberLayout[0] key and then still
				// places a character key, while column 8 gets the numberLayout[1] key and ends the
				// row. With a full buffer, the row holds a special key, eight characters and
				// another special key.
				if (r == 3) {
					// register shift button as first of last row
					if (k == 0) {
						// The name of the row-3 start key depends on the type: most types use a
						// name derived from the prefix label, while types 6 and 8 use a different
						// name chosen by uppercaseFirst.
						if (keypadType != 6 && keypadType != 8) {
							label = QuaviFenUtils.appendTransformed("",
									new StringBuilder().insert(0, sectionLabels[SECTION_PREFIX]));
						} else if (this.uppercaseFirst) {
							label = sectionLabels[SECTION_PREFIX] + LogStrings.decode("");
						} else {
							label = sectionLabels[SECTION_PREFIX] + "";
						}

						KeypadButton keypadButton = new KeypadButton(this.context,
								numberLayout[0][1]);

						Rect shiftBounds = this.applyKeyBackground(keypadButton, label,
								QuaviFenUtils.appendTransformed("", QuaviFenUtils.newInsertedBuilder(0, label)));
						keypadButton.setOnClickListener(this);

						// Width is snapped to a column edge in stopPositions, and height is the
						// scaled intrinsic height.
						lp.width = findSnapPosition(Math.round(shiftBounds.right * pixelScale));
						lp.height = Math.round(shiftBounds.bottom * pixelScale);

						keypadButton.setLayoutParams(lp);

						// Set content description for first button of the last row
						keypadButton.setFocusable(false);
						keypadButton.setContentDescription(LogStrings.decode(keypadType != 6 && keypadType != 8 ? ""
								: ""));

						layout.addView(keypadButton);

						if (this.silent) {
							keypadButton.setSoundEffectsEnabled(false);
						}

						keyIndex++;

						// Used by layoutKey: when this width exceeds 1.5 key widths, the row's
						// character keys are shifted one extra column.
						firstRowWidth = Math.round((shiftBounds.right - shiftBounds.left)
								* pixelScale);
					}

					// register the special key at the end of the last row
					if (k == 8) {
						label = sectionLabels[SECTION_PREFIX]
								+ numberLayout[1][0];

						KeypadButton keypadButton = new KeypadButton(this.context,
								numberLayout[1][1]);

						Rect shiftBounds = this.applyKeyBackground(keypadButton, label,
								QuaviFenUtils.appendTransformed("", QuaviFenUtils.newInsertedBuilder(0, label)));
						keypadButton.setOnClickListener(this);

						lp.width = findSnapPosition(Math.round(shiftBounds.right * pixelScale));
						lp.height = Math.round(shiftBounds.bottom * pixelScale);
						keypadButton.setLayoutParams(lp);

						keypadButton.setFocusable(false);
						keypadButton.setContentDescription(showLabels ? LogStrings.decode("")
								: LogStrings.decode(""));
						layout.addView(keypadButton);

						if (this.silent) {
							keypadButton.setSoundEffectsEnabled(false);
						}

						keyIndex++;
						break;
					}
				} // end last row handling

				// stop when the key buffer is used up
				if (c >= keyBuffer.length()) {
					// An exhausted buffer ends only the current row; later rows still run, and the
					// last row still gets its start key at column 0.
					break;
				}

				char keyCode = keyBuffer.charAt(c);
				c++;

				// Blank keys get KEY_SPACE, a touch listener but no click listener, and no
				// layoutKey call, so onClick never reports them and getKeyAt never returns them.
				if (keyCode == ' ') {
					KeypadButton keypadButton = new KeypadButton(this.context, KEY_SPACE);
					if (keypadType == 4) {
						label = backspaceLabel;
					} else {
						label = blankLabel;
					}

					Rect bounds = this.applyKeyBackground(keypadButton, label, label);

					keypadButton.setOnTouchListener(this);
					lp2.width = findSnapPosition(Math.round(bounds.right * pixelScale));
					lp2.height = Math.round(bounds.bottom * pixelScale);
					keypadButton.setLayoutParams(lp2);

					// Set content description for space key
					keypadButton.setContentDescription("");
					layout.addView(keypadButton);
				} // end action space key
				else {
					// The row ends once arrayLen character keys are placed, even if blanks remain
					// in the buffer.
					if (arrayLen <= charCount) {
						break;
					}

					// keyChar, obtained from the buffered code, drives the drawable name, the
					// spoken description, the blank test and the keyViews key.
					char keyChar = (char) TransKeyCipher.DEC_WORD(keyCode);

					if (Character.isLowerCase(keyChar)) {
						// Letters are indexed from 'a' or 'A' (for example 'c' gives index 2),
						// while digits are indexed by placement count. A whitespace character
						// keeps the previous key's label.
						label = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
								sectionLabels[SECTION_SPECIAL], keyChar - 97);
					} else if (Character.isUpperCase(keyChar)) {
						label = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
								sectionLabels[SECTION_UPPER], keyChar - 65);
					} else if (Character.isDigit(keyChar)) {
						if (keypadType == 4) {
							label = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
									sectionLabels[SECTION_NUMPAD], charCount);
						} else {
							label = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
									sectionLabels[SECTION_DIGIT], charCount);
						}

					} else if (Character.isSpace(keyChar)) {
						// 공백은 취급 안 함..

					} else if (charCount >= 10 && charCount < 21) {
						// Placement counts 10 to 20 use the digit section; other counts use the
						// symbol section, with counts from 21 up shifted down by 11 (21 gives
						// index 10).
						label = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
								sectionLabels[SECTION_DIGIT], charCount);
						
					} else {
						label = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
								sectionLabels[SECTION_SYMBOL], charCount >= 21 ? charCount - 11 : charCount);
					}

					// The key code is the placement count, so character keys are numbered 0, 1, 2,
					// ...; setKeyPressed uses codes of 10 and above to pick the wide background.
					KeypadButton keypadButton = new KeypadButton(this.context,
							charCount); 
					// KeypadButton생성

					// Set content description for keys

					keypadButton.setContentDescription(showLabels ? this
							.mapLabel(String.valueOf(keyChar))
							: LogStrings.decode(""));

					// containsChar is true only on keypad type 9 for characters in allowedChars.
					// Such keys keep their position but get the blank background, no listeners and
					// the code KEY_SPACE.
					if (!containsChar(keyChar)) {
						keypadButton.setClickable(true);
						keypadButton.setOnTouchListener(this);
						keypadButton.setOnClickListener(this);
					} else {
						label = blankLabel;

						// The band is taken from the original code before it is replaced, so code
						// 12 adds to letterKeyCounts[1], and codes above 31 are not counted.
						if (keypadButton.keyCode <= 8) {
							letterKeyCounts[0]++;
						} else if (keypadButton.keyCode <= 18) {
							letterKeyCounts[1]++;
						} else if (keypadButton.keyCode <= 27) {
							letterKeyCounts[2]++;
						} else if (keypadButton.keyCode <= 31) {
							letterKeyCounts[3]++;
						}
						keypadButton.keyCode = KEY_SPACE;
					}

					// This runs after any recoding, so a blanked key takes the negative-code
					// branch of applyKeyBackground.
					Rect bounds = this.applyKeyBackground(keypadButton, label,
							QuaviFenUtils.appendTransformed("", QuaviFenUtils.newInsertedBuilder(0, label)));

					// Character key widths are taken as scaled without snapping, unlike the blank
					// and special keys.
					lp2.width = Math.round(bounds.right * pixelScale);
					lp2.height = Math.round(bounds.bottom * pixelScale);
					keypadButton.setLayoutParams(lp2);
					keypadButton.setFocusable(false);

					layout.addView(keypadButton);
					// The count advances only for character keys; layoutKey then records the key's
					// hit rectangle in keyViews, keyed by keyChar.
					charCount++;

					// index and layout the key
					this.layoutKey(keypadButton, keyChar, label, r, k);

					if (this.silent) {
						keypadButton.setSoundEffectsEnabled(false);
					}
				} // end layout normal keys
			} // end column loop
		} // end row loop

		// key 버튼 아래 나머지 버튼 생성
		LinearLayout layout = ((LinearLayout) this.findViewById(this.resources
				.getIdentifier(keyRowIds[4],
						LogStrings.decode(""), this.packageName)));

		// col only separates the first key of the special row, which gets keyMarginStart, from the
		// rest, which get numpadGap or keyMarginEnd.
		int col = 0;

		for (; keyIndex < keys.length; keyIndex++) {
			String shiftBg;
			Rect bounds2;
			// An entry with code KEY_DONE is skipped by moving to the next entry.
			if (keys[keyIndex][1] == KEY_DONE) {
				keyIndex++;
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			lp.topMargin = this.keyMarginTop;
			lp.bottomMargin = this.keyMarginTop;

			if (col == 0) {
				col++;
				lp.leftMargin = this.keyMarginStart;
				lp.rightMargin = 0;
			} else {
				lp.leftMargin = (this.keypadType == 4) ? this.numpadGap
						: this.keyMarginEnd;
				lp.rightMargin = 0;
				col++;
			}

			// The numpad type takes its names from the suffix section; others take them from the
			// prefix section, in both cases followed by the entry's column-0 value.
			if (this.keypadType == 4) {
				shiftBg = sectionLabels[SECTION_SUFFIX] + keys[keyIndex][0];
			} else {
				shiftBg = sectionLabels[SECTION_PREFIX] + keys[keyIndex][0];
			}
			KeypadButton keypadButton = new KeypadButton(this.context, keys[keyIndex][1]);
			// Only the names listed here have per-style variants; layoutStyle 1 to 7 derives the
			// variant, and any other style keeps the base name.
			if (shiftBg.equals(LogStrings.decode(""))
					|| shiftBg.equals(LogStrings.decode(""))
					|| shiftBg.equals(LogStrings.decode(""))
					|| shiftBg.equals(LogStrings.decode(""))
					|| shiftBg.equals(LogStrings.decode(""))
					|| shiftBg.equals(LogStrings.decode(""))
					|| shiftBg.equals(LogStrings.decode(""))
					|| shiftBg.equals(LogStrings.decode(""))
					|| shiftBg.equals(LogStrings.decode(""))
					|| shiftBg.equals(LogStrings.decode(""))) {
				switch (layoutStyle) {
				case 1:
					shiftBg = QuaviFenUtils.appendTransformed("",
							QuaviFenUtils.newInsertedBuilder(0, shiftBg));
					break;
				case 2:
					shiftBg = QuaviFenUtils.appendTransformed("",
							QuaviFenUtils.newInsertedBuilder(0, shiftBg));
					break;
				case 3:
					shiftBg = QuaviFenUtils.appendTransformed("",
							QuaviFenUtils.newInsertedBuilder(0, shiftBg));
					break;
				case 4:
					shiftBg = QuaviFenUtils.appendTransformed("",
							QuaviFenUtils.newInsertedBuilder(0, shiftBg));
					break;
				case 5:
					shiftBg = QuaviFenUtils.appendTransformed("",
							QuaviFenUtils.newInsertedBuilder(0, shiftBg));
					break;
				case 6:
					shiftBg = QuaviFenUtils.appendTransformed("",
							QuaviFenUtils.newInsertedBuilder(0, shiftBg));
					break;
				case 7:
					shiftBg = QuaviFenUtils.appendTransformed("",
							QuaviFenUtils.newInsertedBuilder(0, shiftBg));
					break;
				default:
					break;
				}
			}
			// The returned bounds hold the drawable's intrinsic size, and their right and bottom
			// become the unscaled width and height.
			bounds2 = applyKeyBackground(keypadButton, shiftBg, QuaviFenUtils
					.appendTransformed("", QuaviFenUtils.newInsertedBuilder(0, shiftBg)));

			keypadButton.setOnClickListener(this);

			// 마지막 줄 오른쪽
			if (keyIndex == keys.length - 1) {
				// The last key repeats keyMarginStart on its right so that the row is inset
				// equally on both sides.
				lp.rightMargin = keyMarginStart;
			}

			lp.width = findSnapPosition(Math.round(bounds2.right * pixelScale));
			lp.height = Math.round(bounds2.bottom * pixelScale);
			keypadButton.setLayoutParams(lp);
			keypadButton.setFocusable(false);
			// Set content description for the special keys
			if (keypadButton.keyCode == -1) {
				// The close, clear, alt, backspace, done and cancel codes always get fixed
				// descriptions.
				keypadButton.setContentDescription(LogStrings.decode(""));
			} else if (keypadButton.keyCode == -2) {
				keypadButton.setContentDescription(LogStrings.decode(""));
			} else if (keypadButton.keyCode == -3) {
				keypadButton.setContentDescription(LogStrings.decode(""));
			} else if (keypadButton.keyCode == -5) {
				keypadButton.setContentDescription(LogStrings.decode(""));
			} else if (keypadButton.keyCode == -10) {
				keypadButton.setContentDescription(LogStrings.decode(""));
			} else if (keypadButton.keyCode == -8) {
				keypadButton.setContentDescription(LogStrings.decode(""));
			}

			// Set content description for the remaining keys according to
			// showLabels condition
			if (this.showLabels) {
				// With showLabels only the shift key gets its own description; without it, every
				// code not named above gets one shared description.
				if (keypadButton.keyCode == -4) {
					keypadButton.setContentDescription(LogStrings.decode(""));
				}
			} else {
				if ((keypadButton.keyCode != -1) && (keypadButton.keyCode != -2)
						&& (keypadButton.keyCode != -3) && (keypadButton.keyCode != -5)
						&& (keypadButton.keyCode != -10) && (keypadButton.keyCode != -8)) {
					keypadButton.setContentDescription(LogStrings.decode(""));
				}
			}
			layout.addView(keypadButton);
			// Only the cancel key accepts long clicks.
			if (keys[keyIndex][1] == -8) {
				keypadButton.setLongClickable(true);
			}
			if (this.silent) {
				keypadButton.setSoundEffectsEnabled(false);
			}
		} // end special key loop
	}

	// find the shift key in the bottom row
	public KeypadButton findShiftKey() {
		// The cast assumes every child of the special row is a KeypadButton. The first KEY_SHIFT
		// child is returned, or null when there is none.
		LinearLayout layout = ((LinearLayout) this.findViewById(this.resources
				.getIdentifier(keyRowIds[4], LogStrings.decode(""), this.packageName)));
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			KeypadButton child = (KeypadButton) layout.getChildAt(i);
			if (child.keyCode == KEY_SHIFT) {
				return child;
			}
		}
		return null;
	}

	// find the key at the cursor
	public KeypadButton getKeyAt(int x, int y) {
		Iterator<?> i;
		KeypadButton b;
		Entry<?, ?> e;

		// The map order is unspecified and the bounds are inclusive on every side, so a point on
		// an edge shared by two keys may match either one. Null means no recorded key contains the
		// point.
		i = keyViews.entrySet().iterator();

		while (i.hasNext()) {
			e = (Entry<?, ?>) i.next();

			b = (KeypadButton) e.getValue();

			if (x < b.keyLeft)
				continue;

			if (x > b.keyRight)
				continue;

			if (y < b.keyTop)
				continue;

			if (y > b.keyBottom)
				continue;

			return b;
		}

		return null;
	}

	// specify the button press listener to notify
	public void setKeypadActionListener(IKeypadActionListener l) {
		this.keyListener = l;
	}

	// key layout calculator
	public void layoutKey(KeypadButton button, int keyIndex, String bg, int row,
			int col) {
		// determine width and height of a single key for row
		// based on look of a normal action key
		if (keyWidthPx == 0 || keyHeightPx == 0) {
			// The first key laid out fixes the key size for all later keys. For example, an
			// intrinsic 40x50 drawable with pixelScale 1.1 gives 44x55.
			Rect bounds = getDrawableBounds(bg);

			keyWidthPx = bounds.right - bounds.left;
			keyHeightPx = bounds.bottom - bounds.top;

			keyWidthPx = Math.round(keyWidthPx * pixelScale);
			keyHeightPx = Math.round(keyHeightPx * pixelScale);
		}

		// check for wide row
		if (row == 3) {
			// Row 3 starts one column in, after its start key, and two columns in when
			// firstRowWidth is more than 1.5 key widths. With 44-pixel keys the threshold is 66,
			// so a 70-pixel start key shifts the row by two.
			col++;
			float wide = this.firstRowWidth;
			float normal = (keyWidthPx * 1.5f);

			if (wide > normal) {
				col++;
			}
		}

		// determine base position from origin
		int x, y;

		// x position
		if (this.keypadType == 4) {
			// With keyMarginStart 4, key width 44, gap 4 and col 2, x is 4 + 88 + 8 = 100.
			x = (this.keyMarginStart + (col * keyWidthPx) + (col * numpadGap));
		} else {
			x = (this.keyMarginStart + (col * keyWidthPx) + (col * keyGap));
		}

		// y position
		y = (this.keyRowOffset + (row * this.keyMarginTop)
				+ (row * this.keyHeightPx) + this.keyMarginTop + (row + 1)
				* rowPadding);

		// y stacks the rows. For row 2 with offset 0, margin 4, height 55, rowPadding 2 and
		// bottomPadding 0, y is 0 + 8 + 110 + 4 + 6 = 118. Only rows above 3 add extraRowPadding.
		if (row > 3) {
			y += extraRowPadding;
		}
		y = y + bottomPadding;
		button.setGeometry(keyIndex, x, y, keyWidthPx, keyHeightPx, row, col,
				bg);

		// The key is the character passed in as keyIndex, which getKeyAt later scans.
		this.keyViews.put(new Integer(keyIndex), button);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
      // In mode 1 no manual highlight is done, because keys carry state-list backgrounds from
      // setKeyBackground instead.
      if (keypadMode == 1) {
          return super.onInterceptTouchEvent(event);
       }
       int action = event.getAction();
       KeypadButton keypadButton;
       touchX = (int) event.getX();
       touchY = (int) event.getY();
       keypadButton = getKeyAt(touchX, touchY);
   
       switch (action) {
       // ACTION_DOWN falls through into the ACTION_MOVE handling, so the first touched key is
       // highlighted at once.
       case MotionEvent.ACTION_DOWN:
           lastTouchedKey = keypadButton;
           touchMoved = false;
   
       // touchMoved is set as soon as the key under the finger differs from the key at
       // ACTION_DOWN, and it stays set even if the finger returns.
       case MotionEvent.ACTION_MOVE:
           if (lastTouchedKey != keypadButton) {
               touchMoved = true;
           }
   
           //target key is deleted
           if (keypadButton != null && keypadButton.keyCode == KEY_SPACE) {
               // Blanked keys are in keyViews with code KEY_SPACE: touching one drops the current
               // highlight and returns false.
               setKeyPressed(pressedKey, false);
               return false;
           }
   
           // The highlight is swapped only when the key index changes, so small moves inside one
           // key do not redraw it.
           if (keypadButton != null) {
               pressedKeyIndex = keypadButton.keyIndex;
   
               if (activeKeyIndex != pressedKeyIndex) {
                   activeKeyIndex = pressedKeyIndex;
                   setKeyPressed(pressedKey, false);
                   setKeyPressed(keypadButton, true);
                   pressedKey = keypadButton;
               }
           } else {
               // Off every key, the highlight and both indexes are reset.
               activeKeyIndex = 0;
               pressedKeyIndex = 0;
               setKeyPressed(pressedKey, false);
               pressedKey = null;
           }
           break;
   
       case MotionEvent.ACTION_UP:
           // the key under the finger at release time gets the key event
           if (keypadButton == lastTouchedKey && !touchMoved) {
               // A release on the same key without movement returns false here, so the button's
               // own onClick delivers the key.
               return false;
           }
   
           touchX = (int) event.getX();
           touchY = (int) event.getY();
           KeypadButton subKeypadButton = getKeyAt(touchX, touchY);
           // After a drag, the key under the release point is sent to keyListener, which must be
           // set, since this path calls it without a null check. The highlight is then cleared
           // from that key, or from the last pressed key when the release lands on no key.
           KeypadButton keyToProcess = subKeypadButton != null ? subKeypadButton : pressedKey;
           if (subKeypadButton != null) {
               keyListener.onKey(subKeypadButton);
           }
           setKeyPressed(keyToProcess, false);
           pressedKey = null;
           activeKeyIndex = 0;
           pressedKeyIndex = 0;
       }
   
       return super.onInterceptTouchEvent(event);
   }

	@Override
	public boolean onTouch(View v, MotionEvent m) {
		// Returning false lets each button go on with its normal press and click handling.
		return false;
	}

	// get registered keypad scaling factor
	public float getKeyScale() {
		return keyScale;
	}

	// get registered keypad type
	public int getKeypadType() {
		return keypadType;
	}

	// get pixel density
	public float getPixelScale() {
		return pixelScale;
	}

	private void initResourceIds() {
		// All five ids must be resolved before any character key is laid out, since
		// applyKeyBackground calls setKeyPressed or setKeyBackground with them.
		normalKeyBgRes = resources.getIdentifier(
				LogStrings.decode(""),
				LogStrings.decode(""), packageName);
		wideKeyBgRes = resources.getIdentifier(
				LogStrings.decode(""),
				LogStrings.decode(""), packageName);
		pressedKeyBgRes = resources.getIdentifier(
				LogStrings.decode(""),
				LogStrings.decode(""), packageName);
		normalSpaceBgRes = resources.getIdentifier(
				LogStrings.decode(""),
				LogStrings.decode(""), packageName);
		pressedSpaceBgRes = resources.getIdentifier(
				LogStrings.decode(""),
				LogStrings.decode(""), packageName);
	}
	
	// snap a width to the nearest registered key stop
	private int findSnapPosition(int position) {
		// Without stops, the width is returned unchanged.
		if(stopPositions == null) {
			return position;
		} else {
			// The loop stops before the last stop, so a width beyond the second-to-last stop is
			// returned as given.
			for (int i = 1; i < stopPositions.size(); ++i) {
				if (stopPositions.get(i) != null && stopPositions.get(i) >= position) {
					// The nearer of the two surrounding stops wins, and a tie goes to the lower
					// one. With stops 88 and 180, a width of 100 gives 88 and a width of 170 gives
					// 180; a width at or below the first stop gives the first stop.
					return (i != 1 && (stopPositions.get(i) - position) >= (position - stopPositions.get(i - 1))) ? stopPositions.get(i - 1) : stopPositions.get(i);
				}
			}
		}
		return position;
	}

	public static Bitmap roundBitmap(Bitmap bitmap, float radius) {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// A new ARGB_8888 bitmap of the same size is drawn, and the input bitmap is not changed.
		Bitmap roundPic = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundPic);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, w, h);
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was painted, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return roundPic;
	}

	private Rect applyKeyBackground(KeypadButton button, String bg,
			String pBgLabel) {
		// Blank keys use the same drawable for both states.
		if (bg.equals(blankLabel)) {
			pBgLabel = bg;
		}

		// If a name resolves to id 0, getDrawable throws, which lands in the catch below and
		// yields an empty rectangle, so the caller sizes the key 0x0.
		try {
			int normalResource = resources
					.getIdentifier(bg, LogStrings.decode(""), packageName);
			Drawable normalDrawable = resources.getDrawable(normalResource);

			if (normalDrawable == null) {
				return null;
			}

			// Special and blank keys get a StateListDrawable background; character keys get an
			// image, plus a background that setKeyPressed or setKeyBackground supplies.
			if (button.keyCode < 0 || bg.equals(blankLabel)) {

				StateListDrawable background = new StateListDrawable();

				int pressedResource = resources.getIdentifier(pBgLabel,
						LogStrings.decode(""), packageName);
				Drawable pressedDrawable = resources.getDrawable(pressedResource);

				background.addState(
						new int[] { -android.R.attr.state_pressed },
						normalDrawable);
				// In secure mode the clear key gets no pressed image, so its look does not change
				// when pressed.
				if (!(secureMode && button.keyCode == KEY_CLEAR)
						&& pressedDrawable != null) {
					background.addState(
							new int[] { android.R.attr.state_pressed },
							pressedDrawable);
				}

				button.setBackgroundDrawable(background);
			} else {
				// Mode 1 relies on a state-list background because onInterceptTouchEvent does no
				// highlighting in that mode.
				if (keypadMode == 1) {
					setKeyBackground(button);
				} else {
					setKeyPressed(button, false);
				}

				button.setImageDrawable(normalDrawable);
			}

			// Callers read right and bottom as the unscaled width and height.
			return new Rect(0, 0, normalDrawable.getIntrinsicWidth(),
					normalDrawable.getIntrinsicHeight());
		} catch (Exception e) {
			// Any failure is logged, and an empty rectangle is returned instead of being thrown.
			Logger2.log("", LogStrings.decode("")
					+ e.toString());
		}

		return new Rect(0, 0, 0, 0);
	}

	public static Drawable loadRoundedDrawable(Resources res, int icon) {
		// The 12-pixel radius is in bitmap pixels, and the source bitmap is recycled once its
		// rounded copy exists.
		Bitmap bitmap = BitmapFactory.decodeResource(res, icon);
		Bitmap roundBitmap = roundBitmap(bitmap, 12.0f);
		BitmapDrawable findDrawable = new BitmapDrawable(res, roundBitmap);
		bitmap.recycle();
		return findDrawable;
	}

	// determine bounding rectangle for a background drawable
	public Rect getDrawableBounds(String bg) {
		// Only the intrinsic size is read; a missing or failing drawable gives an empty rectangle,
		// with the exception swallowed.
		int d = resources.getIdentifier(bg, LogStrings.decode(""),
				this.getContext().getPackageName());

		Drawable dr = null;

		try {
			// load drawable
			dr = resources.getDrawable(d);

			if (dr == null) {
				return null;
			}

			// create Rect object with no-scale bounds
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.right = dr.getIntrinsicWidth();
			bounds.top = 0;
			bounds.bottom = dr.getIntrinsicHeight();

			return bounds;
		} catch (Exception e) {
		}

		return new Rect(0, 0, 0, 0);
	}

	/****************************************************************************
	 * indicates if the character is shown as a blank key on this keypad type
	 ****************************************************************************/
	private Boolean containsChar(char c) {
		// A null allowedChars blanks nothing.
		if (allowedChars == null) {
			return Boolean.FALSE;
		}
		// Only keypad type 9 blanks characters; every other type keeps every key.
		switch (keypadType) {
		case 9:
			if (allowedChars.contains(Character.toString(c))) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}

		default:
			return Boolean.FALSE;
		}
	}

	// maps a key character to its spoken label
	private String mapLabel(String label) {
		// Each matching character is replaced by its spoken form for the content description.
		if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		} else if (label.equals(LogStrings.decode(""))) {
			label = LogStrings.decode("");
		}

		// A character with no mapping is returned unchanged.
		return label;
	}

	private void setKeyBackground(KeypadButton b) {
		// Null keys and special keys are left alone; special keys get their backgrounds in
		// applyKeyBackground.
		if (b == null) {
			return;
		}

		if (b.keyCode < 0) {
			return;
		}

		int normalBg;
		// A StateListDrawable lets the view switch the pressed image itself. The numpad uses the
		// space backgrounds; other types use the wide background on type 9 or for codes of 10 and
		// above.
		if (this.keypadType == 4) {
			Drawable normal = resources.getDrawable(normalSpaceBgRes); 
			Drawable pressed = resources.getDrawable(pressedSpaceBgRes); 
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { -android.R.attr.state_pressed }, normal); 
			bg.addState(new int[] { android.R.attr.state_pressed }, pressed); 
			b.setBackgroundDrawable(bg);
		} else {
			if (this.keypadType == 9
					|| b.keyCode >= 10) {
				normalBg = wideKeyBgRes;
			} else {
				normalBg = normalKeyBgRes;
			}

			Drawable normal = resources.getDrawable(normalBg);
			Drawable pressed = resources.getDrawable(pressedKeyBgRes);
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { -android.R.attr.state_pressed }, normal); // normal
			bg.addState(new int[] { android.R.attr.state_pressed }, pressed); // pressed
			b.setBackgroundDrawable(bg);
		}
	}


	// build suitable key background image for state
	private void setKeyPressed(KeypadButton b, boolean pressed) {
		// Null keys and negative codes are ignored, so passing a cleared pressedKey or a special
		// key does nothing.
		if (b == null) {
			return;
		}

		if (b.keyCode < 0) {
			return;
		}

		int newBg;
		// A single resource is set for the requested state. The background choice for the normal
		// state matches setKeyBackground.
		if (pressed) {
			if (this.keypadType == 4) {
				newBg = pressedSpaceBgRes;
			} else {
				newBg = pressedKeyBgRes;
			}
		} else {
			if (this.keypadType == 4) {
				newBg = normalSpaceBgRes;
			} else {
				if (this.keypadType == 9
						|| b.keyCode >= 10) {
					newBg = wideKeyBgRes;
				} else {
					newBg = normalKeyBgRes;
				}
			}
		}

		b.setBackgroundResource(newBg);
	}

	// insert blank keys at random positions of the key buffer
	private void padWithRandomSpaces() {
		// maxCount is the target buffer length after keyCount blanks have been added; only the
		// loops below use it.
		int align = keyBuffer.length();
		int maxCount = align + keyCount;
		SecureRandom foo = null;

		try {
			// If the algorithm is unavailable, getInstance throws before any insert, so the buffer
			// stays without blanks apart from any type-9 tail.
			foo = SecureRandom.getInstance(LogStrings.decode(""));
			switch (this.keypadType) {
			case 5:
			case 6:
				int index1, index2, index3, index4, index5;
				// Types 5 and 6 always get exactly five blanks, whatever keyCount is, at offsets
				// 0-10, 11-21, 22-31, 22-32 and 33-40. Each offset counts earlier inserts, so a
				// draw of 3 for the second blank puts it at index 14.
				index1 = foo.nextInt(11);
				keyBuffer.insert(index1 + 0, ' ');
				index2 = foo.nextInt(11);
				keyBuffer.insert(index2 + 11, ' ');
				index3 = foo.nextInt(10);
				keyBuffer.insert(index3 + 22, ' ');
				index4 = foo.nextInt(11);
				keyBuffer.insert(index4 + 22, ' ');
				index5 = foo.nextInt(8);
				keyBuffer.insert(index5 + 33, ' ');
				break;

			case 7:
			case 8:
				// One blank goes in the first 11 positions, then more go at random positions from
				// 11 onward until keyCount blanks exist. With keyCount 0 only one blank is added,
				// and with keyCount 1 two are.
				int index6 = foo.nextInt(11);
				keyBuffer.insert(index6 + 0, ' ');
				// The range is fixed from the length before any insert, so the code set must hold
				// more than 11 codes, or nextInt throws.
				int xFooHar = align - 11;
				while (align < maxCount) { // as long as spaces not filled
					int index = 0;
					index = foo.nextInt(xFooHar);
					keyBuffer.insert(index + 11, ' ');

					int keyCount2 = keyBuffer.length(); // get new count
					if (align < keyCount2) {
						align = keyCount2;
					}
				}
				break;

			default:
				// keyCount blanks go at random indexes below the current length, so a blank never
				// lands at the very end. For example, 10 codes with keyCount 4 give a length of
				// 14. An empty buffer with keyCount above 0 makes nextInt throw.
				while (align < maxCount) {
					int index = 0;
					index = foo.nextInt(align);
					keyBuffer.insert(index, ' ');

					int keyCount2 = keyBuffer.length();

					if (align < keyCount2) {
						align = keyCount2;
					}
				}
				break;
			}
		} catch (NoSuchAlgorithmException e) {
			Logger2.error(LogStrings.decode(""),
					e.getStackTrace().toString());
		}
		// Type 9 gets a fixed tail after the blanks are placed, so the tail always stays at the
		// end.
		if (this.keypadType == 9) {
			keyBuffer.append(LogStrings.decode(""));
		}
	}

	private void copySpaces(StringBuffer src, StringBuffer dest) {
		// Inserting in ascending order reproduces src's blank indexes exactly. Blanks at 1 and 3
		// in src turn "xyz" into "x yz" and then "x y z".
		int l = src.length();
		for (int i = 0; i < l; i++) {
			if (src.charAt(i) == ' ') {
				dest.insert(i, ' ');
			}
		}
	}
	
	public int computeLayout() {
		
		// The device metrics supply the screen size and scaled density used for every size below.
		deviceMetrics = new DeviceProperty();
		deviceMetrics.logProperties(context);
		deviceMetrics.getResolutionName();

		this.screenHeight = deviceMetrics.getHeight();
		this.screenWidth = deviceMetrics.getWidth();
		this.screenDensity = deviceMetrics.getDensityDpi();
		this.densityRatio = deviceMetrics.getScaledDensity();
		// keyScale is the screen width over 480 in portrait or 800 in landscape, forced to 1 when
		// resolutionCode is above 6.
		this.keyScale = this.screenWidth
				/ ((deviceMetrics.isPortrait()) ? BASE_WIDTH : BASE_HEIGHT);

		if (deviceMetrics.resolutionCode > 6) {
			this.keyScale = 1.0f;
		}	

		int columnCount = 11;
		if (this.keypadType == 4) {
			columnCount = 4;
		}

		float gap = 4;
		this.keyGap = (int) (densityRatio * gap / 1.5f);
		this.keyMarginStart = 4;
		// A zero or over-wide keypadWidth becomes the screen width.
		if ((this.keypadWidth == 0) || (this.keypadWidth > screenWidth)) {
			this.keypadWidth = screenWidth;
		}
		this.keyGap = 4;

		String bg;
		if (this.keypadType == 4) {
			bg = QuaviFenUtils.appendTransformed("",
					new StringBuilder().insert(0, sectionLabels[SECTION_NUMPAD]));
		} else {
			bg = QuaviFenUtils.appendTransformed("",
					new StringBuilder().insert(0, sectionLabels[SECTION_DIGIT]));
		}

		// The key drawable's intrinsic width is the unit that pixelScale scales to fit the row.
		int keyButton = resources.getIdentifier(bg,
				LogStrings.decode(""), packageName);

		int drWidth = resources.getDrawable(keyButton).getIntrinsicWidth();

		float sideWidth = densityRatio * 10.0f;
		// The space left after two side margins of 10 times the scaled density and two
		// keyMarginStart insets is divided by the natural row width. For example, a width of 1080
		// at density 3 leaves 1012, and 11 keys 80 wide with ten gaps of 4 make 920, giving 1.1.
		this.pixelScale = (keypadWidth - sideWidth * 2.0f - keyMarginStart * 2)
				/ ((columnCount - 1) * keyGap + drWidth * columnCount);

		// All gaps and margins take the scaled gap, so 4 at scale 1.1 rounds to 4.
		this.keyGap = Math.round(gap * this.pixelScale);
		this.keyMarginTop = this.keyGap;
		this.keyMarginEnd = this.keyGap;
		this.numpadGap = this.keyGap;
		int snapWidth = Math.round(drWidth * pixelScale);

		// right edges of the key columns used to snap key widths
		stopPositions = new HashMap<Integer, Integer>();
		// Column i+1's stop is i gaps plus i+1 key widths. With a gap of 4 and keys 88 wide, the
		// stops are 88, 180, 272 and so on.
		for(int i = 0; i < columnCount; i++) {
			stopPositions.put(i+1, Math.round(keyGap * i + snapWidth * (i + 1)));
		}
		// Callers receive the screen width, while the computed sizes stay in the fields.
		return screenWidth;
	}

	private void applyMargins(LinearLayout.LayoutParams lp, LinearLayout.LayoutParams lp2, int k, int r) {
		// Both parameter sets get the same top margin; the first letter row's character keys also
		// get bottomPadding above them.
		lp2.topMargin = this.keyMarginTop + rowPadding;
		lp2.bottomMargin = 0;
		lp.topMargin = this.keyMarginTop + rowPadding;
		lp.bottomMargin = 0;

		if (r == 0) {
			lp2.topMargin += bottomPadding;
		}

		// In row 3 of non-numpad types, column 0 holds the start special key first, so the
		// character key beside it gets only keyGap rather than the full inset.
		if (k == 0) {
			lp.leftMargin = this.keyMarginStart;
			lp.rightMargin = 0;

			if (r == 3 && keypadType != 4) {
				lp2.leftMargin = keyGap;
			} else {
				lp2.leftMargin = this.keyMarginStart;
			}
			lp2.rightMargin = 0;
		} else {
			lp2.leftMargin = (this.keypadType == 4) ? this.numpadGap
					: this.keyGap;
			lp2.rightMargin = 0;
			lp.leftMargin = this.keyMarginEnd;
			lp.rightMargin = 0;
		}

		// The last letter row's bottom margin carries extraRowPadding, but only when the screen
		// size is known.
		if (r == 3) { 
			SharedHelpers.logAppended(new StringBuilder().insert(0, LogStrings.decode("")).append(screenWidth).append(LogStrings.decode("")).append(screenHeight).append(LogStrings.decode("")), extraRowPadding, "");
			if (screenHeight == 0 || screenWidth == 0) {
				return;
			}
			// Padding is applied only from 1 upward and is capped at 50, and the cap is also
			// written back to the field, so 80 becomes 50.
			if (this.extraRowPadding >= 1) {
				if (this.extraRowPadding >= 50) {
					this.extraRowPadding = 50;
					SharedHelpers.logAppended(new StringBuilder().insert(0, LogStrings.decode("")), (this.extraRowPadding), "");
					lp.bottomMargin = (this.extraRowPadding);
					lp2.bottomMargin = (this.extraRowPadding);
				} else {
					SharedHelpers.logAppended(new StringBuilder().insert(0, LogStrings.decode("")), (this.extraRowPadding), "");
					lp.bottomMargin = (this.extraRowPadding);
					lp2.bottomMargin = (this.extraRowPadding);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		KeypadButton b;

		// Clicks are dropped without a listener or from views that are not KeypadButton; otherwise
		// the highlight is cleared before the key is reported.
		if (this.keyListener != null) {
			if (v instanceof KeypadButton) {
				b = (KeypadButton) v;
				setKeyPressed(b, false);
				pressedKey = null;
				activeKeyIndex = 0;
				pressedKeyIndex = 0;
				keyListener.onKey(b);
			}
		}
	}

	public boolean isReady() {
		// False means buildKeypad stopped on the keypadState check and no keys exist.
		return ready;
	}

}
