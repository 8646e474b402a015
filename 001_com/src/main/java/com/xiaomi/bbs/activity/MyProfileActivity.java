/*
 * Shows the logged-in user's profile from the user detail object cached in LoginManager and routes
 * each edit. Tapping the avatar opens a selection dialog; the pick and crop results return through
 * onActivityResult, and the cropped file is uploaded by SendMyAvatarTask. The nickname and phone
 * rows start child screens for result with codes 1002 and 1001, and the gender row opens a dialog
 * that reports the choice back through myListener. A successful avatar upload and a phone change
 * are written into the shared LoginManager objects, so other screens read the new values. The
 * shared ImageLoader is paused, resumed and stopped along with this activity's lifecycle.
 */
package com.xiaomi.bbs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.attachment.Attachment;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.ui.GenderDialogFragment;
import com.xiaomi.bbs.ui.ProfileSelectDialogFragment;
import com.xiaomi.bbs.util.ImageUtil;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.TimeUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.widget.crop.Crop;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import com.xiaomi.bbs.attachment.MessageType;

/**
 * 个人中心
 */
public class MyProfileActivity extends BaseActivity {
    private LinearLayout linearLayoutUserHead;
    private LinearLayout linearLayoutNickName;
    private LinearLayout linearLayoutMobile;
    private LinearLayout linearLayoutGender;
    /**
     * Holds the last code passed to startActivityForResult; onActivityResult reads its own
     * parameter of the same name instead.
     */
    private int requestCode;
    private GenderDialogFragment genderDialogFragment;
    /**
     * Refers to the same object as LoginManager's cached detail, so writes made through
     * LoginManager by other screens show up here while that object is unchanged.
     */
    private BbsUserInfoDetail mUserDetailData;

    private TextView mTitle;
    private TextView userId;
    private TextView nickName;
    private TextView realName;
    private TextView mobile;
    private TextView email;
    private TextView qq;
    private TextView gender;
    private TextView birthday;
    private TextView address;
    private TextView sign;
    private TextView regTime;
    private TextView userAuth;
    private ImageView userHeadImage;// 用户头像


    private ImageLoader mImageLoader;// Universal Image Loader
    /**
     * Built only in onCreate when an avatar URL exists; otherwise it stays null, and ImageLoader
     * then falls back to its configured default options.
     */
    private DisplayImageOptions options;// 图片显示设置

    GenderDialogFragment.MyListener myListener = new GenderDialogFragment.MyListener() {
        @Override
        public void refreshActivity(int userGender) {
            // Only 1 and 2 change the label; any other value leaves the previous text, whereas
            // onCreate shows 保密 for such values.
            switch (userGender) {
                case 1:
                    gender.setText("男");
                    break;
                case 2:
                    gender.setText("女");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.my_profile_activity);

        mTitle = (TextView) findViewById(R.id.title_bar_title);
        mTitle.setText(R.string.my_profile_title);

        mUserDetailData = LoginManager.getInstance().mBbsUserInfoDetail;


        userId = (TextView) findViewById(R.id.myprofile_user_id);
        userId.setText(mUserDetailData.miId);

        mImageLoader = ImageLoader.getInstance();
        userHeadImage = (ImageView) findViewById(R.id.myprofile_user_headimage);
        // With no avatar URL the image view keeps its layout default and options is never built.
        if (!TextUtils.isEmpty(mUserDetailData.avatar)) {
            // 圆形显示头像
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.bbs_avatar_loading)
                    .showImageForEmptyUri(R.drawable.bbs_avatar_empty)
                    .showImageOnFail(R.drawable.bbs_avatar_empty)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .displayer(new CircleBitmapDisplayer(0)).build();

            ImageUtil.bbsAvatarOptions();
            mImageLoader.displayImage(mUserDetailData.avatar, userHeadImage, options);
        }

        nickName = (TextView) findViewById(R.id.myprofile_nickname);
        nickName.setText(mUserDetailData.username);

        userAuth = (TextView) findViewById(R.id.myprofile_auth);
        if (mUserDetailData.isAuthUser) {
            userAuth.setText("已通过真人认证");
        } else {
            userAuth.setText("没有通过真人认证");
        }

        realName = (TextView) findViewById(R.id.myprofile_realname);
        realName.setText(mUserDetailData.realname);

        mobile = (TextView) findViewById(R.id.myprofile_mobile);
        mobile.setText(mUserDetailData.mobile);

        email = (TextView) findViewById(R.id.myprofile_email);
        email.setText(mUserDetailData.email);

        address = (TextView) findViewById(R.id.myprofile_address);
        address.setText(mUserDetailData.address);


        gender = (TextView) findViewById(R.id.myprofile_gender);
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

        qq = (TextView) findViewById(R.id.myprofile_qq);
        qq.setText(mUserDetailData.qq);

        birthday = (TextView) findViewById(R.id.myprofile_birthday);
        birthday.setText(mUserDetailData.birthday);

        sign = (TextView) findViewById(R.id.myprofile_sign);
        sign.setText(mUserDetailData.signHtml);

        regTime = (TextView) findViewById(R.id.myprofile_regtime);
        // regdate holds seconds as text and is scaled to milliseconds, so "1000" becomes 1000000
        // before formatting.
        Long reg_time = Long.parseLong(mUserDetailData.regdate) * 1000L;
        regTime.setText(TimeUtil.formatTimeBasic(reg_time));


        linearLayoutUserHead = (LinearLayout) findViewById(R.id.myprofile_layout_userhead);
        linearLayoutUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileSelectDialogFragment sdf = new ProfileSelectDialogFragment.ProfileSelectDialogFragmentBuilder().create();
                sdf.show(getSupportFragmentManager(), "ProfileSelectDialog");
                // The dialog receives this activity after show is called, and pick results come
                // back to this activity's onActivityResult.
                sdf.setActivity(MyProfileActivity.this);
            }
        });

        linearLayoutNickName = (LinearLayout) findViewById(R.id.myprofile_layout_nickname);
        linearLayoutNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyProfileActivity.this, NickNameActivity.class);

                requestCode = 1002;
                startActivityForResult(intent, requestCode);
            }
        });

        linearLayoutMobile = (LinearLayout) findViewById(R.id.myprofile_layout_mobile);
        linearLayoutMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the cached number, which already holds a number changed earlier in
                // MyPhoneActivity because that screen writes into the same LoginManager detail.
                intent.putExtra("phone", mUserDetailData.mobile);
                intent.setClass(MyProfileActivity.this, MyPhoneActivity.class);

                requestCode = 1001;
                startActivityForResult(intent, requestCode);

            }
        });


        linearLayoutGender = (LinearLayout) findViewById(R.id.myprofile_layout_gender);
        linearLayoutGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editGender();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // 9162: 选图返回, 6709: 裁剪返回
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // If the pick result carries no URI, cropping starts from the file at
            // Crop.getCropTmpPath() instead.
            if (result == null || result.getData() == null) {
                beginCrop(Uri.fromFile(new File(Crop.getCropTmpPath())));
            } else {
                beginCrop(result.getData());
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }

        // This switch runs after the crop branch as well; the crop request codes match neither
        // case, so they fall through untouched.
        switch (requestCode) {
            case (1001):
                // A positive code is required because MyPhoneActivity returns 1; RESULT_CANCELED
                // (0) and RESULT_OK (-1) are both skipped, which also avoids reading a null intent
                // after a back press.
                if (resultCode > 0) {
                    String newMobile = result.getStringExtra("newMobile");
                    mobile.setText(newMobile);
                    ToastUtil.show("修改成功");
                }
                break;
            case (1002):
                if (resultCode > 0) {
                    String newNickname = result.getStringExtra("newNickname");
                    nickName.setText(newNickname);
                }
                break;
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory, replacing the
        // previous one, and asSquare fixes the crop ratio at 1:1.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            new SendMyAvatarTask().execute(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uploads the cropped image under a modal progress dialog and applies the returned URL to the
     * view and to both cached user objects.
     */
    private class SendMyAvatarTask extends AsyncTask<Uri, Void, BbsApiManager.SendImageResult> {
        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final String msg = getString(R.string.uploading);
            mDialog = ProgressDialog.show(MyProfileActivity.this, null, msg);
            // The dialog cannot be dismissed by back or by touch, so it stays up until
            // onPostExecute removes it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected BbsApiManager.SendImageResult doInBackground(Uri... params) {
            // The crop output is a file URI, so getPath yields a local file path for sendOneImage.
            return sendOneImage(params[0].getPath());
        }

        @Override
        protected void onPostExecute(BbsApiManager.SendImageResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.code == BbsApiManager.CODE_SUCCESS) {
                    mImageLoader.displayImage(result.img_url, userHeadImage, options);
                    // 重设全局变量avatar
                    LoginManager.getInstance().mBbsUserInfo.avatar = result.img_url;
                    LoginManager.getInstance().mBbsUserInfoDetail.avatar = result.img_url;
                } else {
                    ToastUtil.show(result.errorDescription);
                }
            } else {
                ToastUtil.show("上传失败!");
            }

            // Dismissal comes after all three outcomes, so the dialog never stays open once the
            // task finishes.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Runs on the upload task's worker thread: it builds an Attachment from the file info,
     * preprocesses it as an image, then uploads the file found at att.localPath.
     */
    private BbsApiManager.SendImageResult sendOneImage(String path) {
        String[] infos = AttachmentUtil.getAttachmentInfo(MessageType.IMAGE, path);

        File file = new File(infos[0]);
        String fileName = file.getName();
        Attachment att = new Attachment(infos[1], fileName, null, infos[0], file.length(), 0, "", "");
        try {
            // An IOException here is only printed, and the upload still goes ahead with whatever
            // localPath the attachment holds.
            Utils.Attachments.preprocessFile(att, MessageType.IMAGE, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.d("mbbs_debug", "path:" + path);
        LogUtil.d("mbbs_debug", "att.localPath:" + att.localPath);
        File localFile = new File(att.localPath);

        BbsApiManager.SendImageResult subResult = BbsApiManager.sendAvatar(BbsApp.getContext(), localFile);
        if (subResult.code == BbsApiManager.CODE_SUCCESS) {
            // On success a message with what set to 100 and a status text is posted to mHandler
            // from this worker thread; the result is returned whatever its code.
            Message msg = mHandler.obtainMessage();
            msg.what = 100;
            msg.obj = "上传头像完成...";
            mHandler.sendMessage(msg);
        }


        return subResult;
    }

    private void editGender() {
        genderDialogFragment = new GenderDialogFragment();
        // Passes the cached gender together with myListener, through which the dialog reports the
        // chosen value back to update the label.
        genderDialogFragment.show(getSupportFragmentManager(), "dialog", mUserDetailData.gender, myListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mImageLoader != null) {
            mImageLoader.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mImageLoader != null) {
            mImageLoader.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageLoader != null) {
            // ImageLoader is a shared singleton, so stop here ends its display tasks for the whole
            // app, not only for this screen.
            mImageLoader.stop();
        }
    }


}
