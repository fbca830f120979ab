/*
 * Has no layout of its own. On first creation it launches the camera app, then decodes the
 * returned thumbnail with ZXing in onActivityResult and finishes right away with a result code.
 * The decoded text fills both rawValue and displayValue of a Vision Barcode. A cancelled capture,
 * or a picture with no readable code, gives CommonStatusCodes.ERROR.
 */
package com.jaldavex.hidok.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Takes a picture with the camera app and reads the QR code or barcode in it. A code found is
 * returned under "Barcode" with CommonStatusCodes.SUCCESS; a picture with none returns no Barcode.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    private static final int RC_TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreation while the camera is open does not launch it
        // again.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small thumbnail under "data",
        // which limits how small or dense a code can be and still decode.
        Bitmap picture = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        String value = picture == null ? null : decode(picture);
        if (value != null) {
            Barcode barcode = new Barcode();
            barcode.rawValue = value;
            barcode.displayValue = value;
            setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
        } else {
            setResult(CommonStatusCodes.ERROR);
        }
        finish();
    }

    private static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Holds one ARGB int per pixel, row by row; a 160 by 120 thumbnail gives 19,200 entries.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
