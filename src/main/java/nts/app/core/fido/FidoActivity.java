package nts.app.core.fido;

import android.app.Activity;
import android.os.Bundle;

/**
 * FIDO SDK 가 등록, 인증, 해지를 진행하는 화면 (투명). SDK 는 결과를 보내며 이 화면을 닫는다.
 */
public class FidoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (FidoHelper.current == null) {
			finish();
			return;
		}
		FidoHelper.current.run(this);
	}
}
