/*
 * Ties a Play Services barcode detector to a camera preview. onCreate builds the detector with
 * this activity as its processor and wraps it in an autofocus camera source. The preview surface's
 * callbacks then start and stop the camera as the surface appears and disappears. Frames flow from
 * the camera into the detector, which calls receiveDetections, and the first hit is posted to the
 * UI thread to set the result and finish. The camera source is released in onDestroy.
 */
package sybevex.whitenight.barcodereader;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import sybevex.whitenight.R;

/**
 * Сканер QR-кода: камера показывает кадр, детектор ищет код. Первый найденный код возвращается
 * вызывающему экрану (код SUCCESS, extra "Barcode"), и экран закрывается.
 */
public class BarcodeCaptureActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Detector.Processor<Barcode> {

    CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);

        BarcodeDetector detector = new BarcodeDetector.Builder(this).build();
        detector.setProcessor(this);
        cameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).build();

        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            // Starting needs a live surface, so it waits for surfaceCreated; a missing camera
            // permission arrives here as a SecurityException, is only logged, and leaves the
            // preview blank.
            cameraSource.start(holder);
        } catch (IOException | SecurityException e) {
            Log.e("BarcodeCapture", "Camera did not start", e);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }

    // Вызывается детектором на его потоке для каждого кадра
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        if (barcodes.size() > 0) {
            final Barcode barcode = barcodes.valueAt(0);
            runOnUiThread(() -> {
                // Several frames can post before finish takes effect; this check keeps only the
                // first posted result.
                if (!isFinishing()) {
                    setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
                    finish();
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
