package t7;

import android.view.View;

import kr.go.galredor.xsign.XSignCertListActivity;

/**
 * Opens the secure number keypad for the last seven digits of the resident number (request 3333).
 */
public class Ssn2ClickListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public Ssn2ClickListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String hint = "주민등록번호 뒷자리 입력";
        activity.startActivityForResult(activity.createTransKeyIntent(4, 2, hint, hint, 7, "", 2, 32), 3333);
    }
}
