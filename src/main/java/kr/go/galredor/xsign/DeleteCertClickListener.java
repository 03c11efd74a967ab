/*
 * Handles the delete button on the certificate list screen by showing a confirmation dialog.
 * Confirming hands off to DeleteCertConfirmListener; the cancel button only closes the dialog. The
 * dialog uses the delete_dialog layout with that layout's own title view hidden, and takes its
 * title from a string resource instead.
 */
package kr.go.galredor.xsign;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import kr.go.galredor.android.R;
import t7.BaseActivity;

public class DeleteCertClickListener implements View.OnClickListener {
    public final XSignCertListActivity activity;

    public DeleteCertClickListener(XSignCertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        XSignCertListActivity activity = this.activity;
        // selectedIndex must lie within certInfos, or get throws IndexOutOfBoundsException
        // before any dialog appears.
        CertStore.CertInfo cert = activity.certInfos.get(BaseActivity.selectedIndex);
        // The dialog is built on the activity's context field. Because setCancelable(false) is
        // set, only the two buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.context);
        LayoutInflater inflater = (LayoutInflater) this.activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View deleteDialog = inflater.inflate(R.layout.delete_dialog, null);

        ((TextView) deleteDialog.findViewById(R.id.dialogtitledelete)).setVisibility(View.GONE);
        builder.setTitle(R.string.function_list_cert_delete);
        builder.setCancelable(false);
        builder.setView(deleteDialog);
        builder.setPositiveButton(R.string.dialog_confirm_delete, new DeleteCertConfirmListener(activity));
        builder.setNegativeButton("취소", null);

        builder.create().show();
    }
}
