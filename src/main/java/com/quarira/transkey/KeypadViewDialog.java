/*
 * A custom keypad view that builds its keys from a key buffer, lays them out on a scaled grid, and
 * reports key presses to a listener. Each constructor stores its options and then calls
 * initKeyboard, which fills keyBuffer with the keypad type's codes and inserts blank slots, either
 * at random or at the positions of a given buffer. It then inflates the base layout and runs
 * computeLayout before buildKeys, because buildKeys reads the scale, the gaps and the column edges
 * that computeLayout sets. buildKeys gives each character key a drawable, a scaled size and a hit
 * rectangle in buttonsByCode. onInterceptTouchEvent uses those rectangles to highlight the key
 * under the finger and to report keys reached by sliding, while plain taps reach the listener
 * through onClick.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.SharedHelpers;

import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.strings.LogStrings;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom keypad view that inflates a layout, attaches key drawables to buttons, lays out rows of
 * keys according to the keypad type, handles touch and routes key events to a listener.
 */
public class KeypadViewDialog extends RelativeLayout implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Function keys use negative codes, while character keys take their non-negative position
	 * among the character keys, so keyCode >= 0 is the test that background and touch code use to
	 * tell character keys apart.
	 */
	public static final int KEY_SHIFT = -8;
	public static final int KEY_ENTER = -10;
	public static final int KEY_BACKSPACE = -2;
	private static final String EMPTY_PREFIX = "";
	public static final int KEY_CLEAR = -1;
	public static final int KEY_SPACE = -5;
	public static final int KEY_CANCEL = -3;
	private static final String EMPTY_SUFFIX = "";
	public static final int KEY_SPECIAL = -7;
	public static final int KEY_TOGGLE = -6;
	public static final int KEY_OK = -4;
	public static final int KEY_BLANK = -9;

	/**
	 * Resource names of the row layouts: indices 0 to 3 are the character rows and index 4 is the
	 * bottom row of function keys; each name is resolved with getIdentifier inside the inflated
	 * base layout.
	 */
	public static final String[] ROW_LAYOUT_IDS = { LogStrings.decode(""), LabelDecoder.decode(""),
			LogStrings.decode(""), LabelDecoder.decode(""), LogStrings.decode("") };

	/* Key codes of each keypad type (types 4 to 9) */
	private static int[] ROW1_CODES = {};
	/**
	 * initKeyboard appends each of these arrays to keyBuffer one char at a time, and buildKeys
	 * uses the length of the array as the maximum number of character keys; ROW1 serves type 4,
	 * ROW2 type 5, and so on up to ROW6 for type 9.
	 */
	private static int[] ROW2_CODES = {};
	private static int[] ROW3_CODES = {};
	private static int[] ROW4_CODES = {};
	private static int[] ROW5_CODES = {};
	private static int[] ROW6_CODES = {};

	/**
	 * The drawable for blank keys: type 4 uses SPECIAL_IMAGE_NAME and the other types use
	 * DEFAULT_IMAGE_NAME; applyKeyImage uses DEFAULT_IMAGE_NAME for both the normal and the
	 * pressed state.
	 */
	public static String SPECIAL_IMAGE_NAME = "";
	public static String DEFAULT_IMAGE_NAME = "";

	/**
	 * Indices into PREFIXES; a key's drawable name is the prefix at one of these indices plus a
	 * number or suffix.
	 */
	public static int PREFIX_LOWER_INDEX = 0;
	public static int PREFIX_UPPER_INDEX = 1;
	public static int PREFIX_DIGIT_INDEX = 2;
	public static int PREFIX_SYMBOL_INDEX = 3;
	public static int PREFIX_ALT_DIGIT_INDEX = 4;
	public static int PREFIX_SPECIAL_INDEX = 5;
	public static int PREFIX_ALT_SPECIAL_INDEX = 6;
	/**
	 * Prefixes used to build the drawable name of a key
	 */
	public static String[] PREFIXES =
			{ LabelDecoder.decode(""), LogStrings.decode(""), LabelDecoder.decode(""), LogStrings.decode(""),
					LabelDecoder.decode(""), LogStrings.decode(""), LabelDecoder.decode("") };

	/**
	 * Holds the lengths of ROW2 to ROW6 only, so index 0 here belongs to type 5.
	 */
	public static int[] ROW_LENGTHS =
			{ ROW2_CODES.length, ROW3_CODES.length, ROW4_CODES.length, ROW5_CODES.length, ROW6_CODES.length };

	/**
	 * Bottom row layout: drawable suffix and key code of each key
	 */
	public static final int[][] KEY_LAYOUT_DEFAULT = {};
	/**
	 * Bottom row layout of the numeric keypad
	 */
	public static final int[][] KEY_LAYOUT_NUMERIC = {};
	/**
	 * Bottom row layout of keypad type 4
	 */
	public static final int[][] KEY_LAYOUT_ALT = {};

	/**
	 * Receives onKey for each key; onClick skips the call when no listener has been set.
	 */
	public IKeypadActionListener keyActionListener;
	public Resources resources;
	/**
	 * Background resource ids that loadDrawableIds resolves when buildKeys starts; they stay 0
	 * until then, so nothing may set a background before buildKeys runs.
	 */
	private int ID_KEY_PRESSED_ALT;
	public DeviceProperty deviceInfo;
	/**
	 * Set when the finger moves onto a different key (or onto no key) than the one it went down
	 * on; ACTION_UP reads it to decide whether the tap is left to onClick.
	 */
	public boolean touchMoved;
	private int ID_KEY_BG;
	private int ID_KEY_PRESSED;
	private int ID_KEY_BG_ALT;

	/* right edge of each column */
	public Map<Integer, Integer> columnCenters;

	/**
	 * The key under the finger at ACTION_DOWN, or null if the press started outside every hit
	 * rectangle.
	 */
	public KeypadButton downButton;
	public Context context;
	private int ID_KEY_BG_SPECIAL;
	/**
	 * Keypad types 4 to 9 choose the code array. Type 4 uses four columns and its own drawables,
	 * and type 9 is the only type where allowedChars can disable keys.
	 */
	public int keypadType;
	public View contentView;
	public String packageName;
	/**
	 * The type's key codes with ' ' marking blank slots; buildKeys reads it from left to right
	 * across all rows, so the position of each blank decides where a blank key appears.
	 */
	public StringBuffer keyBuffer;
	public LayoutInflater inflater;

	/**
	 * Stores keys for quick lookup.
	 */
	public Map<Integer, Object> buttonsByCode = new HashMap<Integer, Object>();

	/**
	 * Scaled width of a key button in pixels
	 */
	public int keyWidth = 0;

	/**
	 * Scaled height of a key button in pixels
	 */
	public int keyHeight = 0;

	/**
	 * Scaled width of the first key of the last row
	 */
	public int spaceWidth = 0;

	public int touchX = 0;
	public int touchY = 0;
	/**
	 * Index of the key that is highlighted now, compared with button.index; 0 means no key is
	 * highlighted.
	 */
	public int activeSlot = 0;
	public int savedActiveSlot = 0;

	/**
	 * Turned false when buildKeys stops early, in which case the view has no keys.
	 */
	private boolean ready = true;

	/**
	 * Characters whose keys are drawn blank and made inert; this only applies to type 9.
	 */
	private String allowedChars = "";

	/**
	 * Number of disabled keys, bucketed by key index ranges: 0-8, 9-18, 19-27 and 28-31.
	 */
	private int[] rowCounts = new int[4];

	/**
	 * Number of blanks that shuffleBuffer inserts for most types; initKeyboard sets it from
	 * arrayLength.
	 */
	public int padLength = 4;
	/**
	 * Display width in pixels
	 */
	public int screenWidth = 0;

	/**
	 * Display height in pixels
	 */
	public int screenHeight = 0;

	public float densityDpi = 0;

	public float density = 1.0f;

	/**
	 * Calculated scaling value based on target width and drawable dimensions
	 */
	public float scale = 0;

	/**
	 * Screen width divided by 480 in portrait or by 800 in landscape; for example, 1080 px in
	 * portrait gives 2.25.
	 */
	private float widthRatio = 0;

	/**
	 * Width of one full row: the outer margins plus all keys and the gaps between them, in scaled
	 * pixels.
	 */
	private float totalWidth = 0;

	/** layout fields **/
	public int marginA = 0;
	/**
	 * Equal to the scaled key gap once computeLayout has run; it is used as the vertical spacing
	 * between rows.
	 */
	public int marginTop = 0;
	public int marginLeft = 0;
	/**
	 * keyGap, keyGapAlt and keyGapEnd all receive the same value in computeLayout. keyGapAlt is
	 * read for type 4 and keyGapEnd for special keys.
	 */
	public int keyGap = 0;
	public int keyGapAlt = 0;
	public int keyGapEnd = 0;
	public int keyCount = 0;
	public boolean randomized = false;
	/**
	 * Bottom margin of row 3; applyMargins caps it at 50 and writes the capped value back to this
	 * field.
	 */
	public int extraBottom = 0;

	/**
	 * Added to the top margin of every key and to the hit rectangle top of every row after the
	 * first, once per row.
	 */
	private int gapTop = 0;
	/**
	 * Extra top margin for row 0 character keys; it also shifts every hit rectangle down.
	 */
	private int offsetY = 0;

	/**
	 * When set, the content description of each character key comes from resolveLabel, and the OK
	 * key gets its own description.
	 */
	private boolean useSpecialLabels = false;
	private boolean featureEnabled = false;

	/**
	 * When set, the backspace key gets no drawable for the pressed state.
	 */
	public boolean noBackspaceSpecial = false;

	/**
	 * A value of 0, or any value wider than the screen, is replaced by the screen width in
	 * computeLayout.
	 */
	public int targetWidth = 0;
	/**
	 * If mute is set then no click sounds are played for the keys.
	 */
	public boolean muteSound = false;

	/**
	 * Mode 1 shows the pressed look through StateListDrawable backgrounds and leaves touch
	 * interception to the parent class; other modes highlight keys by hand.
	 */
	public int mode = 0;

	public boolean shuffled = false;

	/**
	 * Values 1 to 7 choose a suffix for certain bottom-row drawable names; any other value leaves
	 * the names as they are.
	 */
	public int separatorMode = 0;

	/**
	 * When set, the bottom row is built from a LinkedHashMap at run time instead of the constant
	 * layout arrays.
	 */
	private boolean dynamicLayout = false;

	/* Physical layout constants */
	private final int maxKeysPerRow = 11;
	/**
	 * Number of columns for type 4, in place of maxKeysPerRow.
	 */
	private final int rowSpanA = 4;
	private final int rowSpanB = 4;
	private final int rowSpanC = 4;
	private final int rowLimit = 10;
	/**
	 * Reference screen size used for widthRatio: width in portrait, height in landscape.
	 */
	private final float referenceWidth = 480;
	private final float referenceHeight = 800;

	/**
	 * The key that is highlighted by hand right now; it is cleared on click and on release.
	 */
	private KeypadButton pressedButton = null;

	//--------------------------------
	//
	//
	// Constructor methods
	//
	//
	//-------------------------------- 
	public KeypadViewDialog(Context context, int keyType, int arrayLength, int keyCount, boolean randomize,
			int extraBottom, int gapTop, int offsetY, boolean noBackspaceSpecial, int targetWidth, boolean muteFlag,
			int mode, boolean useSpecialLabels, boolean featureEnabled, boolean shuffled, int separatorMode,
			boolean dynamicLayout)
	{
		// The fields are assigned before initKeyboard because computeLayout, buildKeys and
		// applyMargins read them during construction.
		super(context);
		this.extraBottom = extraBottom;
		this.noBackspaceSpecial = noBackspaceSpecial;
		this.gapTop = gapTop;
		this.offsetY = offsetY;
		this.useSpecialLabels = useSpecialLabels;
		this.featureEnabled = featureEnabled;
		this.separatorMode = separatorMode;
		this.shuffled = shuffled;
		this.targetWidth = targetWidth;
		this.dynamicLayout = dynamicLayout;

		// A null buffer makes initKeyboard place the blanks at random through shuffleBuffer.
		initKeyboard(keyType, arrayLength, null, keyCount, randomize, muteFlag, mode);
	}

	public KeypadViewDialog(Context context, int keyType, int arrayLength, int keyCount, boolean randomize,
			int targetWidth, boolean muteFlag, int mode, int gapTop, int offsetY, boolean useSpecialLabels,
			boolean featureEnabled, int separatorMode)
	{
		// extraBottom, noBackspaceSpecial, shuffled and dynamicLayout keep their default values
		// with this constructor.
		super(context);
		this.targetWidth = targetWidth;
		this.gapTop = gapTop;
		this.offsetY = offsetY;
		this.offsetY = offsetY;
		this.useSpecialLabels = useSpecialLabels;
		this.featureEnabled = featureEnabled;
		this.separatorMode = separatorMode;

		initKeyboard(keyType, arrayLength, null, keyCount, randomize, muteFlag, mode);
	}

	/**
	 * Passing a buffer copies its blank positions into the new keypad, so the blank layout repeats
	 * that of the buffer instead of being drawn at random.
	 */
	public KeypadViewDialog(Context context, int keyType, int arrayLength, StringBuffer buffer, int keyCount,
			boolean randomize, int extraBottom, int gapTop, boolean noBackspaceSpecial, int targetWidth,
			boolean muteFlag, int mode, boolean dynamicLayout)
	{
		super(context);
		this.extraBottom = extraBottom;
		this.noBackspaceSpecial = noBackspaceSpecial;
		this.gapTop = gapTop;
		this.targetWidth = targetWidth;
		this.dynamicLayout = dynamicLayout;
		initKeyboard(keyType, arrayLength, buffer, keyCount, randomize, muteFlag, mode);
	}

	public KeypadViewDialog(Context context, int keyType, int arrayLength, StringBuffer buffer, int keyCount,
			boolean randomize, int targetWidth, boolean muteFlag, int mode, boolean dynamicLayout)
	{
		// Only the width and dynamicLayout are set here; all gaps, offsets and label options keep
		// their defaults.
		super(context);
		this.targetWidth = targetWidth;
		this.dynamicLayout = dynamicLayout;
		initKeyboard(keyType, arrayLength, buffer, keyCount, randomize, muteFlag, mode);
	}

	//--------------------------------
	// end Constructor methods

	private void loadDrawableIds()
	{
		// getIdentifier returns 0 when a name is not found, so a missing resource leaves its id at
		// 0.
		ID_KEY_BG = resources.getIdentifier(LabelDecoder.decode(""), LogStrings.decode(""), packageName);
		ID_KEY_BG_SPECIAL = resources.getIdentifier(LabelDecoder.decode(""), LogStrings.decode(""), packageName);
		ID_KEY_PRESSED = resources.getIdentifier(LabelDecoder.decode(""), LogStrings.decode(""), packageName);
		ID_KEY_BG_ALT = resources.getIdentifier(LabelDecoder.decode(""), LogStrings.decode(""), packageName);
		ID_KEY_PRESSED_ALT = resources.getIdentifier(LabelDecoder.decode(""), LogStrings.decode(""), packageName);
	}

	/**
	 * Snaps a width to the nearest column edge.
	 * 
	 * @return the snapped value
	 */
	private int snapToColumn(int x)
	{
		// columnCenters maps column k to the right edge of that column. The method returns the
		// first edge at or above x, or the lower neighbour edge if that one is closer. For
		// example, with edges 87, 180, 273: x=190 returns 180, and x=250 returns 273. Edges from 1
		// to size-1 are checked; if x is beyond them, or columnCenters is null, x is returned
		// unchanged.
		if (columnCenters == null) return x;
		for (int i = 1; i < columnCenters.size(); i++)
		{
			if (columnCenters.get(i) != null && columnCenters.get(i) >= x)
			{
				if (i != 1)
				{
					if ((columnCenters.get(i) - x) < (x - columnCenters.get(i - 1)))
					{
						return columnCenters.get(i);
					}
					return columnCenters.get(i - 1);
				}
				return columnCenters.get(i);
			}
		}
		return x;
	}

	/**
	 * Returns bitmap with rounded corners of the given radius.
	 */
	public static Bitmap roundBitmap(Bitmap bitmap, float roundPx)
	{
		// A new ARGB bitmap of the same size receives the result, so the source bitmap is left as
		// it is.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap roundCornerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundCornerBitmap);

		Paint mPaint = new Paint();
		Rect mRect = new Rect(0, 0, w, h);
		RectF mRectF = new RectF(mRect);

		mPaint.setAntiAlias(true);

		// Clearing to transparent makes everything outside the rounded rectangle stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		mPaint.setColor(0xff424242);
		canvas.drawRoundRect(mRectF, roundPx, roundPx, mPaint);
		// With SRC_IN, source pixels are drawn only where the rounded mask is opaque, so the
		// bitmap is clipped to the rounded shape; the grey colour of the mask never shows.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, mRect, mRect, mPaint);

		return roundCornerBitmap;
	}

	/**
	 * Character keys (code >= 0 that do not use the default image) get a background from the
	 * resource ids and their drawable as the foreground image. All other keys get a
	 * StateListDrawable background: drawableName1 when not pressed and drawableName2 when pressed.
	 * The method returns the intrinsic size of drawableName1. If loading fails, it logs the error
	 * and returns an empty Rect, which gives a key of zero size once callers multiply it by scale.
	 */
	private Rect applyKeyImage(final KeypadButton keyButton, String drawableName1, String drawableName2)
	{
		// A blank or disabled key shows the same image whether pressed or not.
		if (drawableName1.equals(DEFAULT_IMAGE_NAME))
		{
			drawableName2 = drawableName1;
		}

		try
		{
			int resId1 = resources.getIdentifier(drawableName1, LabelDecoder.decode(""), packageName);

			final Drawable drawable1 = resources.getDrawable(resId1);
			if (drawable1 == null) return null;
			// Disabled keys reach this point with keyCode already set to KEY_BLANK, so they take
			// the StateListDrawable branch.
			if (keyButton.keyCode >= 0 && !drawableName1.equals(DEFAULT_IMAGE_NAME))
			{
				if (mode == 1)
				{
					setPressedBackground(keyButton);
				}
				else
				{
					setButtonBackground(keyButton, false);
				}
				keyButton.setImageDrawable(drawable1);
			}
			else
			{
				StateListDrawable drawables = new StateListDrawable();
				int resId2 = resources.getIdentifier(drawableName2, LogStrings.decode(""), packageName);
				final Drawable drawable2 = resources.getDrawable(resId2);
				drawables.addState(new int[]
					{ -android.R.attr.state_pressed }, drawable1);
				// The pressed state is added only if its drawable loaded, and it is left out for
				// backspace when noBackspaceSpecial is set.
				if (!(noBackspaceSpecial && keyButton.keyCode == KEY_BACKSPACE) && drawable2 != null)
				{
					drawables.addState(new int[]
						{ android.R.attr.state_pressed }, drawable2);
				}
				keyButton.setBackgroundDrawable(drawables);
			}

			return new Rect(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
		}
		catch (Exception e)
		{
			Logger2.error("", new StringBuilder().insert(0, LabelDecoder.decode("")).append(e.toString()).toString());
			return new Rect(0, 0, 0, 0);
		}
	}

	/**
	 * Loads a drawable resource with rounded corners.
	 */
	public static Drawable loadRoundedDrawable(final Resources res, int resId1)
	{
		// The corner radius is fixed at 12 px. The decoded source can be recycled because
		// roundBitmap draws it into a separate bitmap.
		Bitmap bitmap1 = BitmapFactory.decodeResource(res, resId1);
		Bitmap rounded = roundBitmap(bitmap1, 12.0f);
		BitmapDrawable drawable = new BitmapDrawable(res, rounded);
		bitmap1.recycle();
		return drawable;
	}

	/**
	 * Returns TRUE only for type 9 when ch is in allowedChars; a TRUE result makes buildKeys draw
	 * the key blank and give it KEY_BLANK as its code.
	 */
	private Boolean containsAllowed(char ch)
	{
		String allowed = this.allowedChars;
		if (allowed == null) return Boolean.FALSE;
		if (keypadType != 9) return Boolean.FALSE;
		if (allowed.contains(Character.toString(ch)))
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	private String resolveLabel(String sk)
	{
		// Looks the key character up in a fixed table of accessibility labels and returns the
		// label of the first match; a character with no match is returned as it is.
		if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else if (sk.equals(LabelDecoder.decode("")))
			return LogStrings.decode("");
		else
			return sk;
	}

	/* Inserts blank keys at random positions of the key buffer */
	private void shuffleBuffer()
	{
		// maxLength is the buffer length once padLength blanks are added. The general branch
		// inserts blanks at random positions in [0, current length), so a blank is never appended
		// after the last key; it needs a non-empty buffer, because nextInt(0) throws.
		int length = keyBuffer.length();
		int maxLength = padLength + length;
		try
		{
			SecureRandom srnd = SecureRandom.getInstance(LabelDecoder.decode(""));
			int type = keypadType;
			if (type != 5 && type != 6)
			{
				if (type != 7 && type != 8)
				{
					while (length < maxLength)
					{
						int insertPosition = srnd.nextInt(length);
						keyBuffer.insert(insertPosition, ' ');
						int newLength = keyBuffer.length();
						if (length < newLength)
						{
							length = newLength;
						}
					}
				}
				else
				{
					// one blank within the first row, the others behind it
					int insertPosition = srnd.nextInt(11);
					keyBuffer.insert(insertPosition + 0, ' ');
					int rest = length - 11;
					while (length < maxLength)
					{
						insertPosition = srnd.nextInt(rest);
						keyBuffer.insert(insertPosition + 11, ' ');
						int newLength = keyBuffer.length();
						if (length < newLength)
						{
							length = newLength;
						}
					}
				}
			}
			else
			{
				// Types 5 and 6 always get exactly five blanks, whatever padLength is. Each offset
				// moves past the blanks already inserted: one in 0-10, one in 11-21, two from 22
				// onward, and one in 33-40.
				int insertPosition = srnd.nextInt(11);
				keyBuffer.insert(insertPosition + 0, ' ');
				insertPosition = srnd.nextInt(11);
				keyBuffer.insert(insertPosition + 11, ' ');
				insertPosition = srnd.nextInt(10);
				keyBuffer.insert(insertPosition + 22, ' ');
				insertPosition = srnd.nextInt(11);
				keyBuffer.insert(insertPosition + 22, ' ');
				insertPosition = srnd.nextInt(8);
				keyBuffer.insert(insertPosition + 33, ' ');
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			// If the algorithm is not available, no blanks are inserted and the buffer keeps only
			// the key codes.
			Logger2.trace(LogStrings.decode(""), e.getStackTrace().toString());
		}
		// Type 9 gets a fixed sequence appended after the blanks, so buildKeys reads it as the
		// last entries of the buffer.
		if (keypadType == 9) keyBuffer.append(LabelDecoder.decode(""));
	}

	/* Common constructor code */
	private void initKeyboard(int keyType, int arrayLength, StringBuffer buffer, int keyCount,
			boolean randomize, boolean feature, int keypadMode)
	{
		// The required order is: load the codes, place the blanks, inflate the layout, then
		// computeLayout, buildKeys, and finally attach the touch listener. Each step reads state
		// set by the one before it.
		this.keypadType = keyType;
		this.padLength = arrayLength;
		this.keyBuffer = new StringBuffer(50);
		this.keyCount = keyCount;
		this.randomized = randomize;
		this.muteSound = feature;
		this.mode = keypadMode;

		// Load the key codes of this keypad type into the key buffer
		switch (keyType)
		{
			// A type outside 4-9 leaves the buffer empty before blanks are added.
			case 4:
				for (int i = 0; i < ROW1_CODES.length; i++)
				{
					this.keyBuffer.append((char) ROW1_CODES[i]);
				}
				break;
			case 5:
				for (int i = 0; i < ROW2_CODES.length; i++)
				{
					this.keyBuffer.append((char) ROW2_CODES[i]);
				}
				break;
			case 6:
				for (int i = 0; i < ROW3_CODES.length; i++)
				{
					this.keyBuffer.append((char) ROW3_CODES[i]);
				}
				break;
			case 7:
				for (int i = 0; i < ROW4_CODES.length; i++)
				{
					this.keyBuffer.append((char) ROW4_CODES[i]);
				}
				break;
			case 8:
				for (int i = 0; i < ROW5_CODES.length; i++)
				{
					this.keyBuffer.append((char) ROW5_CODES[i]);
				}
				break;
			case 9:
				for (int i = 0; i < ROW6_CODES.length; i++)
				{
					this.keyBuffer.append((char) ROW6_CODES[i]);
				}
				break;
			default:
				break;
		}

		this.context = getContext();
		this.resources = this.getResources();
		this.packageName = context.getPackageName();
		if (buffer == null)
		{
			this.shuffleBuffer();
		}
		else
		{
			// Used instead of shuffling when the caller passes a buffer, so this keypad has its
			// blanks in the same slots.
			copySpaces(buffer, keyBuffer);
		}

		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The inflated base layout holds the row layouts that buildKeys finds with findViewById,
		// so it is added before buildKeys runs.
		int baseLayoutId = resources.getIdentifier(LabelDecoder.decode(""), LogStrings.decode(""), packageName);
		this.inflater = (LayoutInflater) context.getSystemService(LabelDecoder.decode(""));
		this.contentView = this.inflater.inflate(baseLayoutId, null);
		this.addView(this.contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		computeLayout();
		buildKeys();
		setOnTouchListener(this);
	}

	//--------------------------------
	//
	//
	// Layout methods
	//
	//
	//-------------------------------- 
	public float getScale()
	{
		return this.scale;
	}

	/**
	 * Computes and sets fields used in layout operations.
	 * 
	 * @return int screen width used in computing layout dimension values
	 */
	public int computeLayout()
	{
		// Example with targetWidth 1080, density 3, key drawable width 60 and 11 columns: the
		// usable width is 1080-60-8=1012. scale = 1012/(4*10+60*11) = about 1.446, so the gap
		// rounds to 6 and the key width to 87. The column edges are 87, 180, 273 and so on, and
		// totalWidth is 8+60+957=1025.
		this.deviceInfo = new DeviceProperty();
		this.deviceInfo.logProperties(context);

		this.screenHeight = deviceInfo.getHeight();
		this.screenWidth = deviceInfo.getWidth();
		this.densityDpi = deviceInfo.getDensityDpi();
		this.density = deviceInfo.getScaledDensity();
		this.widthRatio = this.screenWidth / (deviceInfo.isPortrait() ? referenceWidth : referenceHeight);
		int resolutionCode = this.deviceInfo.resolutionCode;
		int rowSpan = maxKeysPerRow;
		if (keypadType == 4)
		{
			rowSpan = rowSpanA;
		}
		float baseSpacing = 4;

		this.keyGap = (int) (density * baseSpacing / 1.5f);
		this.marginLeft = 4;

		// The scale is fitted to this width, not to the screen, so a narrower target gives smaller
		// keys.
		this.targetWidth = (targetWidth == 0 || targetWidth > screenWidth) ? screenWidth : targetWidth;

		this.keyGap = 4;

		String digitPrefix = keypadType == 4 ? PREFIXES[PREFIX_ALT_DIGIT_INDEX] : PREFIXES[PREFIX_DIGIT_INDEX];
		// The intrinsic width of one digit-key drawable serves as the reference size for all
		// columns.
		int keyW = resources.getDrawable(this.resources.getIdentifier(
				QuaviFenUtils.appendTransformed("", new StringBuilder().insert(0, digitPrefix)),
				LabelDecoder.decode(""), packageName)).getIntrinsicWidth();
		int baseEdgeMargin = 10;
		float edgeMarginPx = baseEdgeMargin * density;
		float maxScaleWidth = this.targetWidth - 2 * edgeMarginPx - 2 * this.marginLeft;
		// At this point keyGap is still the unscaled 4, so gaps and keys are scaled by the same
		// factor.
		this.scale = maxScaleWidth / (keyGap * (rowSpan - 1) + keyW * rowSpan);
		this.keyGap = Math.round(baseSpacing * this.scale);
		this.marginTop = this.keyGap;
		this.keyGapEnd = this.keyGap;
		this.keyGapAlt = this.keyGap;
		int keyWidthOrig = Math.round(keyW * this.scale);
		this.columnCenters = new HashMap<Integer, Integer>();
		for (int i = 0; i < rowSpan; i++)
		{
			// The edge of column k is k key widths plus k-1 gaps from the start of the row, not
			// counting marginLeft.
			this.columnCenters.put(i + 1, Math.round(keyGap * i + keyWidthOrig * (i + 1)));
		}
		totalWidth = 2 * this.marginLeft + (keyGap * (rowSpan - 1) + keyWidthOrig * rowSpan);

		// Returns the screen width, even when the layout was fitted to a smaller targetWidth.
		return this.screenWidth;
	}

	public void buildKeys()
	{
		// Keys are built only when KeypadConstants.status is 2; any other status shows a toast,
		// marks the view not ready and leaves every row empty.
		int status = KeypadConstants.status;
		if (status != 2)
		{
			Toast.makeText(context, LabelDecoder.decode(""), Toast.LENGTH_LONG).show();
			this.ready = false;
			return;
		}

		this.allowedChars = TransKeyDialog.dummyString;

		int[][] bottomKeys;
		if (dynamicLayout)
		{
			// Each bottom-row entry pairs a drawable suffix with a key code; the map is built in
			// LinkedHashMap insertion order before being turned into the pair array.
			LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
			map.put(1, KEY_TOGGLE);
			map.put(0, KEY_SHIFT);
			map.put(2, KEY_BACKSPACE);
			map.put(SharedHelpers.putAndReturn(KEY_ENTER, map, SharedHelpers.putAndReturn(KEY_OK, map, SharedHelpers.putAndReturn(KEY_CLEAR, map, 3, 4), 9), 5), KEY_SPACE);
			bottomKeys = Utils.convertMapToArray(map);
		}
		else
		{
			bottomKeys = KEY_LAYOUT_DEFAULT;
		}
		int rowSpan;
		if (keypadType == 4)
		{
			// Type 4 always uses KEY_LAYOUT_ALT, even when dynamicLayout is set.
			bottomKeys = KEY_LAYOUT_ALT;
			resources.getIdentifier(SPECIAL_IMAGE_NAME, LogStrings.decode(""), packageName);
			rowSpan = rowSpanA;
		}
		else
		{
			if (keypadType == 9)
			{
				if (dynamicLayout)
				{
					LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
					map.put(1, KEY_TOGGLE);
					map.put(0, KEY_SHIFT);
					map.put(2, KEY_CANCEL);
					map.put(SharedHelpers.putAndReturn(KEY_ENTER, map, SharedHelpers.putAndReturn(KEY_OK, map, SharedHelpers.putAndReturn(KEY_CLEAR, map, 3, 4), 9), 5), KEY_SPACE);
					bottomKeys = Utils.convertMapToArray(map);
				}
				else
				{
					bottomKeys = KEY_LAYOUT_NUMERIC;
				}
			}
			resources.getIdentifier(DEFAULT_IMAGE_NAME, LabelDecoder.decode(""), packageName);
			rowSpan = maxKeysPerRow;
		}
		// rowLength caps how many character keys are created; keyIndex is checked against it
		// below.
		int rowLength;
		switch (keypadType)
		{
			case 4:
				rowLength = ROW1_CODES.length;
				break;
			case 5:
				rowLength = ROW2_CODES.length;
				break;
			case 6:
				rowLength = ROW3_CODES.length;
				break;
			case 7:
				rowLength = ROW4_CODES.length;
				break;
			case 8:
				rowLength = ROW5_CODES.length;
				break;
			case 9:
				rowLength = ROW6_CODES.length;
				break;
			default:
				rowLength = 0;
				break;
		}

		String lastKey = null;
		loadDrawableIds();
		int specialCount = 0;
		int keyIndex = 0;
		int rowPtr = 0;
		LinearLayout row;
		KeypadButton keyButton;
		// Rows 0 to 3 are built; type 4 stops after row 2.
		for (int i = 0; i < 4 && (keypadType != 4 || i != 3); i++)
		{
			row = (LinearLayout) findViewById(resources.getIdentifier(ROW_LAYOUT_IDS[i], LogStrings.decode(""), packageName));
			// The label lets the breaks in the branches below end the current row and move on to
			// the next one.
			columnLoop: for (int j = 0; j < rowSpan; j++)
			{
				LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams lptAlt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				applyMargins(lpt, lptAlt, j, i);
				// Row 3 gets a special key in column 0 and another at column 8, which ends the
				// row. In the column 0 pass a character key is still added after the special key,
				// so the row holds eight characters between the two special keys.
				if (i == 3)
				{
					// first key of the last row
					if (j == 0)
					{
						if (keypadType != 6 && keypadType != 8)
						{
							lastKey = QuaviFenUtils.appendTransformed("",
									new StringBuilder().insert(0, PREFIXES[PREFIX_SPECIAL_INDEX]));
						}
						else
						{
							lastKey = new StringBuilder().insert(0, PREFIXES[PREFIX_SPECIAL_INDEX])
									.append(shuffled ? LabelDecoder.decode("") : "").toString();
						}

						keyButton = new KeypadButton(context, KEY_LAYOUT_DEFAULT[0][1]);
						Rect bounds = applyKeyImage(keyButton, lastKey,
								QuaviFenUtils.newInsertedBuilder(0, lastKey).append(LabelDecoder.decode("")).toString());
						keyButton.setOnClickListener(this);
						// The width is snapped to a column edge so wide special keys line up with
						// the key grid; spaceWidth lets placeButton shift the hit rectangles of
						// row 3.
						lpt.width = snapToColumn(Math.round(bounds.right * scale));
						lpt.height = Math.round(bounds.bottom * scale);
						keyButton.setLayoutParams(lpt);
						keyButton.setFocusable(false);
						keyButton.setContentDescription(keypadType != 6 && keypadType != 8 ? LabelDecoder.decode("")
								: LogStrings.decode(""));
						row.addView(keyButton);
						if (muteSound)
						{
							keyButton.setSoundEffectsEnabled(false);
						}
						// specialCount makes the bottom-row loop skip that many leading entries of
						// bottomKeys.
						specialCount++;
						this.spaceWidth = Math.round((bounds.right - bounds.left) * this.scale);
					}
					// last key of the last row
					if (j == 8)
					{
						lastKey = new StringBuilder().insert(0, PREFIXES[PREFIX_SPECIAL_INDEX])
								.append(KEY_LAYOUT_DEFAULT[1][0]).toString();
						keyButton = new KeypadButton(context, KEY_LAYOUT_DEFAULT[1][1]);
						Rect bounds = applyKeyImage(keyButton, lastKey,
								QuaviFenUtils.appendTransformed("", QuaviFenUtils.newInsertedBuilder(0, lastKey)));
						keyButton.setOnClickListener(this);
						lpt.width = snapToColumn(Math.round(bounds.right * scale));
						lpt.height = Math.round(bounds.bottom * scale);
						keyButton.setLayoutParams(lpt);
						keyButton.setFocusable(false);
						keyButton.setContentDescription(useSpecialLabels ? LabelDecoder.decode("") : LogStrings.decode(""));
						row.addView(keyButton);
						if (muteSound)
						{
							keyButton.setSoundEffectsEnabled(false);
						}
						specialCount++;
						break columnLoop;
					}
				}
				// When the buffer runs out, the row ends early.
				if (rowPtr >= keyBuffer.length())
				{
					break columnLoop;
				}
				// rowPtr moves through the buffer across all rows, counting blanks. keyIndex
				// counts only non-blank keys, so it is the index into the type's codes.
				char keyChar = keyBuffer.charAt(rowPtr);
				rowPtr++;

				if (keyChar == ' ')
				{
					// Blank keys get KEY_BLANK and only a touch listener, so tapping them never
					// reaches onClick.
					keyButton = new KeypadButton(context, KEY_BLANK);
					lastKey = keypadType == 4 ? SPECIAL_IMAGE_NAME : DEFAULT_IMAGE_NAME;
					Rect bounds = applyKeyImage(keyButton, lastKey, lastKey);
					keyButton.setOnTouchListener(this);
					lptAlt.width = snapToColumn(Math.round(bounds.right * scale));
					lptAlt.height = Math.round(bounds.bottom * scale);
					keyButton.setLayoutParams(lptAlt);
					keyButton.setContentDescription("");
					row.addView(keyButton);
				}
				else
				{
					if (rowLength <= keyIndex)
					{
						break columnLoop;
					}
					// Each stored char is passed through DEC_WORD and the result is used to choose
					// the drawable name and the label.
					char keyValue = (char) TransKeyCipher.DEC_WORD(keyChar);
					if (Character.isLowerCase(keyValue))
					{
						// Letters use their offset in the alphabet, so 'c' gives number 2. Digits
						// use keyIndex, not their digit value. Other characters get the symbol
						// prefix with keyIndex when it is below 10, or keyIndex-11 when it is 21
						// or more (23 gives 12); between 10 and 20 they get the digit prefix.
						lastKey = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, PREFIXES[PREFIX_LOWER_INDEX],
								keyValue - 'a');
					}
					else if (Character.isUpperCase(keyValue))
					{
						lastKey = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0, PREFIXES[PREFIX_UPPER_INDEX],
								keyValue - 'A');
					}
					else if (Character.isDigit(keyValue))
					{
						lastKey = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
								keypadType == 4 ? PREFIXES[PREFIX_ALT_DIGIT_INDEX] : PREFIXES[PREFIX_DIGIT_INDEX],
								keyIndex);
					}
					else if (!Character.isSpace(keyValue))
					{
						if (keyIndex < 10 || keyIndex >= 21)
						{
							lastKey = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
									PREFIXES[PREFIX_SYMBOL_INDEX], keyIndex >= 21 ? keyIndex - 11 : keyIndex);
						}
						else
						{
							lastKey = QuaviFenUtils.insertAndAppendInt(new StringBuilder(), 0,
									PREFIXES[PREFIX_DIGIT_INDEX], keyIndex);
						}
					}
					keyButton = new KeypadButton(context, keyIndex);
					keyButton.setContentDescription(useSpecialLabels ? this.resolveLabel(String.valueOf(keyValue))
							: LabelDecoder.decode(""));
					// A key whose character is in allowedChars gets no listeners, is drawn with
					// the default image, is counted in rowCounts by index (index 12 counts toward
					// rowCounts[1]), and gets KEY_BLANK as its code, so touch handling treats it
					// as a blank.
					if (!containsAllowed(keyValue))
					{
						keyButton.setClickable(true);
						keyButton.setOnTouchListener(this);
						keyButton.setOnClickListener(this);
					}
					else
					{
						// disabled key: drawn blank and counted per row
						lastKey = DEFAULT_IMAGE_NAME;
						int keyId = keyButton.keyCode;
						if (keyId <= 8)
						{
							rowCounts[0]++;
						}
						else if (keyId <= 18)
						{
							rowCounts[1]++;
						}
						else if (keyId <= 27)
						{
							rowCounts[2]++;
						}
						else if (keyId <= 31)
						{
							rowCounts[3]++;
						}
						keyButton.keyCode = KEY_BLANK;
					}
					Rect bounds = applyKeyImage(keyButton, lastKey,
							QuaviFenUtils.appendTransformed("", QuaviFenUtils.newInsertedBuilder(0, lastKey)));
					// Character keys keep their own scaled width and are not snapped to column
					// edges.
					lptAlt.width = Math.round(bounds.right * scale);
					lptAlt.height = Math.round(bounds.bottom * scale);
					keyButton.setLayoutParams(lptAlt);
					keyButton.setFocusable(false);
					row.addView(keyButton);
					keyIndex++;
					// The decoded character, not keyIndex, is passed as the code, so buttonsByCode
					// is keyed by character. If two keys share a character, the later one replaces
					// the earlier in the map.
					placeButton(keyButton, keyValue, lastKey, i, j);
					if (muteSound)
					{
						keyButton.setSoundEffectsEnabled(false);
					}
				}
			}
		}

		// The bottom row holds the function keys from bottomKeys, after the entries already placed
		// in row 3.
		row = (LinearLayout) findViewById(this.resources.getIdentifier(ROW_LAYOUT_IDS[4], LabelDecoder.decode(""),
				packageName));
		int column = 0;
		for (int i = specialCount; i < bottomKeys.length; i++)
		{
			// An entry with code KEY_ENTER is skipped by moving on to the next entry.
			if (bottomKeys[i][1] == KEY_ENTER)
			{
				i++;
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = lp.topMargin = this.marginTop;
			// Only the first key gets marginLeft on its left; every later key gets the key gap.
			if (column == 0)
			{
				column++;
				lp.leftMargin = this.marginLeft;
				lp.rightMargin = 0;
			}
			else
			{
				lp.leftMargin = keypadType == 4 ? keyGapAlt : keyGapEnd;
				lp.rightMargin = 0;
				column++;
			}
			// The drawable name is the special prefix (the alternate one for type 4) followed by
			// the entry's numeric suffix.
			lastKey = keypadType == 4 ?
					(PREFIXES[PREFIX_ALT_SPECIAL_INDEX] + bottomKeys[i][0])
					: PREFIXES[PREFIX_SPECIAL_INDEX] + bottomKeys[i][0];
			keyButton = new KeypadButton(context, bottomKeys[i][1]);
			// Only these fixed names get the suffix chosen by separatorMode.
			if (lastKey.equals(LogStrings.decode(""))
					|| lastKey.equals(LabelDecoder.decode(""))
					|| lastKey.equals(LogStrings.decode(""))
					|| lastKey.equals(LabelDecoder.decode(""))
					|| lastKey.equals(LogStrings.decode(""))
					|| lastKey.equals(LabelDecoder.decode(""))
					|| lastKey.equals(LogStrings.decode(""))
					|| lastKey.equals(LabelDecoder.decode(""))
					|| lastKey.equals(LogStrings.decode(""))
					|| lastKey.equals(LabelDecoder.decode("")))
			{
				switch (separatorMode)
				{
					case (1):
						lastKey = QuaviFenUtils.newInsertedBuilder(0, lastKey).append(LogStrings.decode("")).toString();
						break;
					case (2):
						lastKey = QuaviFenUtils.newInsertedBuilder(0, lastKey).append(LabelDecoder.decode("")).toString();
						break;
					case (3):
						lastKey = QuaviFenUtils.newInsertedBuilder(0, lastKey).append(LogStrings.decode("")).toString();
						break;
					case (4):
						lastKey = QuaviFenUtils.newInsertedBuilder(0, lastKey).append(LogStrings.decode("")).toString();
						break;
					case (5):
						lastKey = QuaviFenUtils.newInsertedBuilder(0, lastKey).append(LogStrings.decode("")).toString();
						break;
					case (6):
						lastKey = QuaviFenUtils.newInsertedBuilder(0, lastKey).append(LabelDecoder.decode("")).toString();
						break;
					case (7):
						lastKey = QuaviFenUtils.newInsertedBuilder(0, lastKey).append(LabelDecoder.decode("")).toString();
						break;
					default:
						break;
				}
			}
			Rect bounds = applyKeyImage(keyButton, lastKey,
					QuaviFenUtils.newInsertedBuilder(0, lastKey).append(LabelDecoder.decode("")).toString());
			keyButton.setOnClickListener(this);
			// The last entry also gets marginLeft on its right, so the row ends with the same
			// margin it starts with.
			if (i == bottomKeys.length - 1)
			{
				lp.rightMargin = this.marginLeft;
			}
			lp.width = snapToColumn(Math.round(bounds.right * scale));
			lp.height = Math.round(bounds.bottom * scale);
			keyButton.setLayoutParams(lp);
			keyButton.setFocusable(false);
			switch (keyButton.keyCode)
			{
				case (KEY_CLEAR):
					keyButton.setContentDescription(LogStrings.decode(""));
					break;
				case (KEY_BACKSPACE):
					keyButton.setContentDescription(LabelDecoder.decode(""));
					break;
				case (KEY_CANCEL):
					keyButton.setContentDescription(LogStrings.decode(""));
					break;
				case (KEY_SPACE):
					keyButton.setContentDescription(LabelDecoder.decode(""));
					break;
				case (KEY_ENTER):
					keyButton.setContentDescription(LogStrings.decode(""));
					break;
				case (KEY_SHIFT):
					keyButton.setContentDescription(LabelDecoder.decode(""));
					break;
				default:
					break;
			}
			// With useSpecialLabels, only OK gets a new description. Without it, every code
			// outside the six handled above gets one generic description.
			if (useSpecialLabels)
			{
				if (keyButton.keyCode == KEY_OK)
				{
					keyButton.setContentDescription(LogStrings.decode(""));
				}
			}
			else
			{
				int code = keyButton.keyCode;
				if (code != KEY_CLEAR && code != KEY_BACKSPACE && code != KEY_CANCEL && code != KEY_SPACE
						&& code != KEY_ENTER && code != KEY_SHIFT)
				{
					keyButton.setContentDescription(LogStrings.decode(""));
				}
			}
			row.addView(keyButton);
			// Shift is the only key made long-clickable.
			if (bottomKeys[i][1] == KEY_SHIFT)
			{
				keyButton.setLongClickable(true);
			}
			if (muteSound)
			{
				keyButton.setSoundEffectsEnabled(false);
			}
		}
	}

	public float getTotalWidth()
	{
		return totalWidth;
	}

	public float getWidthRatio()
	{
		return widthRatio;
	}

	public int getKeypadType()
	{
		return keypadType;
	}

	//--------------------------------
	//
	//
	// Asset/resource management methods
	//
	//
	//-------------------------------- 
	/**
	 * Loads drawable from named resource and returns bounds of that drawable. Returns an empty Rect
	 * if the resource could not be loaded.
	 * 
	 * @param name drawable resource name
	 * @return Rect with the intrinsic width and height of the drawable
	 */
	public Rect getImageBounds(String name)
	{
		// placeButton uses this to get a key's unscaled size. A missing resource is caught and
		// gives an empty Rect.
		int resId = resources.getIdentifier(name, LogStrings.decode(""), getContext().getPackageName());
		try
		{
			Drawable drawable = resources.getDrawable(resId);
			if (drawable == null) return null;
			Rect rect = new Rect();
			rect.left = 0;
			rect.right = drawable.getIntrinsicWidth();
			rect.top = 0;
			rect.bottom = drawable.getIntrinsicHeight();
			return rect;
		}
		catch (Exception e)
		{
			return new Rect(0, 0, 0, 0);
		}
	}

	/**
	 * Applies layout margins for a key of the given row and column.
	 * 
	 * @param lp special key layout parameters
	 * @param lpAlt character key layout parameters
	 * @param col Current column of layout
	 * @param row Current row of layout
	 */
	private void applyMargins(LinearLayout.LayoutParams lp, LinearLayout.LayoutParams lpAlt, int col, int row)
	{
		// Both params get the row spacing plus gapTop as top margin; only character keys in row 0
		// are moved down further by offsetY.
		lpAlt.topMargin = this.marginTop + gapTop;
		lpAlt.bottomMargin = 0;
		lp.topMargin = this.marginTop + gapTop;
		lp.bottomMargin = 0;

		if (row == 0)
		{
			lpAlt.topMargin += offsetY;
		}

		if (col == 0)
		{
			lp.leftMargin = this.marginLeft;
			lp.rightMargin = 0;

			// In row 3 a special key is in column 0, so the first character key there gets a gap
			// instead of the outer margin.
			if (row == 3 && keypadType != 4)
			{
				lpAlt.leftMargin = keyGap;
			}
			else
			{
				lpAlt.leftMargin = this.marginLeft;
			}
			lpAlt.rightMargin = 0;
		}
		else
		{
			if (keypadType == 4) lpAlt.leftMargin = keyGapAlt;
			else lpAlt.leftMargin = this.keyGap;
			lpAlt.rightMargin = 0;
			lp.leftMargin = keyGapEnd;
			lp.rightMargin = 0;
		}

		if (row == 3)
		{
			SharedHelpers.logAppended(new StringBuilder().insert(0, LabelDecoder.decode("")).append(screenWidth)
					.append(LogStrings.decode("")).append(screenHeight).append(LabelDecoder.decode("")),
					extraBottom, "");
			// The extra bottom margin is applied only when the screen size is known and
			// extraBottom is at least 1. Values of 50 or more are capped at 50 and stored back, so
			// later keys see the capped value.
			if (screenHeight != 0 && screenWidth != 0)
			{
				if (extraBottom >= 1)
				{
					if (extraBottom >= 50)
					{
						extraBottom = 50;
						SharedHelpers.logAppended(new StringBuilder().insert(0, LogStrings.decode("")), extraBottom, "");
						lp.bottomMargin = lpAlt.bottomMargin = extraBottom;
						return;
					}
					SharedHelpers.logAppended(new StringBuilder().insert(0, LabelDecoder.decode("")), extraBottom, "");
					lp.bottomMargin = lpAlt.bottomMargin = extraBottom;
				}
			}
		}
	}

	/**
	 * Used in mode 1. It gives character keys a background whose pressed look is handled by
	 * StateListDrawable; type 9 keys and keys with code 10 or more get the special background.
	 */
	private void setPressedBackground(KeypadButton keyButton)
	{
		if (keyButton == null) return;
		if (keyButton.keyCode >= 0)
		{
			if (keypadType == 4)
			{
				Drawable keyBG_ALT = resources.getDrawable(ID_KEY_BG_ALT);
				Drawable keyBG_ALT_PRESSED = resources.getDrawable(ID_KEY_PRESSED_ALT);
				StateListDrawable drawables = new StateListDrawable();
				drawables.addState(new int[]
					{ -android.R.attr.state_pressed }, keyBG_ALT);
				drawables.addState(new int[]
					{ android.R.attr.state_pressed }, keyBG_ALT_PRESSED);
				keyButton.setBackgroundDrawable(drawables);
			}
			else
			{
				int id_bg;
				if (keypadType == 9 || keyButton.keyCode >= 10)
				{
					id_bg = ID_KEY_BG_SPECIAL;
				}
				else
				{
					id_bg = ID_KEY_BG;
				}
				Drawable keyBG = resources.getDrawable(id_bg);
				Drawable keyBG_PRESSED = resources.getDrawable(ID_KEY_PRESSED);
				StateListDrawable drawables = new StateListDrawable();
				drawables.addState(new int[]
					{ -android.R.attr.state_pressed }, keyBG);
				drawables.addState(new int[]
					{ android.R.attr.state_pressed }, keyBG_PRESSED);
				keyButton.setBackgroundDrawable(drawables);
			}
		}
	}

	/**
	 * Sets a character key's background by hand to the pressed or normal resource. Null and
	 * negative codes are ignored, so function keys and blanks never change; this lets callers pass
	 * pressedButton even when it is null.
	 */
	private void setButtonBackground(KeypadButton keyButton, boolean active)
	{
		if (keyButton == null) return;
		if (keyButton.keyCode >= 0)
		{
			if (active)
			{
				if (keypadType == 4)
				{
					keyButton.setBackgroundResource(ID_KEY_PRESSED_ALT);
				}
				else
				{
					keyButton.setBackgroundResource(ID_KEY_PRESSED);
				}
			}
			else if (keypadType == 4)
			{
				keyButton.setBackgroundResource(ID_KEY_BG_ALT);
			}
			else if (keypadType == 9 || keyButton.keyCode >= 10)
			{
				keyButton.setBackgroundResource(ID_KEY_BG_SPECIAL);
			}
			else
			{
				keyButton.setBackgroundResource(ID_KEY_BG);
			}
		}
	}

	/**
	 * Stores the hit area of a character key.
	 */
	public void placeButton(KeypadButton keyButton, int keyCode, String keyLabel, int row, int col)
	{
		// The key size is measured once, from the first key placed, and reused, so every character
		// key's hit rectangle assumes that size.
		if (keyWidth == 0 || keyHeight == 0)
		{
			Rect bounds = getImageBounds(keyLabel);
			keyWidth = (bounds.right - bounds.left);
			keyHeight = (bounds.bottom - bounds.top);
			keyWidth = Math.round(keyWidth * this.scale);
			keyHeight = Math.round(keyHeight * this.scale);
		}
		// In row 3 the special key takes the first column; if it is wider than 1.5 keys it takes
		// two. For example, with keyWidth 87 and spaceWidth 180, column 2 becomes 4.
		if (row == 3)
		{
			col++;
			if (spaceWidth > keyWidth * 1.5f)
			{
				col++;
			}
		}
		int left;
		int top;

		// Example: marginLeft 4, keyWidth 87, gap 6, column 4 gives left = 4+348+24 = 376.
		if (keypadType == 4)
		{
			left = marginLeft + keyWidth * col + keyGapAlt * (col);
		}
		else
		{
			left = marginLeft + keyWidth * col + keyGap * (col);
		}
		// Each row moves down by one key height plus marginTop, and gapTop is added once more per
		// row. Example: marginTop 6, keyHeight 100, gapTop 0 and row 2 give 6+200+12 = 218, before
		// offsetY.
		top = marginA + marginTop + (keyHeight * row) + (marginTop * row) + (gapTop * (row + 1));
		if (row > 3)
		{
			top += extraBottom;
		}
		top += offsetY;

		keyButton.setPosition(keyCode, left, top, keyWidth, keyHeight, row, col, keyLabel);
		buttonsByCode.put(new Integer(keyCode), keyButton);
	}

	/**
	 * Inserts a blank at each index where src has one. Because the indexes go upward, earlier
	 * inserts are already counted. For example, blanks at 0 and 3 in src turn "abc" into " abc"
	 * and then " ab c".
	 */
	private void copySpaces(StringBuffer src, StringBuffer dst)
	{
		int len = src.length();
		for (int i = 0; i < len; i++)
		{
			if (src.charAt(i) == ' ')
			{
				dst.insert(i, ' ');
			}
		}
	}

	//--------------------------------
	//
	//
	// Interaction event methods
	//
	//
	//-------------------------------- 

	public KeypadButton findButtonAt(int x, int y)
	{
		// A linear scan of the stored hit rectangles with inclusive edges. It returns the first
		// match in HashMap order, or null when the point is outside every key; only character keys
		// are stored, so function keys are never found here.
		for (Map.Entry<Integer, Object> entry : buttonsByCode.entrySet())
		{
			KeypadButton button = (KeypadButton) entry.getValue();
			if (x >= button.hitLeft && x <= button.hitRight)
			{
				if (y >= button.hitTop && y <= button.hitBottom)
				{
					return button;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the 'OK' button in the bottom row.
	 * 
	 * @return the ok key button instance
	 */
	public KeypadButton findOkButton()
	{
		// Every child of the bottom row is cast to KeypadButton. The method returns null when no
		// key has code KEY_OK.
		LinearLayout row = (LinearLayout) findViewById(resources.getIdentifier(ROW_LAYOUT_IDS[4], LogStrings.decode(""),
				packageName));
		int keyCount = row.getChildCount();
		for (int i = 0; i < keyCount; i++)
		{
			KeypadButton button = (KeypadButton) row.getChildAt(i);
			if (button.keyCode == KEY_OK)
			{
				return button;
			}
		}

		return null;
	}

	public void setKeyActionListener(IKeypadActionListener keyActionListener)
	{
		this.keyActionListener = keyActionListener;
	}

	public boolean isReady()
	{
		return ready;
	}

	//--------------------------------
	// start Overrides

	/**
	 * Resets the pressed state and passes the key to the listener.
	 * 
	 * @param v The button pressed
	 */
	@Override
	public void onClick(View v)
	{
		// The manual highlight and slot state are cleared before the listener runs, so the keypad
		// is reset even if the listener changes it.
		if (keyActionListener != null && v instanceof KeypadButton)
		{
			KeypadButton keyButton = (KeypadButton) v;
			setButtonBackground(keyButton, false);
			pressedButton = null;
			activeSlot = 0;
			savedActiveSlot = 0;
			keyActionListener.onKey(keyButton);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Mode 1 relies on the StateListDrawable backgrounds, so the manual highlighting below is
		// skipped.
		Logger2.debug("", LogStrings.decode("") + ev);
		if (this.mode == 1)
		{
			return super.onInterceptTouchEvent(ev);
		}

		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		KeypadButton button = findButtonAt(touchX, touchY);
		switch (ev.getAction())
		{
			case (MotionEvent.ACTION_UP):
				// released on the pressed key without moving: leave it to onClick
				if (button == this.downButton && !touchMoved)
				{
					return false;
				}
				touchX = (int) ev.getX();
				touchY = (int) ev.getY();
				button = findButtonAt(touchX, touchY);
				if (button != null)
				{
					keyActionListener.onKey(button);
				}
				else
				{
					// A release outside all keys only clears the highlight of the key that was lit
					// last.
					button = pressedButton;
				}
				setButtonBackground(button, false);
				pressedButton = null;
				activeSlot = 0;
				savedActiveSlot = 0;

				return super.onInterceptTouchEvent(ev);

			// DOWN records the starting key and then falls through, so the key under the finger is
			// highlighted at once; touchMoved stays false because downButton equals button.
			case (MotionEvent.ACTION_DOWN):
				downButton = button;
				touchMoved = false;
				// fall through
			case (MotionEvent.ACTION_MOVE):
				if (downButton != button)
				{
					touchMoved = true;
				}
				// A blank or disabled key removes the highlight but keeps the pressedButton
				// reference.
				if (button != null && button.keyCode == KEY_BLANK)
				{
					setButtonBackground(pressedButton, false);
					return false;
				}
				else if (button != null)
				{
					savedActiveSlot = button.index;
					// The highlight moves only when the finger reaches a key with a different
					// index, which avoids redrawing the same key on every MOVE.
					if (activeSlot != button.index)
					{
						activeSlot = button.index;

						setButtonBackground(pressedButton, false);
						setButtonBackground(button, true);
						pressedButton = button;
					}
				}
				else
				{
					activeSlot = 0;
					savedActiveSlot = 0;
					setButtonBackground(pressedButton, false);
					pressedButton = null;
				}
				break;
			default:
				break;
		}
		// The parent class normally returns false, so child keys still receive the events as well.
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Returning false leaves each touch unconsumed, so the buttons' own click handling and this
	 * view's intercept logic still run.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Do not consume, let the event bubble up
		return false;
	}

	//--------------------------------
	// end Overrides
}
