package t7;

import kr.go.galredor.xsign.XSignCertListActivity;

/**
 * The register screen's close button: the same as its cancel button.
 */
public class AddCertCloseListener extends AddCertCancelListener {
    public AddCertCloseListener(XSignCertListActivity activity) {
        super(activity);
    }
}
