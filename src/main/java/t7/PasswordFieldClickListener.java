package t7;

import android.view.View;

import kr.go.galredor.xsign.XSignCertListActivity;

/**
 * Opens the secure keypad for the certificate password of the register screen (request 2222).
 */
public class PasswordFieldClickListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public PasswordFieldClickListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String hint = "인증서 비밀번호 입력";
        activity.startActivityForResult(activity.createTransKeyIntent(5, 2, hint, hint, 100, "", 2, 32), 2222);
    }
}
