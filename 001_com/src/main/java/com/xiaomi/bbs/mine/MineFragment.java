/*
 * Shows the signed-in user's forum profile and sends each row tap to the matching editor. On every
 * resume it reads the cached BbsUserInfoDetail from LoginManager and binds it to the views. Most
 * row taps send a local broadcast. The avatar and gender rows open dialogs, and the certification
 * row starts a live-certification activity for a result. onActivityResult is where the results
 * come back: a picked or captured image goes to AvatarUploadTask, and a certification frame goes
 * to AuthUploadTask. Both tasks show a dialog that cannot be cancelled, and on success they write
 * the changed userInfo back through LoginManager so that the next bind shows it.
 */
package com.xiaomi.bbs.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.BbsFragmentActivity;
import com.xiaomi.bbs.activity.photoPicker.PickImageResult;
import com.xiaomi.bbs.attachment.Attachment;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.editor.util.ImagePicker;
import com.xiaomi.bbs.fragment.BaseFragment;
import com.xiaomi.bbs.mine.api.ApiManager;
import com.xiaomi.bbs.mine.auth.LiveCertificationFragment;
import com.xiaomi.bbs.mine.dialog.GenderDialogFragment;
import com.xiaomi.bbs.mine.dialog.ProfileSelectDialogFragment;
import com.xiaomi.bbs.mine.util.Utils;
import com.xiaomi.bbs.mine.util.crop.Crop;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import com.xiaomi.bbs.attachment.MessageType;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView before initViews runs, because every view lookup in initViews goes
     * through it.
     */
    private View rootView;
    private TextView userIdText;
    private ImageView headImage;
    private TextView nicknameText;
    private TextView authText;
    private TextView realnameText;
    private TextView mobileText;
    private TextView emailText;
    private TextView addressText;
    private TextView genderText;
    private TextView qqText;
    private TextView birthdayText;
    private TextView signText;
    private TextView regtimeText;
    private GenderDialogFragment genderDialog;
    /**
     * Local snapshot of LoginManager's cached profile, refreshed on resume and after the gender
     * dialog closes. It can be null, so bindUserInfo is only called when it is non-null, and the
     * tasks change this copy before saving it back.
     */
    private BbsUserInfoDetail userInfo;
    private ImageLoader imageLoader;
    /**
     * Built only inside bindUserInfo when an avatar URL exists. AvatarUploadTask reuses whatever
     * is stored here when it shows the new avatar, so it is null if no avatar was ever bound.
     */
    private DisplayImageOptions displayOptions;
    private ProfileSelectDialogFragment profileSelectDialog;
    /**
     * Written by cropImage before the crop screen starts and read back by handleCropResult when
     * that screen returns, so the two calls must happen in that order on the same fragment
     * instance.
     */
    private Uri cropOutputUri;
    /**
     * Intent extra keys read from the certification result in onActivityResult.
     */
    public static final String KEY_DETECT_FACE_INFO = "key_detect_face_info";
    public static final String KEY_DETECT_BEST_FRAME = "detect_best_frame";
    public static final String KEY_DETECT_FAIL_REASON = "detect_fail_type";
    /**
     * Request code that marks a result as coming from the certification screen started by
     * startLiveCertification.
     */
    public static final int AUTH_REQUEST_CODE = 6683;
    /**
     * The latest certification upload, kept so that a new result arriving while it still reports
     * uploading is refused rather than starting a second upload.
     */
    private AuthUploadTask authTask;
    /**
     * Bound to the thread that builds the fragment; uploadAvatar posts a message to it from the
     * background thread after a successful upload.
     */
    private Handler handler = new Handler();
    /**
     * Base directory for certification frames. It is worked out once per fragment instance, and
     * onActivityResult writes under its "auth" subfolder.
     */
    private File bbsDir = new File(AttachmentUtil.makeDirsIfNeeded(
            2), "bbs");

    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, as Fragment requires, and initViews must
        // run before the view is returned.
        rootView = inflater.inflate(R.layout.mine_fragment_layout, container, false);
        initViews();
        return rootView;
    }

    /**
     * Sets the title, caches the text and image views and registers this fragment as the click
     * listener for each editable row. The user-id and registration-time views get no listener, so
     * onClick never sees them.
     */
    private void initViews() {
        getActivity().setTitle(R.string.my_profile_title);
        userIdText = (TextView) rootView.findViewById(R.id.myprofile_user_id);
        imageLoader = ImageLoader.getInstance();
        headImage = (ImageView) rootView.findViewById(R.id.myprofile_user_headimage);
        nicknameText = (TextView) rootView.findViewById(R.id.myprofile_nickname);
        authText = (TextView) rootView.findViewById(R.id.myprofile_auth);
        realnameText = (TextView) rootView.findViewById(R.id.myprofile_realname);
        mobileText = (TextView) rootView.findViewById(R.id.myprofile_mobile);
        emailText = (TextView) rootView.findViewById(R.id.myprofile_email);
        addressText = (TextView) rootView.findViewById(R.id.myprofile_address);
        genderText = (TextView) rootView.findViewById(R.id.myprofile_gender);
        qqText = (TextView) rootView.findViewById(R.id.myprofile_qq);
        birthdayText = (TextView) rootView.findViewById(R.id.myprofile_birthday);
        signText = (TextView) rootView.findViewById(R.id.myprofile_sign);
        regtimeText = (TextView) rootView.findViewById(R.id.myprofile_regtime);

        rootView.findViewById(R.id.myprofile_layout_userhead).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_nickname).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_mobile).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_address).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_gender).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_auth).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_birthday).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_realname).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_email).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_qq).setOnClickListener(this);
        rootView.findViewById(R.id.myprofile_layout_sign).setOnClickListener(this);
    }

    /**
     * Copies each field of userInfo into its view. Each optional text field shows a fixed
     * placeholder in the 54%-black colour when it is empty; otherwise the stored value is shown.
     */
    private void bindUserInfo() {
        nicknameText.setText(userInfo.username);
        String string = null;
        if (userInfo.isAuthUser) {
            string = "已通过真人认证";
        } else {
            string = "没有通过真人认证";
        }
        authText.setText(string);
        if (TextUtils.isEmpty(userInfo.realname)) {
            realnameText.setText("未填写");
            realnameText.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            realnameText.setText(userInfo.realname);
        }
        if (TextUtils.isEmpty(userInfo.mobile)) {
            mobileText.setText("未填写");
            mobileText.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            mobileText.setText(userInfo.mobile);
        }
        if (TextUtils.isEmpty(userInfo.email)) {
            emailText.setText("未填写");
            emailText.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            emailText.setText(userInfo.email);
        }
        if (TextUtils.isEmpty(userInfo.address)) {
            addressText.setText("未填写");
            addressText.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            addressText.setText(userInfo.address);
        }
        // Only the two gender constants map to their own labels; any other stored value, including
        // the default, shows the third label.
        switch (userInfo.gender) {
            case GenderDialogFragment.GENDER_MALE:
                genderText.setText("男");
                break;
            case GenderDialogFragment.GENDER_FEMALE:
                genderText.setText("女");
                break;
            default:
                genderText.setText("保密");
                break;
        }
        if (TextUtils.isEmpty(userInfo.qq)) {
            qqText.setText("未填写");
            qqText.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            qqText.setText(userInfo.qq);
        }
        // A birthday of "0-0-0" counts as unset, just like an empty one.
        if (TextUtils.isEmpty(userInfo.birthday) || userInfo.birthday.equals("0-0-0")) {
            birthdayText.setText("未填写");
            birthdayText.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            birthdayText.setText(userInfo.birthday);
        }
        if (TextUtils.isEmpty(userInfo.signHtml)) {
            signText.setText("未填写");
            signText.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            String str = userInfo.signHtml;
            signText.setText(str);
        }
        // regdate must be a positive integer in seconds with no leading zero. For example,
        // "1400000000" becomes 1400000000000 ms before it is formatted. Any other text leaves the
        // view as it was.
        if (!TextUtils.isEmpty(userInfo.regdate)
                && userInfo.regdate.matches("^[1-9]\\d*$")) {
            Long time = Long.parseLong(userInfo.regdate) * 1000;
            regtimeText.setText(TimeUtil.formatTimeBasic(time));
        }
        if (!TextUtils.isEmpty(userInfo.miId)) {
            userIdText.setText(userInfo.miId);
        }
        // The avatar is drawn as a circle and cached in memory and on disc. These options are also
        // kept for AvatarUploadTask.
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisc(true)
                    .displayer(new CircleBitmapDisplayer(0)).build();
            imageLoader.displayImage(userInfo.avatar, headImage, displayOptions);
        }

    }

    @Override public void onPause() {
        super.onPause();
    };

    /**
     * Runs on every onResume. It resets the title, hides the host title bar's view tagged
     * "title_bar_menu_send" (this needs the host to be a BaseActivity), then rebinds from
     * LoginManager's current cached profile.
     */
    @Override public void onFragmentResume() {
        getActivity().setTitle(R.string.my_profile_title);
        ((BaseActivity) getActivity()).getTitleBar().findViewWithTag(
                "title_bar_menu_send").setVisibility(View.INVISIBLE);
        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
        if (userInfo != null) {
            bindUserInfo();
        }
    }

    @Override public void onResume() {
        super.onResume();
        onFragmentResume();
    };

    /**
     * Dispatches by row id. Most rows only send a local broadcast whose action string names the
     * field, so the editing itself happens wherever those actions are received.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myprofile_layout_userhead:
                // The dialog is created once and reused. The isAdded check keeps a quick second
                // tap from adding the same fragment to the manager again.
                if (profileSelectDialog == null) {
                    profileSelectDialog = new ProfileSelectDialogFragment();
                }
                if (!profileSelectDialog.isAdded()) {
                    profileSelectDialog.show(getFragmentManager(),
                            ProfileSelectDialogFragment.TAG);
                }
                break;
            case R.id.myprofile_layout_nickname:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("name_edit_action"));
                break;
            case R.id.myprofile_layout_auth:
                // The tracking event is sent before the certification check, so it is recorded
                // even when the tap does nothing else.
                trackEvent("i", "", "ra");
                // A missing profile is treated the same as an already certified one: a toast is
                // shown and the method returns. This also means startLiveCertification never reads
                // miId from a null userInfo.
                if (userInfo == null || userInfo.isAuthUser) {
                    ToastUtil.show("已通过真人认证");
                    return;
                }
                startLiveCertification();
                break;
            case R.id.myprofile_layout_realname:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("realname_edit_action"));
                break;
            case R.id.myprofile_layout_mobile:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("mobile_edit_action"));
                break;
            case R.id.myprofile_layout_email:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("email_edit_action"));
                break;
            case R.id.myprofile_layout_address:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("address_edit_action"));
                break;
            case R.id.myprofile_layout_gender:
                if (genderDialog == null) {
                    genderDialog = new GenderDialogFragment();
                }
                // The dialog is told which gender to preselect, falling back to the default
                // constant when there is no profile.
                Bundle bundle = new Bundle();
                if (userInfo != null) {
                    bundle.putInt("gender_tag", userInfo.gender);
                } else {
                    bundle.putInt("gender_tag", GenderDialogFragment.GENDER_DEFAULT);
                }
                FragmentManager fmr = getFragmentManager();
                // On dismiss the profile is re-read from LoginManager rather than taken from the
                // dialog, so whatever the dialog saved there is shown.
                genderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        userInfo = LoginManager.getInstance().getBbsUserInfoDetail();
                        if (userInfo != null) {
                            bindUserInfo();
                        }
                    }
                });
                // Arguments are only replaced while the dialog is detached, because Fragment
                // forbids setArguments on a fragment that is already added.
                if (!genderDialog.isAdded()) {
                    genderDialog.setArguments(bundle);
                    genderDialog.show(fmr, GenderDialogFragment.TAG);
                }
                break;
            case R.id.myprofile_layout_qq:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("qq_edit_action"));
                break;
            case R.id.myprofile_layout_birthday:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("birthday_edit_action"));
                break;
            case R.id.myprofile_layout_sign:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("sign_edit_action"));
                break;
            default:
                break;
        }
    }

    /**
     * 发送统计事件
     */
    private void trackEvent(String t, String e, String d) {
        // Builds a row with type "track", ENCODE false and a JSON "data" string holding keys t, e
        // and d, then inserts it into the "pluginProvider" content authority. For example,
        // trackEvent("i", "", "ra") stores data with t="i", e="" and d="ra". Any failure, from
        // JSON or the insert, is only printed.
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", "track");
        contentValues.put("ENCODE", false);
        JSONObject data = new JSONObject();
        try {
            data.put("t", t);
            data.put("e", e);
            data.put("d", d);
            contentValues.put("data", data.toString());
            getActivity().getContentResolver().insert(Uri.parse("content://pluginProvider"),
                    contentValues);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens BbsFragmentActivity hosting LiveCertificationFragment, named by its class name. It
     * passes the user id and sets full-screen plus keep-screen-on as both the window flags and the
     * mask. The result comes back to onActivityResult under AUTH_REQUEST_CODE.
     */
    private void startLiveCertification() {
        Intent intent = new Intent(getActivity(), BbsFragmentActivity.class);
        intent.putExtra("fragment",
                LiveCertificationFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("id", userInfo.miId);
        bundle.putInt("extra_window_flags", WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bundle.putInt("extra_window_mask", WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        intent.putExtra("extra", bundle);
        startActivityForResult(intent, AUTH_REQUEST_CODE);
    }

    /**
     * Decides by thread name alone, comparing it with "main".
     */
    private static boolean isMainThread() {
        return Thread.currentThread().getName().equals("main");
    }

    /**
     * Handles the camera case, where the picker returns no intent. It queries the content URI that
     * ImagePicker recorded, reads the DATA file path from the first row and turns it into a file
     * URI. The result is null when no URI was recorded, the query gives no cursor or the cursor is
     * empty.
     */
    private Uri getTakePhotoUri() {
        Uri takePhotoUri = null;
        if (ImagePicker.getTakePhotoUri() != null) {
            String[] projection = new String[] {
                    MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.SIZE };
            Cursor cursor = getActivity().getContentResolver().query(
                    ImagePicker.getTakePhotoUri(), projection, null,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final String path = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    takePhotoUri = Uri
                            .fromFile(new File(path));
                }
                // The cursor is closed whenever one was returned, whether or not it had a row.
                cursor.close();
            }
        }
        return takePhotoUri;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick result with no intent means a camera capture, which is found through
        // getTakePhotoUri. Otherwise only the first entry of the "selected_photo" list is
        // uploaded.
        if (requestCode == ImagePicker.REQUEST_PICK
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Uri uri = getTakePhotoUri();
                if (uri != null) {
                    new AvatarUploadTask().execute(uri);
                }
            } else {
                ArrayList<PickImageResult> fileList = data
                        .getParcelableArrayListExtra("selected_photo");
                if (fileList != null) {
                    new AvatarUploadTask().execute(Uri.fromFile(new File(fileList.get(0).path)));
                }
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }
        // Checked independently of the branches above, so a result for AUTH_REQUEST_CODE is
        // handled here regardless of the REQUEST_PICK and REQUEST_CROP branches.
        if (requestCode == AUTH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The best frame is required; without it nothing is uploaded. Face info and the
                // "data" extra are passed through even when they are null.
                byte[] bestFrame = data.getByteArrayExtra(KEY_DETECT_BEST_FRAME);
                String faceInfo = data.getStringExtra(KEY_DETECT_FACE_INFO);
                String extraData = data.getStringExtra("data");
                if (bestFrame != null) {
                    File targetDir = new File(bbsDir, "auth");
                    // The ".nomedia" marker is only created when the directory is first made; by
                    // the usual Android convention it keeps media scanners from indexing the saved
                    // frames.
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                        File nomedia = new File(targetDir, ".nomedia");
                        try {
                            nomedia.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Every certification reuses the single file "tmp", so each upload overwrites
                    // the previous frame before sending it.
                    File targetFile = new File(targetDir, "tmp");
                    // A second result that arrives while the previous task is uploading only shows
                    // a toast; otherwise a new task replaces authTask and runs on the network
                    // executor.
                    if (authTask != null && authTask.isUploading()) {
                        ToastUtil.show("正在上传认证图片");
                    } else {
                        authTask = new AuthUploadTask(bestFrame, targetFile, faceInfo, extraData);
                        AsyncTaskUtils.exeNetWorkTask(authTask, new Void[0]);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled certification shows the failure text plus the reason extra, or
                // nothing after the newline when no intent came back.
                ToastUtil.show("认证失败\n"
                        + (data != null ? data.getStringExtra(KEY_DETECT_FAIL_REASON) : ""));
            }
        }
    }

    /**
     * Writes the certification frame to a file and uploads it with face data off the UI thread.
     * onPreExecute and handleAuthResult run on the UI thread, bracketing the upload with a
     * progress dialog and the uploading flag.
     */
    private class AuthUploadTask extends AsyncTask<Void, Void, ApiManager.SendImageResult> {
        private byte[] imageBytes;
        private File targetFile;
        private ProgressDialog progressDialog;
        private String faceInfo;
        private String extraData;
        private boolean uploading;

        public AuthUploadTask(byte[] imageBytes, File targetFile, String faceInfo,
                String extraData) {
            this.imageBytes = imageBytes;
            this.targetFile = targetFile;
            // Concatenating with "" means a null extra is sent as the text "null" rather than as a
            // null reference.
            this.faceInfo = "" + faceInfo;
            this.extraData = "" + extraData;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // When the activity is gone or finishing, this returns with no dialog and without
            // setting uploading.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            String loading = getString(R.string.uploading);
            progressDialog = ProgressDialog.show(getActivity(), null, loading);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            uploading = true;
        }

        @Override protected ApiManager.SendImageResult doInBackground(Void... params) {
            return uploadAuthImage(params);
        }

        @Override protected void onPostExecute(ApiManager.SendImageResult result) {
            handleAuthResult(result);
        }

        /**
         * Runs on the background thread. The frame bytes are written to targetFile first, because
         * ApiManager.auth reads the upload from that file.
         */
        protected ApiManager.SendImageResult uploadAuthImage(Void... params) {
            Utils.getFileFromBytes(imageBytes, targetFile.getPath());
            ApiManager.SendImageResult authUploadResult = ApiManager
                    .auth(getActivity(), targetFile, faceInfo, extraData);
            return authUploadResult;
        }

        /**
         * Clears uploading before anything else, so a later certification result can start a new
         * task even if this one returns early for a finished activity.
         */
        protected void handleAuthResult(ApiManager.SendImageResult result) {
            uploading = false;
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // A null result closes the progress dialog and returns here.
            if (result == null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            if (result != null) {
                // On success a SuccessFragment replaces fragment_root_content and is put on the
                // back stack. The cached profile is then marked certified and saved, so the next
                // bind shows the certified text.
                if (result.code == ApiManager.CODE_SUCCESS) {
                    SuccessFragment successFragment = new SuccessFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "真人认证");
                    bundle.putString("sub_title", "恭喜你已成功通过真人认证");
                    bundle.putBoolean("show_info", false);
                    successFragment.setArguments(bundle);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_root_content, successFragment)
                            .addToBackStack(null).commit();
                    userInfo.isAuthUser = true;
                    LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                } else {
                    ToastUtil.show(result.errorDescription == null ? "真人认证失败"
                            : result.errorDescription);
                }
            }
            // Reached after both the success and the error-toast paths, so the dialog is closed in
            // either case.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        public boolean isUploading() {
            return uploading;
        }
    }

    /**
     * Uploads one local image file as the new avatar. Only the first URI given to execute is used,
     * and only its path, so it expects a file URI.
     */
    private class AvatarUploadTask extends AsyncTask<Uri, Void, BbsApiManager.SendImageResult> {
        ProgressDialog progressDialog;

        /**
         * As in the certification task, no dialog is shown if the activity is gone, and later code
         * checks for a null dialog.
         */
        @Override protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            String loading = getString(R.string.uploading);
            progressDialog = ProgressDialog.show(getActivity(), null, loading);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override protected BbsApiManager.SendImageResult doInBackground(Uri... params) {
            return uploadAvatarFile(params);
        }

        @Override protected void onPostExecute(BbsApiManager.SendImageResult sendImageResult) {
            handleAvatarResult(sendImageResult);
        }

        protected BbsApiManager.SendImageResult uploadAvatarFile(Uri... params) {
            return uploadAvatar(params[0].getPath());
        }

        /**
         * On success the new URL is shown in the head image and saved to the cached profile; the
         * URL is stored only when the profile already holds a non-null avatar. A failure code
         * shows the server's description, and a null result shows a generic upload-failed toast.
         */
        protected void handleAvatarResult(BbsApiManager.SendImageResult sendImageResult) {
            super.onPostExecute(sendImageResult);
            if (sendImageResult != null) {
                if (sendImageResult.code == BbsApiManager.CODE_SUCCESS) {
                    imageLoader.displayImage(sendImageResult.img_url,
                            headImage, displayOptions);
                    if (userInfo != null && userInfo.avatar != null) {
                        userInfo.avatar = sendImageResult.img_url;
                    }
                    LoginManager.getInstance().updateBbsUserInfoDetail(userInfo);
                } else {
                    ToastUtil.show(sendImageResult.errorDescription);
                }
            } else {
                ToastUtil.show("上传失败!");
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Makes a "crop" directory under the source URI's path, records "cropped" inside it as the
     * output, and starts the crop screen through Utils.cropPic with fixed sizing arguments. Any
     * exception from the launch becomes a toast.
     */
    private void cropImage(Uri srcUri) {
        File cropDir = new File(srcUri.getPath(), "crop");
        if (!cropDir.exists()) {
            cropDir.mkdirs();
        }
        cropOutputUri = Uri.fromFile(new File(cropDir, "cropped"));
        try {
            Utils.cropPic(this, 1, 1, 200, 200, srcUri, cropOutputUri);
        } catch (Exception e) {
            ToastUtil.show("没有找到切图程序");
        }
    }

    /**
     * RESULT_OK uploads the file recorded in cropOutputUri, and Crop.RESULT_ERROR shows the error
     * message from Crop. Any other result code, such as a cancel, is ignored.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            new AvatarUploadTask().execute(cropOutputUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            ToastUtil.show(Crop.getError(result).getMessage());
        }
    }

    /**
     * Runs on the background thread. AttachmentUtil resolves the local path and type, and the
     * Attachment is preprocessed as an image. An IOException there is only printed, and the upload
     * uses whatever localPath the attachment holds afterwards.
     */
    private BbsApiManager.SendImageResult uploadAvatar(String imageUrl) {
        String[] pathAndType = AttachmentUtil.getAttachmentInfo(MessageType.IMAGE, imageUrl);
        String localPath = pathAndType[0];
        String type = pathAndType[1];
        File originalFile = new File(localPath);
        String name = originalFile.getName();
        Attachment attachment = new Attachment(type, name, null, localPath, originalFile.length(),
                0, "", "");
        try {
            com.xiaomi.bbs.util.Utils.Attachments.preprocessFile(attachment, MessageType.IMAGE, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(attachment.localPath);

        BbsApiManager.SendImageResult sendResult = BbsApiManager.sendAvatar(getActivity()
                .getApplicationContext(), file);
        // On success a message with what=100 and a progress text is posted to the handler, moving
        // the notice onto the handler's thread.
        if (sendResult.code == BbsApiManager.CODE_SUCCESS) {
            Message message = handler.obtainMessage();
            message.what = 100;
            message.obj = "上传头像完成...";
            handler.sendMessage(message);
        }
        return sendResult;
    }
}
