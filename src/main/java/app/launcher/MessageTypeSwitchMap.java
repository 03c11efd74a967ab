/*
 * Gives each of four MessageType constants a fixed case number from 1 to 4 at its ordinal, so a
 * switch can index this array by ordinal. Slots for other constants stay 0, and a constant missing
 * at run time is skipped.
 */
package app.launcher;

public class MessageTypeSwitchMap {

	public static final int[] $SwitchMap$ocs$MessageType = new int[MessageType
			.values().length];

	static {
		try {
			$SwitchMap$ocs$MessageType[MessageType.K
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
			/* ignore */
		}
		try {
			$SwitchMap$ocs$MessageType[MessageType.h
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
			/* ignore */
		}
		try {
			$SwitchMap$ocs$MessageType[MessageType.m
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
			/* ignore */
		}
		try {
			$SwitchMap$ocs$MessageType[MessageType.d
					.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
			/* ignore */
		}
	}
}
