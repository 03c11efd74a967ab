/*
 * Shows an alert with a title, a message and one button, and passes a stored short code to a
 * listener when the button is pressed. The title, message and code survive re-creation through the
 * saved-state bundle. The listener does not survive re-creation, so onCreate fetches it again from
 * the host activity when the host is one of the two verification activities. onCreateView finds
 * the layout and view ids by name through AuthenticatorHelper, and it stores the context that
 * onClick later uses to resolve the button id.
 */
package com.dream.magic.fido.authenticator.finger.local;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dream.magic.fido.authenticator.AuthenticatorHelper;

public final class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set only in onCreateView and read by onClick, so a click can be handled only after the view
     * has been created.
     */
    private Context context = null;

    private String mTitle = null;
    private String mMessage = null;
    /**
     * Handed unchanged to AlertResultListener.onAlertResult when the button is pressed. It stays 0
     * unless a caller gives another code.
     */
    private short resultCode = 0;
    private AlertResultListener listener = null;

    /**
     * Receives the code that was stored in the fragment when the user confirms the alert.
     */
    public interface AlertResultListener {
        void onAlertResult(short result);
    }

    /**
     * The framework uses this constructor when it re-creates the fragment. Title, message and code
     * come back from the saved state, and the listener from the host activity.
     */
    public AlertDialogFragment() {

    }

    /**
     * The listener given here lives only in memory. If the fragment is re-created, onCreate has to
     * find it again from the host activity.
     */
    public AlertDialogFragment(String title, String message, short code, AlertResultListener l) {
        mTitle = title;
        mMessage = message;
        resultCode = code;
        listener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle is present only on re-creation, and then it replaces the null fields left by
        // the no-argument constructor.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("alert_title");
            mMessage = savedInstanceState.getString("alert_message");
            resultCode = savedInstanceState.getShort("alert_code");
        }
        // Runs only when no listener is set yet. If the host is neither activity type, the
        // listener stays null and the button only dismisses the dialog.
        if (listener == null && getActivity() instanceof UserLocalVerificationActivity) {
            listener = UserLocalVerificationActivity.getDialogListener((UserLocalVerificationActivity) getActivity());
        } else if (listener == null && getActivity() instanceof UserLocal_Normal_Activity) {
            listener = UserLocal_Normal_Activity.getDialogListener((UserLocal_Normal_Activity) getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or the restored dialog shows null
        // text and code 0.
        outState.putString("alert_title", mTitle);
        outState.putString("alert_message", mMessage);
        outState.putShort("alert_code", resultCode);
    }

    @Override
    public void onClick(View v) {
        // The id is looked up by name on each click and compared with the clicked view, so other
        // views passed in do nothing.
        if (v.getId() == AuthenticatorHelper.getIdRes(context, "alert_btn")) {
            dismiss();
            if (listener != null) {
                listener.onAlertResult(resultCode);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getDialog().getContext();
        // A transparent window background lets only the inflated layout's own drawing show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it, so the button is the only way to reach the
        // listener from the dialog itself.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        View rootView = inflater.inflate(AuthenticatorHelper.getLayoutRes(context, "auth_alert_container"), container, false);
        TextView title = (TextView) rootView.findViewById(AuthenticatorHelper.getIdRes(context, "alert_title"));
        title.setText(mTitle);
        TextView detail = (TextView) rootView.findViewById(AuthenticatorHelper.getIdRes(context, "alert_detail"));
        detail.setText(mMessage);

        Button confirm = (Button) rootView.findViewById(AuthenticatorHelper.getIdRes(context, "alert_btn"));
        confirm.setOnClickListener(this);

        return rootView;
    }
}
