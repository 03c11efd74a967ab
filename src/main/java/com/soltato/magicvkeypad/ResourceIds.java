/*
 * Holds the names of the keypads' layouts, views, drawables and colors as plain public strings. It
 * resolves a name to a runtime id by combining a type prefix such as "id/" with the name and
 * asking the context's Resources for the identifier. getColorId searches the android package; the
 * other lookups search the app's own package. A name with no matching resource yields 0, so a
 * listener comparing a view id with it finds no match.
 */
package com.soltato.magicvkeypad;

import android.content.Context;

import app.quavifen.QuaviFenUtils;

/**
 * Resource names used by the keypads, resolved to ids at runtime.
 */
public final class ResourceIds {

	/**
	 * Supplies the Resources and the package name for every lookup, so it must be non-null before
	 * any get method is called.
	 */
	private Context context = null;

	public ResourceIds(Context c) {
		this.context = c;
	}

	/**
	 * Names carry no type prefix; the get method used decides whether a name is treated as a
	 * drawable, id, layout or color.
	 */
	public String ds_no_0 = "ds_no_0";
	public String ds_txt_s_prefix = "ds_txt_s_";
	public String ds_txt_s = "ds_txt_s";
	public String ds_txt_big_prefix = "ds_txt_big_";
	public String ds_no_c = "ds_no_c";
	public String ds_no_bg_nor = "ds_no_bg_nor";
	public String ds_txt_bg_nor = "ds_txt_bg_nor";
	public String ds_btn_top_bg_selector = "ds_btn_top_bg_selector";
	public String ds_btn_key_bg_selector = "ds_btn_key_bg_selector";
	public String ds_btn_no_0 = "ds_btn_no_0";
	public String num_white_0 = "num_white_0";
	public String ds_btn_no_replace = "ds_btn_no_replace";
	
	
	public String ds_charactivity = "ds_charactivity";
	public String char_activity = "char_activity";
	public String insertbox = "insertbox";
	private String char_okcancel_layout = "char_okcancel_layout";
	public String char_insertPin = "char_insertPin";
	public String char_key_insertPin = "char_key_insertPin";
	public String key_cp_shift = "key_cp_shift";
	public String char_insert_box_delete = "char_insert_box_delete";
	public String key_cp_close = "key_cp_close";
	public String key_cp_change = "key_cp_change";
	public String key_cp_replace = "key_cp_replace";
	public String key_cp_delete = "key_cp_delete";
	public String key_cp_space = "key_cp_space";
	public String char_ok = "char_ok";
	public String char_cancel = "char_cancel";
	public String char_key_ok = "char_key_ok";
	public String char_key_cancel = "char_key_cancel";
	public String charKeypad = "charKeypad";
	public String char_keypad = "char_keypad";
	public String key_cp_prefix = "key_cp_";
	
	public String char_first_line = "char_first_line";
	public String char_second_line = "char_second_line";
	public String char_third_line = "char_third_line";
	public String char_forth_line = "char_forth_line";
	
	/**
	 * Fields are grouped by name prefix: char_ and key_cp_, num_, widget, translucent, four_lines
	 * and row names.
	 */
	public String numkeypad = "numkeypad";
	public String numwidgetkeypad = "numwidgetkeypad";
	public String numtranslucentkeypad = "numtranslucentkeypad";
	public String ds_numactivity = "ds_numactivity";
	public String num_editView = "num_editView";
	public String num_rowkey_insertPin = "num_rowkey_insertPin";
	
	public String num_keypad = "num_keypad";

	public String num_keypad_widget = "num_keypad_widget";
	public String num_keypad_translucent = "num_keypad_translucent";
	public String num_keypad_fourlines = "num_keypad_fourlines";
	
	public String num_Keyboard_row = "num_Keyboard_row";
	public String num_Keyboard_row_right = "num_Keyboard_row_right";
	public String activity_view = "activity_view";
	
	public String key_delete = "key_delete";

	public String key_widget_delete = "key_widget_delete";
	/**
	 * KeyTouchListener2 and the delete click and long-click listeners compare this name's view id
	 * with the clicked view.
	 */
	public String key_translucent_delete = "key_translucent_delete";
	
	public String num_ok = "num_ok";
	public String num_cancel = "num_cancel";
	public String key_replace = "key_replace";
	
	public String numFourLinesKeypad = "numFourLinesKeypad";
	public String key_four_lines_ok = "key_four_lines_ok";
	public String key_four_lines_delete = "key_four_lines_delete";
	public String key_four_lines_replace = "key_four_lines_replace";
	public String logo_keypad_blank = "logo_keypad_blank";
	
	public String ds_txt_bg_press = "ds_txt_bg_press";
	/**
	 * Holds the same string as ds_txt_bg_nor, so both fields resolve to the same drawable.
	 */
	public String ds_txt_bg_nor2 = "ds_txt_bg_nor";
	
	public String ds_no_txt_bg_selector = "ds_no_txt_bg_selector";
	public String ds_widget_bg_selector = "ds_widget_bg_selector";
	/**
	 * KeyTouchListener2 sets this drawable on a key when the key is released.
	 */
	public String ds_translucent_bg_selector = "ds_translucent_bg_selector";
	
	/**
	 * KeyPressTouchListener swaps between these two: num01_ovr marks the pressed key and its three
	 * decoys, and num01_nor restores every key.
	 */
	public String num01_ovr = "num01_ovr";
	public String num01_nor = "num01_nor";
	
	public String num_ovr = "num_ovr";
	private String num_nor = "num_nor";
	
	public String num_rowkey_ok = "num_rowkey_ok";
	public String num_rowkey_cancel = "num_rowkey_cancel";
	public String key_row_replace = "key_row_replace";
	
	/**
	 * Each right_ field mirrors the row name without that prefix, such as right_key_row_delete
	 * beside key_row_delete.
	 */
	public String right_num_rowkey_ok = "right_num_rowkey_ok";
	public String right_num_rowkey_cancel = "right_num_rowkey_cancel";
	public String right_key_row_replace = "right_key_row_replace";
	
	public String right_num_rowkey_insertPin = "right_num_rowkey_insertPin";
	public String key_row_np1 = "key_row_np1";
	public String key_row_np0 = "key_row_np0";
	public String right_key_row_np1 = "right_key_row_np1";
	public String right_key_row_np0 = "right_key_row_np0";
	
	public String key_np1 = "key_np1";
	public String key_np0= "key_np0";
	
	/**
	 * The widget and four-lines groups have twelve names each (np0 to np11); the translucent group
	 * below has ten (np0 to np9).
	 */
	public String key_widget_np0 = "key_widget_np0";
	public String key_widget_np1 = "key_widget_np1";
	public String key_widget_np2 = "key_widget_np2";
	public String key_widget_np3 = "key_widget_np3";
	public String key_widget_np4 = "key_widget_np4";
	public String key_widget_np5 = "key_widget_np5";
	public String key_widget_np6 = "key_widget_np6";
	public String key_widget_np7 = "key_widget_np7";
	public String key_widget_np8 = "key_widget_np8";
	public String key_widget_np9 = "key_widget_np9";
	public String key_widget_np10 = "key_widget_np10";
	public String key_widget_np11 = "key_widget_np11";
	
	public String ds_widget_btn_normal_shape = "ds_widget_btn_normal_shape";
	public String ds_widget_btn_pressed_shape = "ds_widget_btn_pressed_shape";
	
	public String key_translucent_np0 = "key_translucent_np0";
	public String key_translucent_np1 = "key_translucent_np1";
	public String key_translucent_np2 = "key_translucent_np2";
	public String key_translucent_np3 = "key_translucent_np3";
	public String key_translucent_np4 = "key_translucent_np4";
	public String key_translucent_np5 = "key_translucent_np5";
	public String key_translucent_np6 = "key_translucent_np6";
	public String key_translucent_np7 = "key_translucent_np7";
	public String key_translucent_np8 = "key_translucent_np8";
	public String key_translucent_np9 = "key_translucent_np9";
	
	public String key_four_lines_np0 = "key_four_lines_np0";
	public String key_four_lines_np1 = "key_four_lines_np1";
	public String key_four_lines_np2 = "key_four_lines_np2";
	public String key_four_lines_np3 = "key_four_lines_np3";
	public String key_four_lines_np4 = "key_four_lines_np4";
	public String key_four_lines_np5 = "key_four_lines_np5";
	public String key_four_lines_np6 = "key_four_lines_np6";
	public String key_four_lines_np7 = "key_four_lines_np7";
	public String key_four_lines_np8 = "key_four_lines_np8";
	public String key_four_lines_np9 = "key_four_lines_np9";
	public String key_four_lines_np10 = "key_four_lines_np10";
	public String key_four_lines_np11 = "key_four_lines_np11";
	
	public String row_insert_box_delete = "row_insert_box_delete";
	
	public String num_key_ok = "num_key_ok";
	public String num_widget_key_ok = "num_widget_key_ok";
	/**
	 * CharKeyClickListener compares this name's view id with the clicked view to detect the OK
	 * key.
	 */
	public String num_translucent_key_ok = "num_translucent_key_ok";
	
	public String num_key_cancel = "num_key_cancel";
	public String num_insert_box_delete = "num_insert_box_delete";
	public String num_key_insertPin = "num_key_insertPin";
	public String num_insertbox = "num_insertbox";
	public String num_row_insertbox = "num_row_insertbox";
	/**
	 * Same string as num_row_insertbox, so both fields resolve to one id.
	 */
	public String num_row_insertbox2 = "num_row_insertbox";
	public String insert_box_delete = "insert_box_delete";
	public String key_row_delete = "key_row_delete";
	
	public String right_key_row_delete = "right_key_row_delete";
	public String right_num_row_insertbox = "right_num_row_insertbox";
	public String right_row_insert_box_delete = "right_row_insert_box_delete";
	
	/**
	 * Resolves a type-qualified resource name in the application package.
	 */
	private int getResourceId(String sId) {
		// getIdentifier returns 0 when nothing matches, and 0 is never a valid resource id, so
		// callers can test for it.
		return context.getResources().getIdentifier(sId, null,
				context.getPackageName());
	}

	/**
	 * drawable
	 */
	public final int getDrawableId(String sId) {
		// Combines the "drawable/" prefix with the name through QuaviFenUtils.concatenate, then
		// resolves the result in the app package.
		String sFullId = QuaviFenUtils.concatenate("drawable/", sId);
		return getResourceId(sFullId);
	}

	public final int getViewId(String sId) {
		String sFullId = QuaviFenUtils.concatenate("id/", sId);
		return getResourceId(sFullId);
	}

	public final int getLayoutId(String sId) {
		String sFullId = QuaviFenUtils.concatenate("layout/", sId);
		return getResourceId(sFullId);
	}
	
	/**
	 * Resolves in the "android" package, so only framework colors are found; a color defined only
	 * by the app gives 0.
	 */
	public final int getColorId(String sId) {
		String sFullId = QuaviFenUtils.concatenate("color/", sId);
		return context.getResources().getIdentifier(sFullId, null,
				"android");
	}
	
}
