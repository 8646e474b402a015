/*
 * Posts a new thread from the editor behind a progress dialog that cannot be cancelled. First each
 * selected image is uploaded, and its local URI in the HTML body is replaced by an attachimg tag
 * that holds the returned attachment id. Then the thread is sent as a normal or a Q&A post,
 * depending on threadType. On success the saved draft is removed, the new thread opens and the
 * activity finishes; on failure a toast shows the error.
 */
package com.xiaomi.bbs.editor.task;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.activity.BaseActivity;
import com.xiaomi.bbs.activity.ForumViewerActivity;
import com.xiaomi.bbs.activity.UIHelper;
import com.xiaomi.bbs.attachment.Attachment;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.editor.util.EditorHelper;
import com.xiaomi.bbs.editor.util.ImageProvider;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.xiaomi.bbs.attachment.MessageType;

public class SentThreadTask extends AsyncTask<Void, Void, BbsApiManager.SendThreadResult> {
	private static final String TAG = SentThreadTask.class.getSimpleName();
	private static final int TYPE_NORMAL = 1;
	private static final int TYPE_ATTACHMENT = 2;
	private static final int NONE = 0;
	private static final int MSG_UPDATE_PROGRESS = 100;

	private ProgressDialog progressDialog;

	private String subject = "";
	private String typeId = "";
	private String htmlContent = "";
	private String forumId = "";
	private String draftPrefKey = "";
	private StringBuilder attachmentHtml = new StringBuilder();
	/**
	 * Stays NONE unless at least one image tag is appended, and is passed to the API as the
	 * attachment flag.
	 */
	private int attachmentType = NONE;

	private List<Uri> imageUris = new ArrayList<Uri>();
	/**
	 * Maps a URI string to its attachimg tag and is checked before each upload, so a URI listed
	 * twice in imageUris reuses the first upload instead of sending the image again.
	 */
	private HashMap<String, String> uploadedImageTags = new HashMap<String, String>();
	private String qandaScore;

	private int threadType;

	private BaseActivity activity;

	/**
	 * Bound to the looper of the thread that constructs the task; uploadImage posts messages to it
	 * from the background thread so the dialog text is changed on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_PROGRESS:
					progressDialog.setMessage((String) msg.obj);
					break;

				default:
					break;
			}
		}
	};

	public SentThreadTask(String title, String typeId, String htmlContent, BaseActivity activity,
						  ArrayList<Uri> imageUris, String forumId,String draftPrefKey,int threadType,String qandaScore) {
		this.subject = title;
		this.typeId = typeId;
		this.htmlContent = htmlContent;
		this.activity = activity;
		this.imageUris = imageUris;
		this.forumId = forumId;
		this.draftPrefKey = draftPrefKey;
		this.threadType = threadType;
		this.qandaScore = qandaScore;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The first message depends on whether any image has to be uploaded; imageUris must not be
		// null.
		String message = imageUris.size() > 0 ? "上传中..." : "发帖中...";
		progressDialog = ProgressDialog.show(activity, null, message);
		// The user cannot close the dialog, so it stays on screen until onPostExecute dismisses
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected BbsApiManager.SendThreadResult doInBackground(Void... params) {
		// upload image
		if (imageUris.size() > 0) {
			// Images are processed in list order; each image's URI in the body is replaced once
			// its upload succeeds, and one image that still fails after the retry stops the whole
			// post.
			for (int i = 0; i < imageUris.size(); ++i) {
				Uri uri = imageUris.get(i);
				String imageTag = uploadedImageTags.get(uri.toString());
				if (!TextUtils.isEmpty(imageTag)) {
					attachmentHtml.append(imageTag);
					htmlContent=EditorHelper.replaceUbbAttach(htmlContent,uri.toString(),imageTag);
				} else {
					BbsApiManager.SendImageResult result = uploadImage(ImageProvider.getCopatiblePath(activity, uri), i);
					// A success code with an empty aid leaves that URI in the body and adds no
					// tag.
					if (result.code == BbsApiManager.CODE_SUCCESS) {
						if (!TextUtils.isEmpty(result.aid)) {
							imageTag = "</br>[attachimg]" + result.aid + "[/attachimg]</br>";
							uploadedImageTags.put(uri.toString(), imageTag);
							attachmentHtml.append(imageTag);

							htmlContent=EditorHelper.replaceUbbAttach(htmlContent,uri.toString(),imageTag);
						}
					} else {
						// retry once for image which upload fail.
						result = uploadImage(ImageProvider.getCopatiblePath(activity, uri), i);
						// A second failure returns a SendThreadResult with the upload's code, so
						// onPostExecute shows the error and the thread is never sent.
						if (result.code != BbsApiManager.CODE_SUCCESS) {
							BbsApiManager.SendThreadResult errorResult = new BbsApiManager.SendThreadResult();
							errorResult.code = result.code;
							errorResult.errorDescription = "发帖失败";
							return errorResult;
						} else {
							if (!TextUtils.isEmpty(result.aid)) {
								imageTag = "</br>[attachimg]" + result.aid + "[/attachimg]</br>";
								uploadedImageTags.put(uri.toString(), imageTag);
								attachmentHtml.append(imageTag);

								htmlContent=EditorHelper.replaceUbbAttach(htmlContent,uri.toString(),imageTag);
							}
						}
					}
				}
			}
		}

		// Any uploaded or reused image tag marks the post as carrying attachments.
		if (attachmentHtml.length() > 0) {
			attachmentType = TYPE_ATTACHMENT;
		}

		LogUtil.d(TAG, String.format("mHtml:%s",htmlContent));

		BbsApiManager.SendThreadResult result = null;
		// Only threadType 1 and 10 send a request; any other value returns null, which
		// onPostExecute reports as a failed post.
		if(threadType==1){
			// send thread request.
			result = BbsApiManager.sendNewThread(forumId, subject, typeId, htmlContent, attachmentType,
					TYPE_NORMAL, new String[] { "", "" });

		}else if(threadType==10){
			// 2172
			subject = "2172";
			// qandaScore is parsed here, so for Q&A posts it must hold a decimal integer; the
			// user's subject is replaced before sending.
			result = BbsApiManager.sendQandAThread(forumId, subject, typeId, htmlContent, attachmentType, 10, Integer.parseInt(qandaScore),new String[] { "", "" });
		}


		return result;
	}

	@Override
	protected void onPostExecute(BbsApiManager.SendThreadResult result) {
		super.onPostExecute(result);
		// When the activity is finishing, the method returns before any toast or navigation, and
		// the dialog dismissal at the end is skipped too.
		if (activity.isFinishing()) {
			return;
		}

		if (result != null) {
			if (result.code == BbsApiManager.CODE_SUCCESS) {
				ToastUtil.show("发帖成功!");

				// The draft is removed only after a successful post, so a failed post keeps it for
				// another attempt.
				if (!TextUtils.isEmpty(draftPrefKey)) {
					Utils.Preference.removePref(BbsApp.getContext(), draftPrefKey);
				}

				// Picks one of two thread viewer entry points by comparing Device.BBS_VERSION with
				// a fixed threshold.
				if (Device.BBS_VERSION > 20151227) {
					UIHelper.viewThread(activity, result.threadId, "", "", 0);
				} else {
					ForumViewerActivity.viewThread(activity, result.threadId, "", "", 0);
				}
				activity.finish();
			} else {
				ToastUtil.show(result.errorDescription);
			}
		} else {
			// 错误描述
			ToastUtil.show("发帖失败!");
		}

		// Reached after both success and failure, so the dialog is closed in either case.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Returns a result with code 404 when the path is empty or when the attachment info cannot be
	 * read; otherwise it preprocesses the file and uploads the processed copy found at
	 * attachment.localPath.
	 */
	private BbsApiManager.SendImageResult uploadImage(String path, int index) {
		BbsApiManager.SendImageResult result = null;

		if (TextUtils.isEmpty(path)) {
			result = new BbsApiManager.SendImageResult();
			result.code = 404;
			LogUtil.d(TAG, "illegal file path: " + path);
		} else {
			// info[0] is used as the local file path and info[1] as the first argument of the
			// Attachment.
			String[] info = AttachmentUtil.getAttachmentInfo(MessageType.IMAGE, path);
			if (info == null) {
				LogUtil.d(TAG, "failed to get the attachment info: " + path);
				result = new BbsApiManager.SendImageResult();
				result.code = 404;
				return result;
			}
			File file = new File(info[0]);
			String fileName = file.getName();
			Attachment attachment = new Attachment(info[1], fileName, null, info[0], file.length(),
					0, "", "");
			try {
				// A preprocessing failure is only printed, and the upload still goes ahead with
				// whatever localPath then holds.
				Utils.Attachments.preprocessFile(attachment,
						2, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			LogUtil.d("mbbs_debug", "path:" + path);
			LogUtil.d("mbbs_debug", "att.localPath:" + attachment.localPath);

			File realFile = new File(attachment.localPath);
			result = BbsApiManager.sendImage(BbsApp.getContext(), realFile, forumId);

			// Only a successful upload changes the dialog message, and it does so through handler
			// rather than touching the dialog from this background thread.
			if (result.code == BbsApiManager.CODE_SUCCESS) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_UPDATE_PROGRESS;
				msg.obj = "发帖中...";
				handler.sendMessage(msg);
			}
		}
		return result;
	}
}
