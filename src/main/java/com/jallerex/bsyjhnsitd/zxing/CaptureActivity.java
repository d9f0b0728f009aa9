/*
 * Opens the camera in onResume and releases it in onPause, while the SurfaceHolder callback
 * attaches the preview once the surface exists. Every preview frame goes to onPreviewFrame, which
 * reads its luminance plane as a grayscale image and runs the QR reader over it. The first decoded
 * text is sent as the device id to SettingWifiHintActivity, and frame callbacks then stop. A
 * static field exposes the live instance to other screens.
 */
package com.jallerex.bsyjhnsitd.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.config.CommonAttribute;
import com.jallerex.bsyjhnsitd.ui.SettingWifiHintActivity;
import com.jallerex.bsyjhnsitd.ui.base.BaseActivity;

import java.io.IOException;

/**
 * Scans the device's QR code: each camera preview frame is decoded until one holds a code, whose
 * text is the device id. Stays open until MyInfoActivity closes the add flow.
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public static CaptureActivity mCaptureActivity;

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate; it only inflates the layout and wires the
        // title bar, and BaseActivity.onCreate then registers the screen.
        setContentView(R.layout.zxing_capture_activity);
        super.onCreate(savedInstanceState);
        mCaptureActivity = this;
        initView();
        initListener();
    }

    private void initView() {
        mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
    }

    private void initListener() {
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() returns null when the device has no back-facing camera, hence the check.
        mCamera = Camera.open();
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
            // Starts the preview on every resume; on first start surfaceCreated later attaches the
            // display and starts it again.
            mCamera.startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so an older instance's destroy
        // cannot wipe a newer instance's entry.
        if (mCaptureActivity == this) {
            mCaptureActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the first width*height bytes, the Y plane of the YUV preview data, as a grayscale
        // image of the whole frame; the final false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException when the frame holds no readable code, which skips
            // the steps below.
            String deviceId = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Stops further frames so one scan starts the next screen only once.
            camera.setPreviewCallback(null);
            Intent intent = new Intent(this, SettingWifiHintActivity.class);
            intent.putExtra(CommonAttribute.DeviceIdAttr, deviceId);
            startActivity(intent);
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            // The one reader is reused across frames, so it is reset after every attempt, whether
            // it succeeded or not.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                // setPreviewDisplay needs the surface, which exists only from this callback on.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
