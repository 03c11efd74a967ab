package kr.go.galredor.android;

import nts.app.core.util.AppUtil;

/**
 * The intro pages shown once, on the first start.
 */
public class WebIntroActivity extends WebScreenActivity {

    @Override
    public String defaultUrl() {
        return AppUtil.introUrl;
    }
}
