/*
 * Screen for choosing an authenticator when there is more than one. It reads AuthenticatorInfo
 * JSON strings from the intent, shows a title for each, and returns the chosen AAID in a one-item
 * "DEG_SELECT" list. Cancel, back and selection all go through finishWith to the static callback
 * set beforehand.
 */
package com.dream.magic.fido.client.asm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dream.magic.fido.client.ResourceIdResolver;
import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;

/**
 * 인증장치가 둘 이상일 때 사용자가 하나를 고르는 화면. 고른 AAID 는 "DEG_SELECT" 로, 닫으면 errorCode 3 으로 콜백에 간다.
 */
public class AsmListActivity extends Activity {

	public interface AsmListActivityCallback {
		void onAsmListResult(int requestCode, int resultCode, Intent data);
	}

	public static String REST_DEREG_USERNAME = null;
	public static String REST_DEREG_DEVICEID = null;
	public static String REST_DEREG_URL = null;

	/**
	 * Static, so only the most recently set callback and code receive results.
	 */
	private static AsmListActivityCallback callback = null;
	private static int callbackCode = 0;

	private final ArrayList<String> aaids = new ArrayList<String>();

	public static void setAsmListActivityCallback(int requestCode, AsmListActivityCallback cb) {
		callbackCode = requestCode;
		callback = cb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIdResolver.getLayoutResId(this, "fc_activity_asmlist"));

		ArrayList<String> titles = new ArrayList<String>();
		// A missing "authInfoArray" extra shows an empty list.
		ArrayList<String> infos = getIntent().getStringArrayListExtra("authInfoArray");
		if (infos != null) {
			for (String json : infos) {
				AuthenticatorInfo ai = GJson.gson.fromJson(json, AuthenticatorInfo.class);
				// aaids is filled in step with titles, so a list position maps straight to its
				// AAID.
				aaids.add(ai.getAAID());
				// Falls back to the AAID when an authenticator has no title.
				titles.add(ai.getTitle() != null ? ai.getTitle() : ai.getAAID());
			}
		}
		ListView list = (ListView) findViewById(ResourceIdResolver.getIdResId(this, "asm_List"));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> selected = new ArrayList<String>();
				selected.add(aaids.get(position));
				Intent data = new Intent();
				data.putStringArrayListExtra("DEG_SELECT", selected);
				finishWith(RESULT_OK, data);
			}
		});
		findViewById(ResourceIdResolver.getIdResId(this, "asmlist_cancel_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(RESULT_CANCELED, null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishWith(RESULT_CANCELED, null);
	}

	private void finishWith(int resultCode, Intent data) {
		// Only cancels arrive here without data; they carry errorCode 3 as a short, while a
		// selection carries no errorCode.
		if (data == null) {
			data = new Intent();
			data.putExtra("errorCode", (short) 3);
		}
		finish();
		overridePendingTransition(0, 0);
		// With no callback set, the result is dropped and the screen still closes.
		if (callback != null) {
			callback.onAsmListResult(callbackCode, resultCode, data);
		}
	}
}
