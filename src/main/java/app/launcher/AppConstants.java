/*
 * Holds the launcher's shared constants: small integers, timeouts and delays, boolean flags, a
 * long run of texts produced by two decode helpers, and single-bit byte flags. The primitive
 * constants are compile-time constants, so the compiler copies their values into every class that
 * reads them, and those classes must be recompiled after a change here. The texts are not constant
 * expressions. They are computed in the static initializer, in declaration order, the first time
 * the class is used, so an exception thrown by either decode helper fails class initialization and
 * leaves every constant here unreachable.
 */
package app.launcher;

import com.pririra.launcher.CallQuestServiceInfo;

public final class AppConstants {
    /**
     * Plain index or count values. Callers receive the literal value at compile time, not a field
     * read.
     */
    public static final int INT_0 = 0;
    public static final int INT_1 = 1;
    public static final int INT_2 = 2;

    /**
     * HttpPoster keeps its own 3000 ms connect and read literals rather than reading this field,
     * so changing it leaves those requests unchanged.
     */
    public static final int DEFAULT_TIMEOUT_MS = 3000;
    public static final int SHORT_TIMEOUT_MS = 2000;
    public static final int LONG_TIMEOUT_MS = 4000;
    /**
     * Like every primitive constant here, these two flags are inlined into callers, so editing
     * them without rebuilding dependent classes leaves the old values in place.
     */
    public static final boolean FLAG_TRUE = true;
    public static final boolean FLAG_FALSE = false;
    /**
     * This is an int while POLL_INTERVAL_MS is a long, so mixing the two in arithmetic widens the
     * result to long.
     */
    public static final int RETRY_DELAY_MS = 1000;
    public static final long POLL_INTERVAL_MS = 300L;

    // Encoded texts, decoded when the class is loaded
    public static final String TEXT_1 = CallQuestServiceInfo.decode("");
    public static final String TEXT_2 = CallNotice.decode("");

    public static final String TEXT_3 = CallQuestServiceInfo.decode("");
    public static final String TEXT_4 = CallNotice.decode("");

    public static final String TEXT_5 = CallQuestServiceInfo.decode("");
    public static final String TEXT_6 = CallNotice.decode("");

    public static final String TEXT_7 = CallQuestServiceInfo.decode("");
    public static final String TEXT_8 = CallNotice.decode("");

    public static final String TEXT_9 = CallQuestServiceInfo.decode("");
    public static final String TEXT_10 = CallNotice.decode("");

    public static final String TEXT_11 = CallQuestServiceInfo.decode("");
    public static final String TEXT_12 = CallNotice.decode("");

    public static final String TEXT_13 = CallQuestServiceInfo.decode("");
    public static final String TEXT_14 = CallNotice.decode("");

    public static final String TEXT_15 = CallQuestServiceInfo.decode("");
    public static final String TEXT_16 = CallNotice.decode("");

    public static final String TEXT_17 = CallQuestServiceInfo.decode("");
    public static final String TEXT_18 = CallNotice.decode("");

    public static final String TEXT_19 = CallQuestServiceInfo.decode("");
    public static final String TEXT_20 = CallNotice.decode("");

    public static final String TEXT_21 = CallQuestServiceInfo.decode("");
    public static final String TEXT_22 = CallNotice.decode("");

    public static final String TEXT_23 = CallQuestServiceInfo.decode("");
    public static final String TEXT_24 = CallNotice.decode("");

    public static final String TEXT_25 = CallQuestServiceInfo.decode("");
    public static final String TEXT_26 = CallNotice.decode("");

    public static final String TEXT_27 = CallQuestServiceInfo.decode("");
    public static final String TEXT_28 = CallNotice.decode("");

    public static final String TEXT_29 = CallQuestServiceInfo.decode("");
    public static final String TEXT_30 = CallNotice.decode("");

    public static final String TEXT_31 = CallQuestServiceInfo.decode("");
    public static final String TEXT_32 = CallNotice.decode("");

    public static final String TEXT_33 = CallQuestServiceInfo.decode("");
    public static final String TEXT_34 = CallNotice.decode("");

    public static final String TEXT_35 = CallQuestServiceInfo.decode("");
    public static final String TEXT_36 = CallNotice.decode("");

    public static final String TEXT_37 = CallQuestServiceInfo.decode("");
    public static final String TEXT_38 = CallNotice.decode("");

    public static final String TEXT_39 = CallQuestServiceInfo.decode("");
    public static final String TEXT_40 = CallNotice.decode("");

    public static final String TEXT_41 = CallQuestServiceInfo.decode("");
    public static final String TEXT_42 = CallNotice.decode("");

    public static final String TEXT_43 = CallQuestServiceInfo.decode("");
    public static final String TEXT_44 = CallNotice.decode("");

    public static final String TEXT_45 = CallQuestServiceInfo.decode("");
    public static final String TEXT_46 = CallNotice.decode("");

    public static final String TEXT_47 = CallQuestServiceInfo.decode("");
    public static final String TEXT_48 = CallNotice.decode("");

    public static final String TEXT_49 = CallQuestServiceInfo.decode("");
    public static final String TEXT_50 = CallNotice.decode("");

    public static final String TEXT_51 = CallQuestServiceInfo.decode("");
    public static final String TEXT_52 = CallNotice.decode("");

    public static final String TEXT_53 = CallQuestServiceInfo.decode("");
    public static final String TEXT_54 = CallNotice.decode("");

    public static final String TEXT_55 = CallQuestServiceInfo.decode("");
    public static final String TEXT_56 = CallNotice.decode("");

    public static final String TEXT_57 = CallQuestServiceInfo.decode("");
    public static final String TEXT_58 = CallNotice.decode("");

    public static final String TEXT_59 = CallQuestServiceInfo.decode("");
    public static final String TEXT_60 = CallNotice.decode("");

    public static final String TEXT_61 = CallQuestServiceInfo.decode("");
    public static final String TEXT_62 = CallNotice.decode("");

    public static final String TEXT_63 = CallQuestServiceInfo.decode("");
    public static final String TEXT_64 = CallNotice.decode("");

    public static final String TEXT_65 = CallQuestServiceInfo.decode("");
    public static final String TEXT_66 = CallNotice.decode("");

    public static final String TEXT_67 = CallQuestServiceInfo.decode("");
    public static final String TEXT_68 = CallNotice.decode("");

    public static final String TEXT_69 = CallQuestServiceInfo.decode("");
    public static final String TEXT_70 = CallNotice.decode("");

    public static final String TEXT_71 = CallQuestServiceInfo.decode("");
    public static final String TEXT_72 = CallNotice.decode("");

    public static final String TEXT_73 = CallQuestServiceInfo.decode("");
    public static final String TEXT_74 = CallNotice.decode("");

    public static final String TEXT_75 = CallQuestServiceInfo.decode("");
    public static final String TEXT_76 = CallNotice.decode("");

    public static final String TEXT_77 = CallQuestServiceInfo.decode("");
    public static final String TEXT_78 = CallNotice.decode("");

    public static final String TEXT_79 = CallQuestServiceInfo.decode("");
    public static final String TEXT_80 = CallNotice.decode("");

    public static final String TEXT_81 = CallQuestServiceInfo.decode("");
    public static final String TEXT_82 = CallNotice.decode("");

    public static final String TEXT_83 = CallQuestServiceInfo.decode("");
    public static final String TEXT_84 = CallNotice.decode("");

    public static final String TEXT_85 = CallQuestServiceInfo.decode("");
    public static final String TEXT_86 = CallNotice.decode("");

    public static final String TEXT_87 = CallQuestServiceInfo.decode("");
    public static final String TEXT_88 = CallNotice.decode("");

    public static final String TEXT_89 = CallQuestServiceInfo.decode("");
    public static final String TEXT_90 = CallNotice.decode("");

    public static final String TEXT_91 = CallQuestServiceInfo.decode("");
    public static final String TEXT_92 = CallNotice.decode("");

    public static final String TEXT_93 = CallQuestServiceInfo.decode("");
    public static final String TEXT_94 = CallNotice.decode("");

    public static final String TEXT_95 = CallQuestServiceInfo.decode("");
    public static final String TEXT_96 = CallNotice.decode("");

    public static final String TEXT_97 = CallQuestServiceInfo.decode("");
    public static final String TEXT_98 = CallNotice.decode("");

    public static final String TEXT_99 = CallQuestServiceInfo.decode("");
    public static final String TEXT_100 = CallNotice.decode("");

    public static final String TEXT_101 = CallQuestServiceInfo.decode("");
    public static final String TEXT_102 = CallNotice.decode("");

    public static final String TEXT_103 = CallQuestServiceInfo.decode("");
    public static final String TEXT_104 = CallNotice.decode("");

    public static final String TEXT_105 = CallQuestServiceInfo.decode("");
    public static final String TEXT_106 = CallNotice.decode("");

    public static final String TEXT_107 = CallQuestServiceInfo.decode("");
    public static final String TEXT_108 = CallNotice.decode("");

    public static final String TEXT_109 = CallQuestServiceInfo.decode("");
    public static final String TEXT_110 = CallNotice.decode("");

    public static final String TEXT_111 = CallQuestServiceInfo.decode("");
    public static final String TEXT_112 = CallNotice.decode("");

    public static final String TEXT_113 = CallQuestServiceInfo.decode("");
    public static final String TEXT_114 = CallNotice.decode("");

    public static final String TEXT_115 = CallQuestServiceInfo.decode("");
    public static final String TEXT_116 = CallNotice.decode("");

    public static final String TEXT_117 = CallQuestServiceInfo.decode("");
    public static final String TEXT_118 = CallNotice.decode("");

    public static final String TEXT_119 = CallQuestServiceInfo.decode("");
    public static final String TEXT_120 = CallNotice.decode("");

    public static final String TEXT_121 = CallQuestServiceInfo.decode("");
    public static final String TEXT_122 = CallNotice.decode("");

    public static final String TEXT_123 = CallQuestServiceInfo.decode("");
    public static final String TEXT_124 = CallNotice.decode("");

    public static final String TEXT_125 = CallQuestServiceInfo.decode("");
    public static final String TEXT_126 = CallNotice.decode("");

    public static final String TEXT_127 = CallQuestServiceInfo.decode("");
    public static final String TEXT_128 = CallNotice.decode("");

    public static final String TEXT_129 = CallQuestServiceInfo.decode("");
    public static final String TEXT_130 = CallNotice.decode("");

    public static final String TEXT_131 = CallQuestServiceInfo.decode("");
    public static final String TEXT_132 = CallNotice.decode("");

    public static final String TEXT_133 = CallQuestServiceInfo.decode("");
    public static final String TEXT_134 = CallNotice.decode("");

    public static final String TEXT_135 = CallQuestServiceInfo.decode("");
    public static final String TEXT_136 = CallNotice.decode("");

    public static final String TEXT_137 = CallQuestServiceInfo.decode("");
    public static final String TEXT_138 = CallNotice.decode("");

    public static final String TEXT_139 = CallQuestServiceInfo.decode("");
    public static final String TEXT_140 = CallNotice.decode("");

    public static final String TEXT_141 = CallQuestServiceInfo.decode("");
    public static final String TEXT_142 = CallNotice.decode("");

    public static final String TEXT_143 = CallQuestServiceInfo.decode("");
    public static final String TEXT_144 = CallNotice.decode("");

    public static final String TEXT_145 = CallQuestServiceInfo.decode("");
    public static final String TEXT_146 = CallNotice.decode("");

    /**
     * This last text has no CallNotice partner, which leaves 147 texts in total.
     */
    public static final String TEXT_147 = CallQuestServiceInfo.decode("");

    public static final String STRING_ZERO = "";

    /**
     * These are boxed Byte objects, not byte primitives. Bitwise use unboxes them to int, so
     * FLAG_BIT_1 | FLAG_BIT_4 yields the int 5, and the result needs a cast to store back as a
     * byte.
     */
    public static final Byte FLAG_NONE = (byte) 0x00;
    /**
     * Each flag from here down sets exactly one bit, 0x01 through 0x20, so any combination can be
     * built by OR and tested by AND without overlap.
     */
    public static final Byte FLAG_BIT_1 = (byte) 0x01;
    public static final Byte FLAG_BIT_2 = (byte) 0x02;
    public static final Byte FLAG_BIT_4 = (byte) 0x04;
    public static final Byte FLAG_BIT_8 = (byte) 0x08;
    public static final Byte FLAG_BIT_16 = (byte) 0x10;
    public static final Byte FLAG_BIT_32 = (byte) 0x20;
}
