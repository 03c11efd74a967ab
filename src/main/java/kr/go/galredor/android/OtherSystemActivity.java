package kr.go.galredor.android;

/**
 * An in-app browser for pages of other systems (IN_OPEN_URL, IN_OPEN_URL_EXT).
 */
public class OtherSystemActivity extends WebScreenActivity {
}
