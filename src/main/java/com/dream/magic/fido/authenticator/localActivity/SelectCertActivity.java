/*
 * Screen for choosing one of several signing certificates. It reads base64url certificate strings
 * from the intent and lists their subject names. It reports the choice, or a cancel on back press,
 * through ResultActivity's static callback under key "bundle_uvresult", not through setResult.
 */
package com.dream.magic.fido.authenticator.localActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dream.magic.fido.authenticator.AuthenticatorHelper;
import com.dream.magic.fido.authenticator.ResultActivity;
import com.dream.magic.fido.uaf.util.Base64URLHelper;
import com.soltato.jcaos.x509.X509Certificate;

import java.util.ArrayList;

/**
 * 등록된 서명용 인증서가 여럿일 때 하나를 고르는 화면. 고른 인증서는 "SelectedSignCert" 로, 닫으면 usercancel 로
 * ResultActivity 의 콜백에 간다.
 */
public class SelectCertActivity extends Activity {

	private ArrayList<String> certs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AuthenticatorHelper.getLayoutRes(this, "auth_activity_cert_list"));

		// The list comes from the "SingCertList" extra; a missing extra becomes an empty list and
		// an empty screen.
		certs = getIntent().getStringArrayListExtra("SingCertList");
		if (certs == null) {
			certs = new ArrayList<String>();
		}
		ArrayList<String> names = new ArrayList<String>();
		for (String cert : certs) {
			String name = cert;
			try {
				// Shows the subject DN. An entry that fails to decode or parse is shown as its raw
				// string, so names stays aligned index for index with certs.
				name = X509Certificate.getInstance(Base64URLHelper.decode(cert)).getSubjectDN().getName();
			} catch (Exception e) {
				// 해석할 수 없는 값은 그대로 보인다.
			}
			names.add(name);
		}
		ListView list = (ListView) findViewById(AuthenticatorHelper.getIdRes(this, "cert_list_view"));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("usercancel", false);
				bundle.putBoolean("internalerror", false);
				// Returns the original encoded string rather than the display name, so the caller
				// gets back exactly the value it sent.
				bundle.putString("SelectedSignCert", certs.get(position));
				finishWith(bundle);
			}
		});
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		// A cancel sets only usercancel; internalerror and SelectedSignCert are absent from the
		// bundle.
		bundle.putBoolean("usercancel", true);
		finishWith(bundle);
	}

	private void finishWith(Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtra("bundle_uvresult", bundle);
		// The screen finishes with no closing animation before the result is delivered.
		// ResultActivity.finishCallback must already be set, or the callback call throws
		// NullPointerException.
		finish();
		overridePendingTransition(0, 0);
		ResultActivity.finishCallback.onActivityResult(ResultActivity.requestCode, RESULT_OK, intent);
	}
}
