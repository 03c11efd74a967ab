/*
 * Fragment kept across configuration changes, because onCreate calls setRetainInstance(true). Its
 * fields are a byte array, two strings, an index, a list and an Integer matrix, and they keep
 * their values while the activity is recreated. All fields and accessors are private, so only this
 * class can reach them.
 */
package com.soltato.magicvkeypad;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class TaskFragment extends Fragment {
	private byte[] cipherBytes = null;
	private String inputText = "";
	private String resultText = "";
	private int index = 0;
	private ArrayList items = null;
	private Integer[][] matrix = null;
	private String taskTag = "task_fragment";

	private int getIndex() {
		return this.index;
	}

	private void setIndex(int index) {
		this.index = index;
	}

	private void setInputText(String inputText) {
		this.inputText = inputText;
	}

	private void setItems(ArrayList items) {
		this.items = items;
	}

	private void setCipherBytes(byte[] bytes) {
		this.cipherBytes = bytes;
	}

	private void setMatrix(Integer[][] matrix) {
		this.matrix = matrix;
	}

	private void setResultText(String resultText) {
		this.resultText = resultText;
	}

	private byte[] getCipherBytes() {
		return this.cipherBytes;
	}

	private String getInputText() {
		return this.inputText;
	}

	private String getResultText() {
		return this.resultText;
	}

	private ArrayList getItems() {
		return this.items;
	}

	private Integer[][] getMatrix() {
		return this.matrix;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment is not destroyed and rebuilt with its activity, so onDestroy runs
		// only when the fragment is finally removed.
		setRetainInstance(true);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
