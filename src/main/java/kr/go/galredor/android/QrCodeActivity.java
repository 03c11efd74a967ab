/*
 * Starts the camera app, decodes a QR code from the returned picture with ZXing and hands its text
 * back as extra "url" with RESULT_OK. On any other outcome it finishes without setting a result,
 * and an undecodable picture also shows a toast.
 */
package kr.go.galredor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads a QR code (FIDO_AUTH_QRCODE): takes a picture with the camera app and decodes it; the
 * code's text comes back to MainActivity as extra "url".
 */
public class QrCodeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start, so that recreating the activity while the camera is open does not
        // launch the camera a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // Without an output file, the camera app returns a small thumbnail bitmap under extra
            // "data", and that thumbnail is what gets decoded.
            String text = decode((Bitmap) data.getExtras().get("data"));
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra("url", text));
            } else {
                Toast.makeText(this, "QR코드를 인식하지 못하였습니다.", Toast.LENGTH_LONG).show();
            }
        }
        // Finishes in every case; when setResult was not called, the caller gets RESULT_CANCELED.
        finish();
    }

    /** the text of the QR code in the picture, or null */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One ARGB int per pixel with row stride w, so a 160x120 thumbnail fills 19200 ints.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
