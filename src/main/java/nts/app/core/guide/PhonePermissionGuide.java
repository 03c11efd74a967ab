/*
 * Static wrapper that forwards show, setButtonListener and dismiss to one PermissionGuide built
 * with the phone message string.
 */
package nts.app.core.guide;

import android.app.Activity;
import android.view.View;

import kr.go.galredor.android.R;

/**
 * The guide shown before the phone permission is asked for.
 */
public class PhonePermissionGuide {

    /**
     * Created once when the class loads and shared by every caller, so dismiss acts on the same
     * guide that show opened.
     */
    private static final PermissionGuide guide = new PermissionGuide(R.string.guide_phone_msg);

    public static void show(Activity activity) {
        guide.show(activity);
    }

    public static void setButtonListener(String name, View.OnClickListener listener) {
        guide.setButtonListener(name, listener);
    }

    public static void dismiss() {
        guide.dismiss();
    }
}
