package kr.go.galredor.android;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start under Robolectric, its host: mvn -B test -Dtest=AppStart
 * launches SplashScreenActivity, then MainActivity, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = MainActivityTest.start();
        System.out.println("screen : " + main.getClass().getName() + " \"" + main.getTitle() + "\"");
        System.out.println("loaded : " + shadowOf(MainActivity.webView).getLastLoadedUrl());
        System.out.println("header : " + (MainActivity.headerLayout.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", button : " + main.mainButton.getText());
    }
}
