/*
 * Runs a face liveness check with the front camera and returns the outcome to the host activity as
 * an activity result. A background thread fetches the liveness license and posts to a Handler,
 * which builds the Detector and starts the scanning phase. Camera preview frames go to the
 * detector, whose callbacks drive two phases: first waiting up to 15 s for a good face inside the
 * scanning view, then a 3 s countdown followed by the action steps. Each step is announced by a
 * sound, and the detector is switched to that step only after its prompt finishes playing.
 * currentStep, successCount and lastDetectionPassed are shared across the sound and detection
 * callbacks. The run ends with the best image, delta data and encoded face info, or with a failure
 * reason.
 */
package com.xiaomi.bbs.mine.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.mine.auth.util.faceplusplus.CircleButton;
import com.xiaomi.bbs.mine.auth.util.faceplusplus.ScanningView;
import com.xiaomi.bbs.mine.auth.util.faceplusplus.util.ICamera;
import com.xiaomi.bbs.mine.auth.util.faceplusplus.util.IDetection;
import com.xiaomi.bbs.mine.auth.util.faceplusplus.util.IMediaPlayer;
import com.xiaomi.bbs.mine.auth.util.faceplusplus.util.Screen;
import com.xiaomi.bbs.mine.auth.util.faceplusplus.util.Util;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.UIAdapter;

import java.io.UnsupportedEncodingException;

/**
 * The detector's listener is attached only once both the license and the surface are ready.
 * Whichever of the Handler's message 1 or onSurfaceTextureAvailable runs second does the
 * attaching.
 */
public class LiveCertificationFragment extends Fragment implements
        Camera.PreviewCallback, ActivityCompat.OnRequestPermissionsResultCallback,
        TextureView.SurfaceTextureListener ,Detector.DetectionListener {

    /**
     * Intent extra keys read by the activity that receives this fragment's result.
     */
    public static final String KEY_DETECT_BEST_FRAME = "detect_best_frame";
    public static final String KEY_DETECT_FAIL_REASON = "detect_fail_type";
    public static final String KEY_DETECT_FACE_INFO = "key_detect_face_info";

    /**
     * Passed to DetectionConfig as its detection timeout in milliseconds.
     */
    public static final int DETECTION_TIME_OUT = 10000;
    public static final int REQUEST_DETECTION = 1000;

    public static final String TITLE_FOR_STAT = "人脸识别";
    /**
     * Time allowed to get the face into position, counted from startTime set in prepareDetection.
     */
    private static final long SCAN_TIMEOUT_MS = 15000;

    private String TAG = LiveCertificationFragment.class.getSimpleName();

    private View rootView;
    private TextureView cameraView;
    private ScanningView scanningView;
    private ViewGroup stepContainer;
    private TextView guideText, tipsText;
    private ImageView countDownView;
    private CircleButton step1Button, step2Button, step3Button;
    private CircleButton[] stepButtons;
    private Detector detector;
    private Activity activity;
    private Camera cameraDevice;
    private ICamera camera;
    private DetectionFrame bestFrame;
    private IDetection detection;
    private IMediaPlayer mediaPlayer;
    /**
     * lastDetectionPassed decides whether the next step is introduced with the next_step sound.
     * faceInPosition switches onFrameDetected from positioning to best-frame tracking.
     */
    private boolean lastDetectionPassed, faceInPosition;
    private Camera.Size previewSize;
    /**
     * Built lazily on the first frame that arrives before the face is in position.
     */
    private RectF detectionArea;
    private long startTime;
    /**
     * Number of passed steps; finishWithResult needs at least 2 to report success.
     */
    private int successCount;
    private Context appContext;
    private final String livenessVersion = "livenessdetection_v2.4.1";
    /**
     * Message 1 means the license check passed and message 2 means it failed; both are sent from
     * the thread started in initLicense.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // No view means the view was already torn down, so the detector is not built.
                    if (getView() == null) {
                        break;
                    }
                    initDetector();
                    prepareDetection();
                    // If the surface is not ready yet, onSurfaceTextureAvailable attaches the
                    // listener later.
                    if (surfaceReady) {
                        detector.setDetectionListener(LiveCertificationFragment.this);
                    }
                    break;
                case 2:
                    Intent intent = new Intent();
                    intent.putExtra(KEY_DETECT_FAIL_REASON, "联网授权失败！请检查网络或找服务商");
                    // The failure reason goes back to the caller as a cancelled result.
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    if(getActivity()!=null){
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Index into detection.mDetectionSteps and stepButtons; it may reach detection.NUM after the
     * last step, which is why it is range-checked.
     */
    private int currentStep = 0;
    private boolean surfaceReady = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for setResult and finish; the application context is taken from it.
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.certification_layout, container, false);
        guideText = (TextView) rootView.findViewById(R.id.guide);
        tipsText = (TextView) rootView.findViewById(R.id.tips);
        countDownView = (ImageView) rootView.findViewById(R.id.count_down);
        stepContainer = (ViewGroup) rootView.findViewById(R.id.detection_step);
        step1Button = new CircleButton(getActivity());
        step2Button = new CircleButton(getActivity());
        step3Button = new CircleButton(getActivity());
        stepContainer.addView(step1Button);
        // Only the middle button gets 30 dip side margins, which spaces out the three step buttons.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int widthPixels = UIAdapter.getInstance().getHeightPixelFromDip(30);
        layoutParams.setMargins(widthPixels, 0, widthPixels, 0);
        stepContainer.addView(step2Button, layoutParams);
        stepContainer.addView(step3Button);

        ViewGroup scanningCenter = (ViewGroup) rootView.findViewById(R.id.bg_scanning_center);
        scanningView = new ScanningView(getActivity());
        // Index 1 inserts the scanning view just above the container's first child.
        scanningCenter.addView(scanningView, 1);
        // Each button gets a duration of 10000, the same number as DETECTION_TIME_OUT.
        step1Button.setNormalAndHighLightResId(R.drawable.scan_first_btn_normal,
                R.drawable.scan_first_btn_high_light).setDuration(10000);
        step2Button.setNormalAndHighLightResId(R.drawable.scan_second_btn_normal,
                R.drawable.scan_second_btn_high_light).setDuration(10000);
        step3Button.setNormalAndHighLightResId(R.drawable.scan_third_btn_normal,
                R.drawable.scan_third_btn_high_light).setDuration(10000);
        // Indexed by currentStep, so detection.NUM must not exceed these three entries.
        stepButtons = new CircleButton[]{step1Button, step2Button, step3Button};
        tipsText.setText("正在联网授权中...");
        // Views, camera and media player are created before the license thread starts, because its
        // Handler message calls prepareDetection, which uses those views.
        initViews();
        initLicense();
        return rootView;
    }

    /**
     * Fetches the license from the network on a separate thread. The cached license count then
     * decides which message reaches the Handler.
     */
    private void initLicense() {
        new Thread() {
            @Override
            public void run() {
                Manager manager = new Manager(getActivity());
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(getActivity());
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(Util.getUUIDString(getActivity()));
                if (licenseManager.checkCachedLicense() > 0) {
                    handler.sendEmptyMessage(1);
                    LogUtil.d(TAG, "SUCCESS");
                } else {
                    handler.sendEmptyMessage(2);
                    LogUtil.d(TAG, "ERROR");
                }
            }
        }.start();
    }

    /**
     * Wires the camera surface and the sound prompts. onPlay shows the guide text for the sound's
     * step, or clears it for a sound with no step. onPlayComplete moves the flow on.
     */
    private void initViews() {
        Screen.initialize(activity);
        cameraView = (TextureView) rootView.findViewById(R.id.camera_view);
        cameraView.setSurfaceTextureListener(this);
        detection = new IDetection();
        mediaPlayer = new IMediaPlayer(activity);
        mediaPlayer.setOnPlayListener(new IMediaPlayer.OnPlayListener() {
            @Override
            public void onPlay(int resId) {
                Detector.DetectionType type = mediaPlayer.getDetectionTypeBySoundResId(resId);
                if (type != null) {
                    String guide = detection.getDetectionGuide(type);
                    guideText.setText(guide);
                } else {
                    guideText.setText("");
                }
            }

            @Override
            public void onPlayComplete(int resId) {
                // next_step only bridges two steps; once it ends, the sound for the already
                // advanced currentStep is played.
                if (resId == R.raw.next_step) {
                    mediaPlayer.reset();
                    Detector.DetectionType type = detection.mDetectionSteps.get(currentStep);
                    int stepSoundResId = mediaPlayer.getSoundRes(type);
                    mediaPlayer.doPlay(stepSoundResId);
                } else {
                    Detector.DetectionType type = mediaPlayer.getDetectionTypeBySoundResId(resId);
                    // After the last step currentStep can equal NUM, so no button or detector
                    // change happens then.
                    if (type != null && currentStep < detection.NUM) {
                        stepButtons[currentStep].setState(CircleButton.STATE_RUNNING);
                        // The detector is reset and switched only after the prompt has played, so
                        // a step is checked only after the user heard it.
                        detector.reset();
                        detector.changeDetectionType(type);
                    }
                }
            }
        });
        // Only constructed here; the camera is opened in onFragmentResume.
        camera = new ICamera();
    }

    /**
     * Runs only after the license check passes. If init fails, a toast is shown but the detector
     * is still kept and used.
     */
    private void initDetector() {
        DetectionConfig detectionConfig = new DetectionConfig.Builder()
                .setDetectionTimeout(DETECTION_TIME_OUT).build();
        detector = new Detector(getActivity(), detectionConfig);
        if (!detector.init(getActivity(), Util.readModel(getActivity()), "")) {
            ToastUtil.show("检测器初始化失败");
        }
    }

    /**
     * On success it also calls detection.detectionTypeInit() before beginDetection reads
     * mDetectionSteps.
     */
    private boolean isCameraReady() {
        if (camera.mCamera == null) {
            return false;
        } else {
            detection.detectionTypeInit();
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    /**
     * Resets startTime, which bounds the positioning phase in onFrameDetected.
     */
    private void prepareDetection() {
        LogUtil.d(TAG, "prepareDetection");
        scanningView.startScanning();
        guideText.setText("请保持正脸在取景框内");
        tipsText.setText("即将开始动作识别");
        stepContainer.setVisibility(View.GONE);
        countDownView.setVisibility(View.INVISIBLE);
        startTime = System.currentTimeMillis();
    }

    /**
     * Called once, when the face first comes into position; beginDetection runs 3000 ms later
     * while the countdown drawable animates.
     */
    private void startCountdown() {
        LogUtil.d(TAG, "onPrepareDetection");
        countDownView.setVisibility(View.VISIBLE);
        countDownView.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginDetection();
            }
        }, 3000);
        AnimationDrawable countDownAnimation = (AnimationDrawable) countDownView.getDrawable();
        countDownAnimation.start();
    }

    private void beginDetection() {
        scanningView.stopScanning();
        guideText.setText("");
        tipsText.setVisibility(View.INVISIBLE);
        countDownView.setVisibility(View.GONE);
        stepContainer.setVisibility(View.VISIBLE);

        // Without an open camera, the step UI stays shown but no step is played.
        if (!isCameraReady()) {
            return;
        }
        currentStep = 0;
        playStep(currentStep);
    }

    /**
     * Step 0, or any step after a failed one, plays its own sound at once. After a pass, next_step
     * plays first. For example, when step 0 passes, currentStep becomes 1 and next_step plays,
     * then step 1's sound.
     */
    private void playStep(int index) {
        if (!isValidStep(index)) {
            return;
        }

        mediaPlayer.reset();
        if (index == 0 || !lastDetectionPassed) {
            Detector.DetectionType type = detection.mDetectionSteps.get(index);
            int resId = mediaPlayer.getSoundRes(type);
            mediaPlayer.doPlay(resId);
        } else {
            mediaPlayer.doPlay(R.raw.next_step);
        }
    }

    /**
     * Bounds every step index by detection.NUM.
     */
    private boolean isValidStep(int index) {
        return index >= 0 && index < detection.NUM;
    }

    private void markStepSuccess(int index) {
        if (isValidStep(index)) {
            stepButtons[index].setState(CircleButton.STATE_SUCCESS);
        }
    }

    private void markStepFailed(int index) {
        if (isValidStep(index)) {
            stepButtons[index].setState(CircleButton.STATE_FAILED);
        }
    }

    @Override
    public void onPreviewFrame(byte[] imgData, Camera camera) {
        // The preview size is read once and reused for every frame.
        if (previewSize == null) {
            previewSize = camera.getParameters().getPreviewSize();
        }
        if (detector != null) {
            // Frames arriving before the license Handler builds the detector are dropped; 270 is
            // passed as the frame rotation.
            detector.doDetection(imgData, previewSize.width, previewSize.height, 270);
        }
    }

    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame faceInfos) {
        Log.d("Face++", "onDetectionSuccess");
        lastDetectionPassed = true;
        markStepSuccess(currentStep);
        currentStep++;
        playStep(currentStep);
        successCount++;
        if (currentStep >= detection.NUM) {
            finishWithResult(null);
        }
        return currentStep >= detection.mDetectionSteps.size()
                ? Detector.DetectionType.DONE : detection.mDetectionSteps.get(currentStep);
    }

    @Override
    public void onDetectionFailed(Detector.DetectionFailedType failureType) {
        Log.d("Face++", "onDetectionFailed: " + failureType.toString());

        // Only a timeout counts as a failed step and moves on. Any other failure type resets the
        // detector and retries the same step.
        if (failureType == Detector.DetectionFailedType.TIMEOUT) {
            lastDetectionPassed = false;
            markStepFailed(currentStep);
            currentStep++;
            playStep(currentStep);
            // currentStep - successCount is the number of failed steps. With NUM 3, two failures
            // end the run: fail, fail gives 2 - 0 >= 2. Pass, fail gives 2 - 1 = 1, so the third
            // step still runs.
            if (currentStep >= detection.NUM ||
                    currentStep - successCount >= detection.NUM - 1) {
                finishWithResult("检测失败次数过多");
            }
        } else {
            detector.reset();
            detector.changeDetectionType(detection.mDetectionSteps.get(currentStep));
        }
    }

    /**
     * Success depends only on successCount >= 2, and message is used only on the failure path.
     * Both branches end by finishing the activity; the missing-struct path finishes on its own.
     */
    private void finishWithResult(String message) {
        byte[] debug = null;
        mediaPlayer.reset();
        if (successCount >= 2) {
            Intent intent = new Intent();
            Log.d("Face++", "best frame quality: " + (bestFrame != null && bestFrame.getFaceInfo() != null
                    ? bestFrame.getFaceInfo().faceQuality : null));
            // The cropped best frame is stored first; it is replaced by the struct's "image_best"
            // image when the struct is present.
            intent.putExtra(KEY_DETECT_BEST_FRAME, bestFrame != null
                    ? bestFrame.getCroppedFaceImageData(new Rect()) : debug);
            FaceIDDataStruct struct = detector.getFaceIDDataStruct(300);
            if (struct == null) {
                // Without the struct, a cancelled result is sent that still carries the cropped
                // frame, along with a reason.
                LogUtil.d(TAG, "faceIDDataStruct is null");
                intent.putExtra(KEY_DETECT_FAIL_REASON, "获取校验信息失败" + "");
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();
                return;
            }

            // The delta is sent as text under the "data" extra.
            intent.putExtra("data", struct.delta + "");
            intent.putExtra(KEY_DETECT_BEST_FRAME, struct.images.get("image_best"));

            FaceInfo faceInfo = bestFrame.getFaceInfo();
            if (faceInfo != null) {
                try {
                    // The face info text is turned into UTF-8 bytes and encoded with
                    // UrlBase64Coder.
                    intent.putExtra(KEY_DETECT_FACE_INFO, new String(com.xiaomi.bbs.network.UrlBase64Coder.encode(faceInfo.toString().getBytes("utf-8"))));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(KEY_DETECT_FAIL_REASON, message + "");
            activity.setResult(Activity.RESULT_CANCELED, intent);
        }
        activity.finish();
    }

    @Override
    public void onFrameDetected(long time, DetectionFrame detectionFrame) {
        LogUtil.d(TAG, "onFrameDetected\t" + faceInPosition);
        if (!faceInPosition) {
            if (System.currentTimeMillis() - startTime > SCAN_TIMEOUT_MS) {
                finishWithResult("人脸识别识别超时");
            } else {
                // Built once from the scanning view's size, anchored at (0,0). The face rectangle
                // must lie completely inside it.
                if (detectionArea == null) {
                    int width = scanningView.getWidth();
                    int height = scanningView.getHeight();
                    int left = 0;
                    int top = 0;
                    detectionArea = new RectF(left, top, left + width, top + height);
                }

                FaceInfo faceInfo = detectionFrame != null ? detectionFrame.getFaceInfo() : null;
                if (faceInfo != null) {
                    float x = faceInfo.position.left;
                    float y = faceInfo.position.top;
                    float w = faceInfo.faceSize.width();
                    float h = faceInfo.faceSize.height();
                    RectF rect = new RectF(x, y, x + w, y + h);
                    // Both conditions must hold, e.g. a quality of 41 inside the area starts the
                    // countdown. faceInPosition then stops this branch from running again.
                    if (detectionArea.contains(rect) && faceInfo.faceQuality > 40) {
                        faceInPosition = true;
                        startCountdown();
                    }
                }
            }
        } else {
            // A frame replaces the best one only with strictly higher quality: a stored 55 gives
            // way to 60 but not to 55. Frames without a face score 0 and never win.
            float quality = bestFrame != null ? bestFrame.getFaceInfo().faceQuality : 0;
            FaceInfo faceInfo = detectionFrame != null ? detectionFrame.getFaceInfo() : null;
            float faceQuality = faceInfo != null ? faceInfo.faceQuality : 0;
            if (faceQuality > quality) {
                bestFrame = detectionFrame;
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceReady = true;
        startPreviewIfReady();
        if (detector != null) {
            detector.setDetectionListener(this);
        }
        camera.actionDetect(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceReady = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void startPreviewIfReady() {
        if (surfaceReady) {
            camera.startPreview(cameraView.getSurfaceTexture());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.closeCamera();
        cameraDevice = null;
        mediaPlayer.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (detector != null) {
            detector.release();
        }
    }

    /**
     * Hides the host's title bar, which needs a BaseActivity host, then opens the front camera. If
     * the surface already exists, onSurfaceTextureAvailable has already run, so preview and frame
     * delivery are restarted here.
     */
    public void onFragmentResume() {
        ((BaseActivity) getActivity()).getTitleBar().setVisibility(View.GONE);

        cameraDevice = camera.openCamera();
        LogUtil.d(TAG, "onFragmentResume" + (cameraDevice == null));
        if (cameraDevice != null) {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, new Camera.CameraInfo());
            RelativeLayout.LayoutParams layoutParam = camera.getLayoutParam();
            cameraView.setLayoutParams(layoutParam);
            if (surfaceReady) {
                startPreviewIfReady();
                camera.actionDetect(this);
            }
        } else {
            ToastUtil.show("打开前置摄像头失败");
        }
    }
}
