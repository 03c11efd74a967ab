package androidx.fragment.app;

/**
 * The app's own helper (not an AndroidX class, despite the package): the values of an enum that
 * is kept as int codes, which run from 1 to count.
 */
public final class EnumCodes {

	private EnumCodes() {
	}

	public static int[] values(int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = i + 1;
		}
		return values;
	}
}
