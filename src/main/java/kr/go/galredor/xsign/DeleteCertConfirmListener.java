/*
 * Runs when deletion is confirmed. It deletes the cert at the shared selected index through the
 * activity's CertStore. It then refreshes the list, returns the activity to its cert layout,
 * restarts it with its own intent and shows the outcome as a toast.
 */
package kr.go.galredor.xsign;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.soltato.magicxsign.MagicXSign_Exception;

import t7.BaseActivity;
import com.dream.magic.fido.authenticator.ResultActivity;

public class DeleteCertConfirmListener implements DialogInterface.OnClickListener {
    public final XSignCertListActivity activity;

    public DeleteCertConfirmListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This intent only carries the message for the toast; it is never started.
        Intent intent = new Intent(activity.context, ResultActivity.class);
        try {
            activity.certManager.deleteCertificate(BaseActivity.selectedIndex);
            intent.putExtra("Result", "인증서 삭제 성공");
        } catch (MagicXSign_Exception e) {
            // On MagicXSign_Exception, the library's error message replaces the success text.
            intent.putExtra("Result", e.getErrorMessage());
        } finally {
            // The finally block runs on both success and failure, so the screen is rebuilt even
            // when deletion failed.
            activity.makeCertListOnView();
            ArrayAdapter adapter = activity.certListAdapter;
            if (null != adapter)
                adapter.notifyDataSetChanged();
            activity.screenMode = 0;
            activity.manageLayout.setVisibility(View.INVISIBLE);
            activity.certLayout.setVisibility(View.VISIBLE);

            // Calling finish and then startActivity with the same intent recreates the screen, so
            // it shows fresh state.
            Intent mIntent = activity.getIntent();
            activity.finish();
            activity.startActivity(mIntent);
            Toast.makeText(activity.getApplicationContext(), intent.getStringExtra("Result"), Toast.LENGTH_SHORT).show();
        }
    }
}
