/*
 * Posts a new forum thread in the background after uploading its images. onPreExecute shows a
 * progress dialog that cannot be cancelled. doInBackground uploads each image in mImagePaths
 * through sendOneImage, swaps that image's local reference in html for an attachment tag, and then
 * sends the thread. onPostExecute reports the outcome; on success it clears the draft and opens
 * the new thread. sendOneImage runs on the worker thread and changes the dialog text by posting a
 * message through mHandler.
 */
package com.xiaomi.bbs.plugin.editor.task;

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
import com.xiaomi.bbs.attachment.MessageType;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.editor.util.EditorHelper;
import com.xiaomi.bbs.editor.util.ImageProvider;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SentThreadTask extends AsyncTask<Void, Void, BbsApiManager.SendThreadResult>{
	private final static String TAG = SentThreadTask.class.getSimpleName();
	/** 没有任何附件 ,默认认为是文本附件*/
    private static final int THREAD_ATTACHMENT_TYPE_TEXT = 0;
	/** 有文件附件 */
	private static final int THREAD_ATTACHMENT_TYPE_FILE = 1;
    /** 有图片附件 */
    private static final int THREAD_ATTACHMENT_TYPE_IMG = 2;
    /**消息更新知识进度条文字*/
    private static final int MSG_UPDATE_PROGRESS = 100;
	private String typeid = "";
	private String subject = "";
	private String html = "";
	private BaseActivity mBA;
	private ProgressDialog mDialog;
	private String mBoardId = "";
	private String mDraftKey = "";
	/**
	 * Collects every attachment tag inserted into html; a non-empty builder is what marks the
	 * thread as carrying images.
	 */
	private StringBuilder sbUrl = new StringBuilder();
	private List<Uri> mImagePaths = new ArrayList<Uri>();
	//map：key=本地图片地址，value=上传后图片的附件标签
	private HashMap<String,String> mUploadImageMap = new HashMap<String,String>();
	private int threadAttachmentCurType = THREAD_ATTACHMENT_TYPE_TEXT;
	
	/**
	 * Created without a Looper argument, so messages run on the looper of the thread that
	 * constructs the task. That is how text set from the worker reaches mDialog.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_UPDATE_PROGRESS:
			    mDialog.setMessage((String) msg.obj);
			    break;
            default:break;
			}
		};
	};
	
	/**
	 * imagePaths is stored as given, not copied. It must be non-null, since onPreExecute and
	 * doInBackground call size on it.
	 */
	public SentThreadTask(String typeid,String subject,String html,BaseActivity ba,  ArrayList<Uri> imagePaths,String boardId,
			String draftKey){
		this.typeid = typeid;
		this.subject = subject;
		this.html = html;
		this.mBA = ba;
		this.mImagePaths = imagePaths;
		this.mBoardId = boardId;
		this.mDraftKey = draftKey;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String showMessage = "发帖中...";
		// With images the dialog first shows the uploading text; sendOneImage switches it to the
		// posting text after a successful upload.
		if(mImagePaths.size()>0){
			showMessage = "上传中...";
		}
		mDialog = ProgressDialog.show(mBA, null,showMessage);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected BbsApiManager.SendThreadResult doInBackground(Void... params) {
		BbsApiManager.SendThreadResult retInfo;
		if(mImagePaths.size()>0){
			for(int i=0;i<mImagePaths.size();i++){
				Uri path = mImagePaths.get(i);
				// An image already uploaded in this run, such as a duplicate Uri in the list,
				// reuses its stored tag instead of being sent again.
				String imgStr = mUploadImageMap.get(path.toString());
				if(!TextUtils.isEmpty(imgStr)){
                    sbUrl.append(imgStr);
                    html = EditorHelper.replaceUbbAttach(html,path.toString(),imgStr);
                    continue;
				}
				
				BbsApiManager.SendImageResult subResult = sendOneImage(ImageProvider.getCopatiblePath(mBA, path),i);
                // A successful upload with an empty aid adds nothing to sbUrl and leaves html
                // unchanged.
                if (subResult.code == BbsApiManager.CODE_SUCCESS) {
                    if (!TextUtils.isEmpty(subResult.aid)) {
                    	String img = "</br>[attachimg]" + subResult.aid + "[/attachimg]</br>";
                    	mUploadImageMap.put(path.toString(), img);
                        sbUrl.append(img);
                        html = EditorHelper.replaceUbbAttach(html,path.toString(),img);
                    }
                } else {
                    // A failed upload is retried once. If the retry also fails, the thread is not
                    // sent, and the result carries the upload's code with a generic failure
                    // message.
                    subResult = sendOneImage(ImageProvider.getCopatiblePath(mBA, path),i);
	                if (subResult.code != BbsApiManager.CODE_SUCCESS) {
	                	retInfo= new BbsApiManager.SendThreadResult();
	                    retInfo.code =subResult.code;
	                    retInfo.errorDescription = "发帖失败";
	                    return retInfo;
	                } else {
	                    if (!TextUtils.isEmpty(subResult.aid)) {
	                        String img = "</br>[attachimg]" + subResult.aid + "[/attachimg]</br>";
	                    	mUploadImageMap.put(path.toString(), img);
	                        sbUrl.append(img);
	                        html = EditorHelper.replaceUbbAttach(html,path.toString(),img);
	                    }
	                }
                }
			}
		}
		// When no tag was appended, including when every upload returned an empty aid, the thread
		// is sent with the text attachment type.
		if (sbUrl.length() > 0) {
            threadAttachmentCurType = THREAD_ATTACHMENT_TYPE_IMG;
        }

		LogUtil.d(TAG, String.format("html:%s", html));
		retInfo = BbsApiManager.sendNewThread(mBoardId,typeid,subject,html,threadAttachmentCurType,1,new String[]{"",""});
		return retInfo;
	}

    @Override
	protected void onPostExecute(BbsApiManager.SendThreadResult result) {
		super.onPostExecute(result);
		// Once the activity is finishing, the method stops here with no toast or navigation.
		if(mBA.isFinishing()){
			return;
		}
		if(result!=null){
			if(result.code == BbsApiManager.CODE_SUCCESS){
				ToastUtil.show("发帖成功!");
				// On success the draft saved under mDraftKey is removed, the new thread is opened,
				// and the editing activity finishes.
				if(!TextUtils.isEmpty(mDraftKey)){
					Utils.Preference.removePref(BbsApp.getContext(), mDraftKey);
				}
				// Device.BBS_VERSION decides which viewer entry point opens the new thread.
				if(Device.BBS_VERSION > 20151227){
					UIHelper.viewThread(mBA,result.threadId, "", "",0);	
				} else {
					ForumViewerActivity.viewThread(mBA,result.threadId, "", "",0);
				}
				mBA.finish();
			}else{
				ToastUtil.show(result.errorDescription);
			}
		}else{
			ToastUtil.show("发帖失败!");
		}
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	private BbsApiManager.SendImageResult sendOneImage(String path, int i) {
		BbsApiManager.SendImageResult result;
		// A missing path or missing attachment info returns a result with code 404 instead of
		// attempting an upload. doInBackground handles that like any other non-success code.
		if (TextUtils.isEmpty(path)) {
        	result = new BbsApiManager.SendImageResult();
        	result.code = 404;
        	LogUtil.d(TAG, "illegal file path: " + path);
        	return result;
        }
        String[] infos = AttachmentUtil.getAttachmentInfo(MessageType.IMAGE, path);
        if(infos==null){
        	LogUtil.d(TAG, "failed to get the attachment info: " + path);
        	result = new BbsApiManager.SendImageResult();
        	result.code = 404;
        	return result;
        }
        File file = new File(infos[0]);
        String filename = file.getName();
        Attachment att = new Attachment(infos[1], filename, null, infos[0], file.length(), 0, "", "");
        // An IOException from preprocessing is only printed, and the upload goes on with whatever
        // att.localPath holds afterwards.
        try {
            Utils.Attachments.preprocessFile(att, MessageType.IMAGE, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.d("mbbs_debug", "path:"+path);
        LogUtil.d("mbbs_debug", "att.localPath:"+att.localPath);
        File localFile = new File(att.localPath);
        result = BbsApiManager.sendImage(BbsApp.getContext(), localFile, mBoardId);
        // After a successful upload the dialog text is switched to the posting text through
        // mHandler, because the dialog cannot be touched from this worker thread.
        if (result.code == BbsApiManager.CODE_SUCCESS) {
        	Message msg = mHandler.obtainMessage();
        	msg.what = MSG_UPDATE_PROGRESS;
        	msg.obj = "发帖中...";
        	mHandler.sendMessage(msg);
        }
        return result;
	}
	
}
