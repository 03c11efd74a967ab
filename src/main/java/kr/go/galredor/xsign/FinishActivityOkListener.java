/*
 * Behaves the same as FinishActivityListener: a click on its dialog button finishes the task's
 * activity.
 */
package kr.go.galredor.xsign;

import android.content.DialogInterface;

public class FinishActivityOkListener implements DialogInterface.OnClickListener {
    public final XSignCertListActivity.CertRequestTask task;

    public FinishActivityOkListener(XSignCertListActivity.CertRequestTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.finish();
    }
}
