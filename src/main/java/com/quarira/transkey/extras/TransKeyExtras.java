/*
 * Defines the string keys that callers and the keypad screens use to pass options and results
 * through Intent and Bundle extras, together with groups of small int flags, empty strings and
 * empty int arrays. The class extends Activity but holds only static members, so code reads them
 * as TransKeyExtras.NAME and never needs an instance. A caller puts a value under one of these
 * keys, and the receiving screen reads it back under the same key, so both sides must use the
 * identical constant. Bundle lookups compare keys exactly and are case-sensitive, so any change to
 * a key's text breaks every sender or reader that still uses the old text.
 */
package com.quarira.transkey.extras;

import android.app.Activity;

/**
 * <p> Extra key names and option values.
 *  <hr>
 *
 */
public class TransKeyExtras extends Activity {

    /**
     * The FLAG_ constants carry the values 0 to 9, and the names record only the value and the
     * order in which it repeats. Several names share a value, for example FLAG_ZERO_FIRST through
     * FLAG_ZERO_TENTH are all 0, so comparing against any one of them matches the others. All of
     * them are compile-time constants, so their values are copied into the classes that use them,
     * and those classes must be rebuilt when a value here changes.
     */
    public final static int FLAG_ZERO_FIRST = 0x0;
    public final static int FLAG_ZERO_SECOND = 0x0;
    public final static int FLAG_SEVEN_FIRST = 7;
    public final static int FLAG_ONE_FIRST = 1;
    public final static int FLAG_FOUR_FIRST = 4;
    public final static int FLAG_TWO_FIRST = 2;
    public final static int FLAG_ZERO_THIRD = 0;
    public final static int FLAG_ZERO_FOURTH = 0;
    public final static int FLAG_FOUR_SECOND = 4;
    public final static int FLAG_ZERO_FIFTH = 0x0;
    public final static int FLAG_EIGHT = 8;
    public final static int FLAG_TWO_SECOND = 2;
    public final static int FLAG_ONE_SECOND = 1;
    public final static int FLAG_ONE_THIRD = 1;
    public final static int FLAG_ZERO_SIXTH = 0;
    public final static int FLAG_FIVE_FIRST = 5;
    public final static int FLAG_ONE_FOURTH = 1;
    public final static int FLAG_ONE_FIFTH = 1;
    public final static int FLAG_SIX_FIRST = 6;
    public final static int FLAG_ONE_SIXTH = 1;
    public final static int FLAG_ONE_SEVENTH = 1;
    public final static int FLAG_THREE_FIRST = 3;
    public final static int FLAG_THREE_SECOND = 3;
    public final static int FLAG_FIVE_SECOND = 5;
    public final static int FLAG_ZERO_SEVENTH = 0;
    public final static int FLAG_SIX_SECOND = 6;
    public final static int FLAG_THREE_THIRD = 3;
    public final static int FLAG_NINE = 0x9;
    public final static int FLAG_TWO_THIRD = 2;
    public final static int FLAG_TWO_FOURTH = 2;
    public final static int FLAG_SEVEN_SECOND = 7;
    public final static int FLAG_ZERO_EIGHTH = 0;
    public final static int FLAG_ZERO_NINTH = 0;
    public final static int FLAG_ZERO_TENTH = 0;
    public final static int FLAG_ONE_EIGHTH = 1;
    public final static int FLAG_ONE_NINTH = 1;
    public final static int FLAG_ONE_TENTH = 1;
    public final static int FLAG_FOUR_THIRD = 4;
    /**
     * These five constants all hold the empty string, so they compare equal under equals() and can
     * be used in place of one another.
     */
    public final static String EMPTY_FIRST = "";
    public final static String EMPTY_SECOND = "";
    public final static String EMPTY_THIRD = "";
    public final static String EMPTY_FOURTH = "";
    public final static String EMPTY_FIFTH = "";

    /**
     * Each KEY_ constant from here on is the name of one extra, and every one of them starts with
     * the mTK_ prefix, which keeps them apart from extras that other code puts into the same
     * Intent.
     */
    public final static String KEY_INPUT_TYPE = "mTK_inputType";

    public final static String KEY_SECURE_KEY = "mTK_secureKey";

    /**
     * The text of this key differs from KEY_SECURE_DATA only in the case of one letter, and
     * because Bundle keys are case-sensitive the two name separate entries.
     */
    public final static String KEY_SECURE_DATA_UPPER = "mTK_secureData";

    public final static String KEY_SECURE_DATA = "mTK_securedata";

    public final static String KEY_DATA_LENGTH = "mTK_dataLength";

    public final static String KEY_CIPHER_DATA = "mTK_cipherData";

    public final static String KEY_CIPHER_DATA_EX = "mTK_cipherDataEx";

    public final static String KEY_CIPHER_DATA_EX_PADDING = "mTK_cipherDataExPadding";

    public final static String KEY_CUSTOM_NAVI_IMAGE_PREFIX = "mTK_Custom_NaviImage_Prefix";

    /**
     * This key has the same text as KEY_RSA_DATA_FORMAT, so a value written under either name is
     * read back under the other; TransKeyPatternActivity writes its RSA-encrypted result under
     * KEY_RSA_DATA_FORMAT.
     */
    public final static String KEY_RSA_DATA_FORMAT_ALT = "mTK_rsa_data_format";

    public final static String KEY_RESULTS_ARRAY = "mTK_ResultsArray";

    public final static String KEY_MIN_LENGTH = "mTK_minLength";

    public final static String KEY_MAX_LENGTH = "mTK_maxLength";

    public final static String KEY_MIN_LENGTH_MESSAGE = "mTK_minLengthMessage";

    public final static String KEY_MAX_LENGTH_MESSAGE = "mTK_maxLengthMessage";

    public final static String KEY_USE_CLEAR_BUTTON = "mTK_Use_ClearButton";

    public final static String KEY_NUMBER_HEIGHT = "mTK_number_height";

    public final static String KEY_QWERTY_HEIGHT = "mTK_qwerty_height";

    public final static String KEY_ERROR_MESSAGE = "mTK_errorMessage";

    public final static String KEY_DIALOG_KEYPAD_WIDTH = "mTK_Dialog_Keypad_Width";

    public final static String KEY_ALERTDIALOG_TITLE = "mTK_alertdialog_title";

    public final static String KEY_USE_DUMMY_STRING = "mTK_use_dummy_string";

    public final static String KEY_LANGUAGE = "mTK_Language";

    public final static String KEY_USE_CUSTOM_DUMMY = "mTK_use_custom_dummy";

    public final static String KEY_USE_CUSTOM_CURSOR = "mTK_use_custom_cursor";

    public final static String KEY_SHOW_CURSOR = "mTK_showCursor";

    public final static String KEY_QWERTY_BUTTON_MARGIN = "mTK_qwerty_button_margin";

    public final static String KEY_NUMBER_BUTTON_MARGIN = "mTK_number_button_margin";

    public final static String KEY_NUMBER_SWAP_BACKSPACE_COMPLETE = "mTK_number_swap_backspace_complete";

    public final static String KEY_SUPPORT_SPEAK_PASSWORD = "mTK_SupportSpeakPassword";

    public final static String KEY_USE_TALKBACK = "mTK_UseTalkBack";

    public final static String KEY_USE_AUTO_FOCUSING = "mTK_use_auto_focusing";

    public final static String KEY_USE_NAVIBAR = "mTK_Use_Navibar";

    public final static String KEY_DISABLE_SYMBOL_MESSAGE = "mTK_disableSymbolMessage";

    public final static String KEY_SHOW_COMPLETE = "mTK_showComplete";

    public final static String KEY_USE_CUSTOM_MAX_ALERT = "mTK_use_custom_max_alert";

    public final static String KEY_USE_CUSTOM_MIN_ALERT = "mTK_use_custom_min_alert";

    public final static String KEY_DISABLE_SPACE = "mTK_disableSpace";

    public final static String KEY_DISABLE_SYMBOL = "mTK_disableSymbol";

    /**
     * Senders and readers must match this key's text exactly as written, letter for letter, for
     * the value to be found.
     */
    public final static String KEY_QWERTY_SWAP_SYMBOL_REARRANGE = "mTK_querty_swap_symbol_rearrage";

    public final static String KEY_TOAST_MAX_ALERT = "mTK_toastMaxAlert";

    public final static String KEY_TOAST_MIN_ALERT = "mTK_toastMinAlert";

    public final static String KEY_SUPPORT_ORIENTATION = "mTK_support_orientation";

    public final static String KEY_HIDE_TIMER_DELAY = "mTK_Hide_Timer_Delay";

    public final static String KEY_USE_KEYPAD_ANIMATION = "mTK_Use_Keypad_Animation";

    public final static String KEY_INFO_MESSAGE = "mTK_InfoMessage";

    public final static String KEY_SAME_KEY_ENCRYPT = "mTK_SameKeyEncrypt";

    public final static String KEY_KEYPAD_TYPE = "mTK_keypadType";

    public final static String KEY_CRYPT_TYPE = "mTK_cryptType";

    public final static String KEY_CRYPT_ALGORITHM = "mTK_cryptAlgorithm";

    public final static String KEY_RSA_DATA_FORMAT = "mTK_rsa_data_format";

    public final static String KEY_RSA_PUBLIC_KEY = "mTK_rsa_public_key";

    /**
     * TransKeyPatternActivity reads the int stored under this key, with a default of 0, and passes
     * it to key derivation as the iteration count.
     */
    public final static String KEY_PBKDF_INITAL_VECTOR = "mTK_Pbkdf_initalVector";

    public final static String KEY_TITLE_LABEL = "mTK_title_label";


    /**
     * This key and KEY_RESULTS_ARRAY name array extras, one for parameters going in and one for
     * results coming out.
     */
    public final static String KEY_PARAMS_ARRAY = "mTK_ParamsArray";

    public final static String KEY_BUTTON_EVENT_LISTENER_TYPE = "mTK_ButtonEventListenerType";

    public final static String KEY_LABEL = "mTK_label";

    public final static String KEY_NUMPAD_USE_CANCEL_BTN = "mTK_NumpadUseCancelBtn";

    public final static String KEY_DISABLE_BUTTON_EFFECT = "mTK_DisableButtonEffect";

    public final static String KEY_USE_SHIFT_OPTION = "mTK_UseShiftOption";

    public final static String KEY_PREVENT_CAPTURE = "mTK_Prevent_Capture";

    public final static String KEY_SEQUENCIAL_KEY = "mTK_sequencialkey";

    public final static String KEY_DUMMY_DATA = "mTK_dummyData";

    /**
     * This key is separate from KEY_ERROR_MESSAGE, which TransKeyPatternActivity fills with a
     * message when the device check fails.
     */
    public final static String KEY_ERROR = "mTK_error";

    public final static String KEY_USE_RANDOM_NUMPAD_COMPLETE_BUTTON = "mTK_use_random_numpad_complete_button";

    public final static String KEY_SET_HINT = "mTK_setHint";

    public final static String KEY_SET_HINT_TEXT_SIZE = "mTK_setHintTextSize";

    public final static String KEY_SET_EDIT_CHAR_REDUCE_RATE = "mTK_SetEditCharReduceRate";

    public final static String KEY_NOTICE_MESSAGE = "mTK_Notice_Message";

    /**
     * The margin keys from here to KEY_LEFT_RIGHT_MARGIN adjust how the keypad is placed, and they
     * are declared static final in the other order from the keys above, which has no effect on
     * their meaning.
     */
    public static final String KEY_SET_KEYPAD_MARGIN = "mTK_SetKeypadMargin";

    public static final String KEY_SET_KEYPAD_TOP_MARGIN = "mTK_SetKeypadTopMargin";

    public static final String KEY_SET_KEYPAD_HIGHEST_TOP_MARGIN = "mTK_SetKeypadHighestTopMargin";

    public static final String KEY_LEFT_RIGHT_MARGIN = "mTK_LeftRightMargin";

    public static final String KEY_POPOVER_INPUT_LABEL_HIDE = "mTK_popover_inputLabel_hide";

    public static final String KEY_DISABLE_DRAG_EFFECT = "mTK_disable_drag_effect";

    public static final String KEY_PLAY_RES_BUTTON_SOUND = "mTK_PlayResButtonSound";

    /**
     * Unlike the constants above, these six empty int arrays are not final, so assigning a new
     * array to one of them replaces it for every class that reads the field afterward. An empty
     * array has no elements, so every loop over one of these runs zero times.
     */
    public static int[] EMPTY_INT_ARRAY_FIRST = {};

    public static int[] EMPTY_INT_ARRAY_SECOND = {};

    public static int[] EMPTY_INT_ARRAY_THIRD = {};

    public static int[] EMPTY_INT_ARRAY_FOURTH = {};

    public static int[] EMPTY_INT_ARRAY_FIFTH = {};

    public static int[] EMPTY_INT_ARRAY_SIXTH = {};
}
