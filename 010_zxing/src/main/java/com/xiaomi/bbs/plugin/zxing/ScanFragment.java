/*
 * Runs the camera scanner and acts on decoded codes. onCreateView initialises CameraManager, lays
 * a ScanningView over the layout and starts an InactivityTimer. The camera opens only when the
 * fragment is resumed and the preview surface exists: onResume opens it at once if the surface is
 * already there, otherwise it registers for surface callbacks and surfaceCreated opens it. onPause
 * stops the CaptureActivityHandler and closes the driver, and onDestroy releases the camera. The
 * handler, built after the driver opens, reports results to handleDecode, which passes the text to
 * DecodeUtil and saves it for HistoryFragment.
 */
package com.xiaomi.bbs.plugin.zxing;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.plugin.zxing.camera.CameraManager;
import com.xiaomi.bbs.plugin.zxing.decoding.CaptureActivityHandler;
import com.xiaomi.bbs.plugin.zxing.decoding.InactivityTimer;
import com.xiaomi.bbs.plugin.zxing.ui.ScanningView;
import com.xiaomi.bbs.plugin.zxing.util.DecodeUtil;
import com.xiaomi.bbs.plugin.zxing.util.StorageHelper;
import com.xiaomi.bbs.util.LogUtil;

import java.io.IOException;
import java.util.Vector;

public class ScanFragment extends Fragment implements SurfaceHolder.Callback, ScanningView.FramingRectLayoutDefinedListener {
    public static String KEY_TYPE = "type";
    public static final String KEY_RESULT = "result";
    public static final String KEY_BARCODE = "barcode";
    private CaptureActivityHandler handler;
    /**
     * True between surfaceCreated and surfaceDestroyed; tells onResume whether it can open the
     * camera straight away.
     */
    private boolean hasSurface;
    /**
     * Passed as they stand to each new CaptureActivityHandler, and set to null at the end of every
     * onResume.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    /**
     * Lets surfaceCreated skip opening the camera when the surface appears while the fragment is
     * not resumed.
     */
    private boolean mIsResumed;
    private FrameLayout rootView;
    private ScanningView scanningView;
    private boolean mFlashState = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (FrameLayout) inflater.inflate(R.layout.capture, container, false);
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        rootView.findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added to the back stack so Back returns to the scanner. commitAllowingStateLoss
                // lets the switch go ahead even after state has been saved. The history takes the
                // scanner's place in the host's container.
                getFragmentManager().beginTransaction().replace(android.R.id.primary, new HistoryFragment()).addToBackStack(null).commitAllowingStateLoss();
            }
        });

        // Must run before any CameraManager.get call in the later lifecycle callbacks.
        CameraManager.init(getActivity());
        scanningView = new ScanningView(getActivity(), null);
        // Index 1 puts the scanning overlay above the layout's first child and below any later
        // ones.
        rootView.addView(scanningView,1);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getActivity());
        // The listener removes itself on its first callback and onConfigurationChanged adds it
        // back, so it fires once per layout.
        scanningView.setFramingRectLayoutDefinedListener(this);
        return rootView;
    }

    @Override
    public void onFramingRectLayoutDefined(Rect rect) {
        scanningView.setFramingRectLayoutDefinedListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        scanningView.setFramingRectLayoutDefinedListener(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(ScanFragment.class.getSimpleName(), "ScanFragment onResume");
        ((BaseActivity)getActivity()).getTitleBar().setVisibility(View.GONE);
        mIsResumed = true;
        SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // On a resume after a pause the surface often still exists, so the camera opens here; on a
        // first resume opening waits for surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(ScanFragment.class.getSimpleName(), "ScanFragment onPause");
        ((BaseActivity)getActivity()).getTitleBar().setVisibility(View.VISIBLE);
        mIsResumed = false;
        // The handler is stopped before the driver closes so decoding ends before the camera does;
        // clearing it lets initCamera build a new one on the next open.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        isKeepScreenOn(false);
        inactivityTimer.shutdown();
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            cameraManager.release();
        }
        super.onDestroy();
    }

    /**
     * Handles a decoded scan result.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        Log.d("","handleDecode barcode = " + barcode);
        // Each result resets the inactivity timer.
        inactivityTimer.onActivity();
        Log.d(" result.getText()"," result.getText() = " + result.getText());
        String resultString = result.getText();
        // The text is handled first and only then saved to the history that HistoryFragment reads.
        DecodeUtil.handleDecodeSuccess((BaseActivity)getActivity(),resultString);
        StorageHelper.save(BbsApp.getContext(), resultString);
    }

    private void isKeepScreenOn(boolean screenLight) {
        if (screenLight)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * If opening the driver throws, the screen flag is cleared and no handler is made, so no
     * decoding runs until the next open.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            isKeepScreenOn(true);
            // Turns the flash back on after a reopen when mFlashState is set.
            if (mFlashState) {
                CameraManager.get().turnOnFlash();
            }
        } catch (IOException | RuntimeException ioe) {
            isKeepScreenOn(false);
            return;
        }
        // At most one handler per open; onPause sets it back to null.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mIsResumed && !hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next onResume waits for surfaceCreated again instead of opening the
        // camera itself.
        hasSurface = false;
    }

    public ScanningView getScanningView() {
        return scanningView;
    }

    /**
     * Null while paused or when the camera failed to open.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        scanningView.drawViewfinder();
    }
}
