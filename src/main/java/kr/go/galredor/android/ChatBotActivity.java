package kr.go.galredor.android;

import nts.app.core.util.AppUtil;

/**
 * The chatbot page (CHATBOT_OPEN with its url, or the main screen's button).
 */
public class ChatBotActivity extends WebScreenActivity {

    @Override
    public String defaultUrl() {
        return AppUtil.chatbotUrl;
    }
}
