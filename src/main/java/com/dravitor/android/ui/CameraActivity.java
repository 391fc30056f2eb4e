/*
 * Runs a single-shot capture with the back camera. onCreate picks the back camera's id, onResume
 * opens it and attaches a CameraPreview, and onPause releases both, so the camera is held only
 * while the screen is in front. takePicture keeps the JPEG bytes in mPictureData and swaps the
 * shutter button for the save/cancel dialog. saveClicked writes those bytes to the cache directory
 * and finishes with the path, while cancelClicked drops them and restarts the preview.
 * mPictureData lasts across pause and resume, so a taken picture still waits for a decision after
 * the camera is reopened.
 */
package com.dravitor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the back camera (the patient profile's insurance card pictures). On save the
 * JPEG is written to a file whose path comes back in the result under EXTRA_FILE_PATH (and as the
 * result's data Uri); the caller tells the pictures apart by its request code. Cancel or back ends
 * with RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
    public static final String TAG = CameraActivity.class.getSimpleName();
    public static final String EXTRA_FILE_PATH = "file_path";

    // Views are bound by CameraActivity$$ViewInjector
    public FrameLayout cameraPreview;
    public LinearLayout mAnimationLayout;
    public LinearLayout mDialog;
    public Button mButton;
    public LinearLayout mNoCameraDialog;
    public Button saveButton;
    public Button continueButton;
    public Button cancelButton;

    private Camera mCamera;
    /**
     * -1 means no back camera was found. onCreate shows the no-camera dialog for it, and onResume
     * then skips opening a camera.
     */
    private int mCameraId = -1;
    private CameraPreview mPreview;
    /**
     * Set by the picture callback and cleared only by cancelClicked. onPause keeps it, so onResume
     * can show the dialog again.
     */
    private byte[] mPictureData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ButterKnife.inject(this);

        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first back-facing camera wins, and the loop stops there. With a front camera at 0
        // and a back camera at 1, mCameraId becomes 1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraId = i;
                break;
            }
        }
        // Without a back camera, the instructions and the shutter button are hidden and only the
        // no-camera dialog remains.
        if (mCameraId == -1) {
            mAnimationLayout.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
            mNoCameraDialog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraId == -1) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable. The
            // catch then shows the no-camera dialog, and mCamera stays null, so takePicture does
            // nothing.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "The back camera could not be opened", e);
            mButton.setVisibility(View.GONE);
            mNoCameraDialog.setVisibility(View.VISIBLE);
            return;
        }
        // A new preview is built on each resume because onPause removes and drops the old one.
        mPreview = new CameraPreview(this, mCamera);
        cameraPreview.addView(mPreview);
        // A picture taken before a pause is still waiting for save or cancel.
        if (mPictureData != null) {
            mButton.setVisibility(View.GONE);
            mDialog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The preview is stopped before release, and the camera is released on every pause so
            // other apps can open it. Setting mCamera to null makes takePicture and cancelClicked
            // skip the camera until onResume opens it again.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mPreview != null) {
            cameraPreview.removeView(mPreview);
            mPreview = null;
        }
        super.onPause();
    }

    public void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Disabled until the callback returns, so a second capture cannot start while this one is
        // running.
        mButton.setEnabled(false);
        // Only the JPEG callback is passed. The preview stops once the picture is taken, which is
        // why cancelClicked restarts it.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mPictureData = data;
                mButton.setEnabled(true);
                mButton.setVisibility(View.GONE);
                mDialog.setVisibility(View.VISIBLE);
            }
        });
    }

    public void saveClicked() {
        if (mPictureData == null) {
            return;
        }
        // The name comes from the current milliseconds, so each save writes a new file in the
        // app's cache directory.
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(mPictureData);
        } catch (IOException e) {
            Log.e(TAG, "The picture could not be saved", e);
            Toast.makeText(this, getString(R.string.camera_save_error), Toast.LENGTH_SHORT).show();
            // On a write error the activity stays open and mPictureData is kept, so saving can be
            // tried again.
            return;
        } finally {
            // Closing runs in the finally block on both the success and error paths. A close
            // failure is only logged and does not stop the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to close the picture file", e);
                }
            }
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
        // The same file is given twice: as a path extra and as a file Uri, for callers that read
        // either.
        result.setData(Uri.fromFile(file));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Drops the picture and returns to the preview for another.
     */
    public void cancelClicked() {
        mPictureData = null;
        mDialog.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        if (mCamera != null) {
            // Restarts the preview that stopped after the capture. It is skipped when the camera
            // was released by a pause.
            mCamera.startPreview();
        }
    }

    /**
     * Hides the instructions shown over the preview.
     */
    public void onContinueClicked() {
        mAnimationLayout.setVisibility(View.GONE);
    }

    /**
     * Ends with RESULT_CANCELED and no data, the same result as cancel or back.
     */
    public void noBackCamerGoBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Shows the camera's preview and starts it once its surface exists.
     */
    private static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Owned by the activity. This view only starts its preview, while onPause stops and
         * releases it.
         */
        private final Camera mCamera;

        CameraPreview(Context context, Camera camera) {
            super(context);
            mCamera = camera;
            getHolder().addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // The preview display has to be set before startPreview can show anything. A
                // failure is logged and leaves the preview blank.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "The camera preview could not be started", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
}
