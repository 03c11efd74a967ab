/*
 * Starts two screens directly with Robolectric, without the splash, and checks what each returns
 * to its caller. One is the business viewer opened with a BLICENSE_CAPTURE_SAFER request: it must
 * mark its window secure, load the document URL, and on close hand back the next page. The other
 * is the QR code screen, fed a picture of a real QR code in place of a camera shot, which must
 * return the code's text.
 */
package kr.go.galredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void businessViewerIsSecureAndHandsBackTheNextPage() {
        String info = "{\"actionId\":\"BLICENSE_CAPTURE_SAFER\",\"data\":{\"url\":\"http://127.0.0.1/doc\","
                + "\"loadUrl\":\"http://127.0.0.1/next\",\"params\":\"{}\",\"callActionId\":\"A1\"}}";
        // The viewer reads its request as JSON from the sInfo extra and shows data.url.
        Activity viewer = Robolectric.buildActivity(CaptureSaferViewerBusinessActivity.class,
                new Intent().putExtra("sInfo", info)).setup().get();
        // FLAG_SECURE set on the window blocks screenshots and screen recording of the document.
        assertNotEquals(0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        // The cast succeeds, so the business viewer is a CaptureSaferViewerActivity and its
        // webView field holds the loaded page.
        assertEquals("http://127.0.0.1/doc",
                shadowOf(((CaptureSaferViewerActivity) viewer).webView).getLastLoadedUrl());
        viewer.findViewById(R.id.btn_close).performClick();
        ShadowActivity shadow = shadowOf(viewer);
        // The result carries the same loadUrl and callActionId extras that MainActivity's result
        // handler loads and calls.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("http://127.0.0.1/next", shadow.getResultIntent().getStringExtra("loadUrl"));
        assertEquals("A1", shadow.getResultIntent().getStringExtra("callActionId"));
    }

    @Test
    public void qrCodeScreenReturnsTheCodesText() throws Exception {
        String text = "{\"authcode\":\"123456\"}";
        // Encodes the text into a 200 by 200 module matrix, then paints it pixel by pixel, black
        // where a module is set and white elsewhere.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(qr);
        // setup makes the screen start a camera screen for a result. The painted bitmap is
        // returned in the data extra.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The decoded text comes back under the url extra, even though it is JSON here.
        assertEquals(text, shadow.getResultIntent().getStringExtra("url"));
    }
}
