/*
 * Shows the signed-in user's profile and lets each row start an edit, a dialog, an avatar upload
 * or a face-authentication flow. The profile is read again through getUserInfo on every resume and
 * written into the text rows by bindData. Most rows only send a local broadcast naming an edit
 * action. Avatar and authentication results come back through onActivityResult and are sent by the
 * two AsyncTask subclasses. Those tasks change the shared mUserDetailData in place and save it
 * through updateBbsUserInfoDetail. beginCrop stores the crop target in destination, and handleCrop
 * later reads it back.
 */
package com.xiaomi.bbs.plugin.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.attachment.Attachment;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.attachment.MessageType;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.plugin.mine.api.ApiManager;
import com.xiaomi.bbs.plugin.mine.base.BaseFragment;
import com.xiaomi.bbs.plugin.mine.dialog.GenderDialogFragment;
import com.xiaomi.bbs.plugin.mine.dialog.ProfileSelectDialogFragment;
import com.xiaomi.bbs.mine.SuccessFragment;
import com.xiaomi.bbs.mine.util.Utils;
import com.xiaomi.bbs.mine.util.crop.Crop;
import com.xiaomi.bbs.util.AsyncTaskUtils;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for every row that initView registers, and onClick tells
 * the rows apart by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private TextView nickName;
    private TextView gender;
    private TextView email;
    private TextView qq;
    private TextView birthday;
    private TextView address;
    private TextView mobile;
    private TextView userAuth;
    private TextView realName;
    private TextView sign;
    private TextView regTime;
    private TextView userId;
    /**
     * Null until getUserInfo returns a profile. It is replaced on each resume and after the gender
     * dialog closes, and the upload tasks change its avatar and isAuthUser fields directly.
     */
    private BbsUserInfoDetail mUserDetailData;
    /**
     * Resolved on external storage when the fragment is constructed; beginCrop makes a crop
     * subfolder under it.
     */
    private File cacheDir = new File(Environment.getExternalStorageDirectory(), "mibbs");
    /**
     * Set by beginCrop before the crop screen opens and read by handleCrop when the crop succeeds,
     * so both steps depend on this fragment instance still holding the value.
     */
    private Uri destination;
    /**
     * Bound to the thread that constructs the fragment; sendOneImage posts to it from the
     * background upload thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Built only in bindData, and only when the profile has a non-empty avatar; SendMyAvatarTask
     * reuses it to show the newly uploaded image.
     */
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private ImageView userHeadImage;
    private GenderDialogFragment genderDialogFragment;
    private ProfileSelectDialogFragment profileSelectDialogFragment;

    /**
     * Extra keys read from the authentication result intent in onActivityResult.
     */
    public static final String KEY_DETECT_BEST_FRAME = "detect_best_frame";
    public static final String KEY_DETECT_FAIL_REASON = "detect_fail_type";
    public static final String KEY_DETECT_FACE_INFO = "key_detect_face_info";

    /**
     * Lets onActivityResult tell the authentication plugin's result apart from the crop library's
     * request codes.
     */
    public static final int AUTH_REQUEST_CODE = 6683;
    /**
     * Kept in a field so that a second authentication result is refused while an upload is flagged
     * as running, instead of starting a parallel upload.
     */
    private AuthTask authTask;

    public MineFragment() {
    }

    private View viewRoot;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        viewRoot = inflater.inflate(R.layout.mine_fragment_layout, container, false);

        initView();
        return viewRoot;
    }

    /**
     * Only looks up views and registers click listeners; no profile data is shown until
     * onFragmentResume loads it.
     */
    private void initView() {
        getActivity().setTitle(R.string.my_profile_title);
        userId = (TextView) viewRoot.findViewById(R.id.myprofile_user_id);

        mImageLoader = ImageLoader.getInstance();
        userHeadImage = (ImageView) viewRoot.findViewById(R.id.myprofile_user_headimage);

        nickName = (TextView) viewRoot.findViewById(R.id.myprofile_nickname);
        userAuth = (TextView) viewRoot.findViewById(R.id.myprofile_auth);
        realName = (TextView) viewRoot.findViewById(R.id.myprofile_realname);
        mobile = (TextView) viewRoot.findViewById(R.id.myprofile_mobile);
        email = (TextView) viewRoot.findViewById(R.id.myprofile_email);
        address = (TextView) viewRoot.findViewById(R.id.myprofile_address);
        gender = (TextView) viewRoot.findViewById(R.id.myprofile_gender);
        qq = (TextView) viewRoot.findViewById(R.id.myprofile_qq);
        birthday = (TextView) viewRoot.findViewById(R.id.myprofile_birthday);
        sign = (TextView) viewRoot.findViewById(R.id.myprofile_sign);
        regTime = (TextView) viewRoot.findViewById(R.id.myprofile_regtime);

        viewRoot.findViewById(R.id.myprofile_layout_userhead).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_nickname).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_mobile).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_address).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_gender).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_auth).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_birthday).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_realname).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_email).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_qq).setOnClickListener(this);
        viewRoot.findViewById(R.id.myprofile_layout_sign).setOnClickListener(this);

    }

    /**
     * Requires mUserDetailData to be non-null. Each optional text field falls back to the
     * placeholder text shown in the code, in a dimmer color, when its value is empty.
     */
    private void bindData() {
        nickName.setText(mUserDetailData.username);
        if (mUserDetailData.isAuthUser) {
            userAuth.setText("已通过真人认证");
        } else {
            userAuth.setText("没有通过真人认证");
        }

        if (TextUtils.isEmpty(mUserDetailData.realname)) {
            realName.setText("未填写");
            realName.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            realName.setText(mUserDetailData.realname);
        }

        if (TextUtils.isEmpty(mUserDetailData.mobile)) {
            mobile.setText("未填写");
            mobile.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            mobile.setText(mUserDetailData.mobile);
        }

        if (TextUtils.isEmpty(mUserDetailData.email)) {
            email.setText("未填写");
            email.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            email.setText(mUserDetailData.email);
        }

        if (TextUtils.isEmpty(mUserDetailData.address)) {
            address.setText("未填写");
            address.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            address.setText(mUserDetailData.address);
        }

        // Gender codes 1 and 2 get their own labels; 0 or any other value shows the third label.
        switch (mUserDetailData.gender) {
            case 1:
                gender.setText("男");
                break;
            case 2:
                gender.setText("女");
                break;
            default:
                gender.setText("保密");
                break;
        }

        if (TextUtils.isEmpty(mUserDetailData.qq)) {
            qq.setText("未填写");
            qq.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            qq.setText(mUserDetailData.qq);
        }

        // The string "0-0-0" is treated as unset, the same as an empty birthday.
        if (TextUtils.isEmpty(mUserDetailData.birthday) || mUserDetailData.birthday.equals("0-0-0")) {
            birthday.setText("未填写");
            birthday.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            birthday.setText(mUserDetailData.birthday);
        }

        if (TextUtils.isEmpty(mUserDetailData.signHtml)) {
            sign.setText("未填写");
            sign.setTextColor(getResources().getColor(R.color.black_54_transparent));
        } else {
            String t = mUserDetailData.signHtml;

            sign.setText(t);

        }

        // The regex accepts only digit strings with no leading zero, so empty or "0" leaves the
        // row untouched. The value is taken as seconds and multiplied by 1000 to get milliseconds,
        // for example "1400000000" becomes 1400000000000.
        if (!TextUtils.isEmpty(mUserDetailData.regdate) && mUserDetailData.regdate.matches("^[1-9]\\d*$")) {
            Long reg_time = Long.parseLong(mUserDetailData.regdate) * 1000;
            regTime.setText(TimeUtil.formatTimeBasic(reg_time));
        }
        if (!TextUtils.isEmpty(mUserDetailData.miId)) {
            userId.setText(mUserDetailData.miId);
        }
        // 设置头像
        if (!TextUtils.isEmpty(mUserDetailData.avatar)) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(new CircleBitmapDisplayer(0))
                    .build();
            mImageLoader.displayImage(mUserDetailData.avatar, userHeadImage, options);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onFragmentResume() {
        getActivity().setTitle(R.string.my_profile_title);
        ((BaseActivity) getActivity()).getTitleBar().findViewWithTag("title_bar_menu_send").setVisibility(View.INVISIBLE);
        mUserDetailData = getUserInfo(getActivity());
        if (mUserDetailData != null) {
            bindData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myprofile_layout_userhead:
                // The dialog instance is reused, and the isAdded check keeps a quick double tap
                // from showing it twice.
                if (profileSelectDialogFragment == null) {
                    profileSelectDialogFragment = new ProfileSelectDialogFragment();
                }

                if (!profileSelectDialogFragment.isAdded()) {
                    profileSelectDialogFragment.show(getFragmentManager(), ProfileSelectDialogFragment.TAG);
                }
                break;
            case R.id.myprofile_layout_nickname:
                // Edit rows only send a local broadcast and expect whichever receiver is
                // registered for that action to open the editor. The fragment waits for no result;
                // changed values appear on the next resume.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("name_edit_action"));
                break;
            case R.id.myprofile_layout_auth:
                // The click is tracked before the null check, so it is recorded even when no
                // profile is loaded yet.
                track("i", "", "ra");
                // mUserDetailData is read here and on the gender row; both do nothing until
                // onFragmentResume has loaded a non-null profile.
                if (mUserDetailData == null) {
                    break;
                }
                if (!mUserDetailData.isAuthUser) {
                    onAuthClicked();
                } else {
                    ToastUtil.show("已通过真人认证");
                }
                break;
            case R.id.myprofile_layout_realname:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("realname_edit_action"));
                break;
            case R.id.myprofile_layout_mobile:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("mobile_edit_action"));
                break;
            case R.id.myprofile_layout_email:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("email_edit_action"));
                break;
            case R.id.myprofile_layout_address:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("address_edit_action"));
                break;
            case R.id.myprofile_layout_gender:
                if (mUserDetailData == null) {
                    break;
                }
                if (genderDialogFragment == null) {
                    genderDialogFragment = new GenderDialogFragment();
                }

                // The current gender goes to the dialog as the "gender_tag" argument. The dismiss
                // listener is set again on each click and rereads the profile, so a changed gender
                // shows as soon as the dialog closes.
                Bundle bundle = new Bundle();
                bundle.putInt("gender_tag", mUserDetailData.gender);
                FragmentManager fragmentManager = getFragmentManager();
                genderDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mUserDetailData = getUserInfo(getActivity());
                        if (mUserDetailData != null) {
                            bindData();
                        }
                    }
                });
                // Arguments are replaced only while the dialog is not added, together with showing
                // it.
                if (!genderDialogFragment.isAdded()) {
                    genderDialogFragment.setArguments(bundle);
                    genderDialogFragment.show(fragmentManager, GenderDialogFragment.TAG);
                }
                break;
            case R.id.myprofile_layout_qq:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("qq_edit_action"));
                break;
            case R.id.myprofile_layout_birthday:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("birthday_edit_action"));
                break;
            case R.id.myprofile_layout_sign:
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("sign_edit_action"));
                break;
            default:
                break;
        }

    }

    /**
     * Packs the three values into a JSON string under "data" and inserts it into the provider at
     * that content URI. Any failure, including a missing provider, is printed and not passed on.
     */
    private void track(String t, String e, String d) {
        ContentValues values = new ContentValues();
        values.put("type", "track");
        values.put("ENCODE", false);
        JSONObject json = new JSONObject();
        try {
            json.put("t", t);
            json.put("e", e);
            json.put("d", d);
            values.put("data", json.toString());
            getActivity().getContentResolver().insert(Uri.parse("content://pluginProvider"), values);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void onAuthClicked() {
        Bundle extBundle = new Bundle();
        extBundle.putString("id", mUserDetailData.miId);
        // Flags and mask hold the same value, so the launched screen has both fullscreen and
        // keep-screen-on forced on.
        extBundle.putInt("extra_window_flags", WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        extBundle.putInt("extra_window_mask", WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Started through this fragment, so the result comes back to this fragment's
        // onActivityResult under AUTH_REQUEST_CODE.
        new UIHelper.PluginBuilder("700001", 7)
                .withExtBundle(extBundle)
                .startActivityForResult(this, AUTH_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // The picker result arrives under REQUEST_PICK; when no Uri comes back, the
        // crop library's temporary file is used as the source instead.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            // 没有返回图片Uri时使用裁剪临时文件
            if (result == null || result.getData() == null) {
                beginCrop(Uri.fromFile(new File(Crop.getCropTmpPath())));
            } else {
                beginCrop(result.getData());
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }

        //人脸认证
        if (requestCode == AUTH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Without the picture bytes a successful result is ignored without any message.
                byte[] picByte = result.getByteArrayExtra(KEY_DETECT_BEST_FRAME);
                String info = result.getStringExtra(KEY_DETECT_FACE_INFO);
                String data = result.getStringExtra("data");
                if (picByte != null) {
                    // The folder lives in the app's private cache. The .nomedia marker is created
                    // only when the folder is first made.
                    File authDir = new File(getActivity().getCacheDir(), "auth");
                    if (!authDir.exists()) {
                        authDir.mkdirs();
                        try {
                            new File(authDir, ".nomedia").createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each upload reuses the same file name; the running check below keeps a
                    // second task from writing it while the first one is flagged as running.
                    File tmpFile = new File(authDir, "tmp");       //temp img
                    if (authTask != null && authTask.isRunning()) {
                        ToastUtil.show("正在上传认证图片");
                    } else {
                        authTask = new AuthTask(picByte, tmpFile, info, data);
                        AsyncTaskUtils.exeNetWorkTask(authTask);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Starts empty so the failure toast still shows its prefix when no result intent
                // or no reason came back.
                String failReason = "";
                if (result != null) {
                    failReason = result.getStringExtra(KEY_DETECT_FAIL_REASON);
                }
                ToastUtil.show("认证失败\n" + failReason);
            }
        }

    }

    /**
     * The crop target has a fixed name, so each crop overwrites the previous one. Any exception
     * while starting the crop shows the toast for a missing crop app.
     */
    private void beginCrop(Uri source) {
        File cropDir = new File(cacheDir, "crop");
        if (!cropDir.exists()) {
            cropDir.mkdirs();
        }
        File cropped = new File(cropDir, "cropped");

        destination = Uri.fromFile(cropped);

        try {
            Utils.cropPic(this, 1, 1, 200, 200, source, destination);
        } catch (Exception e) {
            ToastUtil.show("没有找到切图程序");
        }

    }

    /**
     * RESULT_OK uploads the file at destination; RESULT_ERROR shows the error message carried in
     * the intent; any other code, such as a cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            new SendMyAvatarTask().execute(destination);
        } else if (resultCode == Crop.RESULT_ERROR) {
            ToastUtil.show(Crop.getError(result).getMessage());
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, uploads the cropped image in the
     * background, then displays the returned URL and saves it into the cached profile.
     */
    private class SendMyAvatarTask extends AsyncTask<Uri, Void, BbsApiManager.SendImageResult> {

        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null && !getActivity().isFinishing()) {
                String showMessage = getString(R.string.uploading);
                mDialog = ProgressDialog.show(getActivity(), null, showMessage);
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected BbsApiManager.SendImageResult doInBackground(Uri... params) {

            Uri source = params[0];
            // The source is a file Uri from beginCrop, so getPath gives a filesystem path.
            return sendOneImage(source.getPath());
        }

        @Override
        protected void onPostExecute(BbsApiManager.SendImageResult sendImageResult) {
            super.onPostExecute(sendImageResult);
            // A null result gets a generic failure toast. The dialog is dismissed on every branch.
            if (sendImageResult != null) {
                if (sendImageResult.code == BbsApiManager.CODE_SUCCESS) {
                    mImageLoader.displayImage(sendImageResult.img_url, userHeadImage, options);
                    mUserDetailData.avatar = sendImageResult.img_url;
                    BaseFragment.updateBbsUserInfoDetail(getActivity(), mUserDetailData);
                } else {
                    ToastUtil.show(sendImageResult.errorDescription);
                }
            } else {
                ToastUtil.show("上传失败!");
            }

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /*
     * @param path 要发送的图片路径
     *
     * @return 上传结果
     */
    private BbsApiManager.SendImageResult sendOneImage(String path) {
        BbsApiManager.SendImageResult bbsResult = null;
        String[] infos = AttachmentUtil.getAttachmentInfo(MessageType.IMAGE, path);
        File file = new File(infos[0]);
        String filename = file.getName();
        Attachment att = new Attachment(infos[1], filename, null, infos[0], file.length(), 0, "", "");
        try {
            com.xiaomi.bbs.util.Utils.Attachments.preprocessFile(att, MessageType.IMAGE, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File localFile = new File(att.localPath);

        bbsResult = BbsApiManager.sendAvatar(getActivity().getApplicationContext(), localFile);
        if (bbsResult.code == BbsApiManager.CODE_SUCCESS) {
            // On success a message with what set to 100 is posted, so it is handled on mHandler's
            // thread, not the upload thread.
            Message msg = mHandler.obtainMessage();
            msg.what = 100;
            msg.obj = "上传头像完成...";
            mHandler.sendMessage(msg);
        }

        return bbsResult;
    }

    /**
     * 上传认证图片和信息
     */
    private class AuthTask extends AsyncTask<Void, Void, ApiManager.SendImageResult> {

        private ProgressDialog mDialog;
        private boolean isRunning;
        private byte[] picByte;
        private File tmpFile;
        private String info;
        private String data;

        public AuthTask(byte[] bytes, File file, String faceInfo, String dataInfo) {
            picByte = bytes;
            tmpFile = file;
            // String concatenation turns a null extra into the text "null" rather than keeping
            // null, so the fields are never null.
            info = "" + faceInfo;
            data = "" + dataInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null && !getActivity().isFinishing()) {
                String showMessage = getString(R.string.uploading);
                mDialog = ProgressDialog.show(getActivity(), null, showMessage);
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                // The flag is raised only when the host activity was alive at start; onPostExecute
                // lowers it again.
                isRunning = true;
            }
        }

        @Override
        protected ApiManager.SendImageResult doInBackground(Void... params) {
            // The bytes are written first so the auth call can send a real file. The finally block
            // deletes the file even if the call throws.
            Utils.getFileFromBytes(picByte, tmpFile.getPath());
            try {
                return ApiManager.auth(getActivity(), tmpFile, info, data);
            } finally {
                tmpFile.delete();
            }
        }

        @Override
        protected void onPostExecute(ApiManager.SendImageResult sendImageResult) {
            // Cleared before the activity check, so a later result can start a new task even if
            // the screen has gone away.
            isRunning = false;
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (sendImageResult != null) {
                    if (sendImageResult.code == ApiManager.CODE_SUCCESS) {
                        SuccessFragment authFragment = new SuccessFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "真人认证");
                        bundle.putString("sub_title", "恭喜你已成功通过真人认证");
                        bundle.putBoolean("show_info", false);
                        authFragment.setArguments(bundle);
                        // On success the shared content container is replaced with the success
                        // screen, and the back stack entry lets Back return here. The cached
                        // profile is then flagged so the auth row shows as passed on the next
                        // bind.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.fragment_root_content, authFragment)
                                .addToBackStack(null)
                                .commit();

                        mUserDetailData.isAuthUser = true;
                        BaseFragment.updateBbsUserInfoDetail(getActivity(), mUserDetailData);
                    } else {
                        // Falls back to a fixed failure message when the server gave no
                        // description.
                        ToastUtil.show(sendImageResult.errorDescription == null ? "真人认证失败" : sendImageResult.errorDescription);
                    }
                }
                // The dialog is dismissed only inside the branch where the activity is still
                // alive.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }

        public boolean isRunning() {
            return isRunning;
        }
    }

}
