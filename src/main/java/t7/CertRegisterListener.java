package t7;

import android.app.AlertDialog;
import android.view.View;

import com.quarira.transkey.TransKeyCipher;
import com.soltato.magicxsign.MagicXSign_Exception;

import kr.go.galredor.xsign.XSignCertListActivity;

/**
 * Registers the chosen certificate: checks the form, signs with the certificate under the typed password
 * (as the sign-in does), and sends CertRequestTask one String[6]: cert (the signature), txprDscmNo, randomEnc
 * (the VID random), resnoEncLtr (the identity number: the resident number's first six digits followed by the
 * keypad cipher of the last seven, or the ten digits of a business licence), enck (the keypad's key, in hex,
 * for a resident number) and userType.
 */
public class CertRegisterListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public CertRegisterListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    private void alert(String message) {
        new AlertDialog.Builder(activity.context).setMessage(message).setPositiveButton("확인", null).show();
    }

    @Override
    public void onClick(View v) {
        String resnoEncLtr;
        String enck = "";
        if (activity.currentTabIndex == 0) {
            String front = activity.ssn1Input.getText().toString();
            if (!front.matches("\\d{6}") || activity.secureInputCert == null || activity.secureInputCert.dataLength != 7) {
                alert("주민등록번호를 입력하세요.");
                return;
            }
            resnoEncLtr = front + activity.secureInputCert.cipherDataEx;
            enck = TransKeyCipher.asHexString(activity.secureInputCert.secureKey);
        } else {
            resnoEncLtr = activity.businessLicense1Input.getText().toString()
                    + activity.businessLicense2Input.getText() + activity.businessLicense3Input.getText();
            if (!resnoEncLtr.matches("\\d{10}")) {
                alert("사업자등록번호를 입력하세요.");
                return;
            }
        }
        if (activity.secureInputLogin == null || activity.secureInputLogin.dataLength == 0) {
            alert("인증서 비밀번호를 입력하세요.");
            return;
        }
        String password = activity.secureInputLogin.getPlainData();
        int alias = BaseActivity.selectedIndex;
        try {
            activity.lastSignData = activity.certManager.base64Encode(activity.certManager.signData(alias, "", password));
            activity.certManager.signDocuments(alias, password);
            activity.lastRandomEnc = activity.certManager.base64Encode(XSignCertListActivity.lastSignature);
        } catch (MagicXSign_Exception e) {
            if (e.getErrorCode() == 2004) {
                activity.showPasswordFailDialog();
            } else {
                alert(e.getErrorMessage());
            }
            return;
        }
        activity.progressDialog.show();
        activity.new CertRequestTask().execute((Object[]) new String[] { activity.lastSignData, activity.txprDscmNo,
                activity.lastRandomEnc, resnoEncLtr, enck, activity.userType });
    }
}
