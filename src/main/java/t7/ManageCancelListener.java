package t7;

import kr.go.galredor.xsign.XSignCertListActivity;

/**
 * The manage screen's cancel button: the same as its back button.
 */
public class ManageCancelListener extends ManageBackListener {
    public ManageCancelListener(XSignCertListActivity activity) {
        super(activity);
    }
}
