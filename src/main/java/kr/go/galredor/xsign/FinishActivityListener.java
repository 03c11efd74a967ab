/*
 * Dialog button handler that finishes the activity of the given CertRequestTask, whichever button
 * it is attached to.
 */
package kr.go.galredor.xsign;

import android.content.DialogInterface;

public class FinishActivityListener implements DialogInterface.OnClickListener {
    public final XSignCertListActivity.CertRequestTask task;

    public FinishActivityListener(XSignCertListActivity.CertRequestTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.finish();
    }
}
