/*
 * Handles the "share" event sent from a web page: exec parses the JSON request into a top-level
 * ShareContent plus optional per-platform contents and shows the SharePopupWindow. In "normal"
 * mode the popup opens at once. In "activity" mode a blocking progress dialog stays up while
 * loadShareBitmap fetches the image through Fresco. composeShareBitmap then copies it onto a
 * canvas and may draw a rounded avatar, and drawTextOverlay adds text lines before handing a
 * recompressed bitmap to the BitmapCallback, which attaches it to every content and shows the
 * popup. The callback id saved by exec is shared with onResult, onError and onCancel, which report
 * the outcome back to the page.
 */
package com.xiaomi.bbs.webview.executor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.bbs.model.BbsUserInfoDetail;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.widget.SharePopupWindow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareExecutor extends EventExecutor {
    private static final String EVENT_NAME = "share";
    /**
     * Used as the icon whenever the request or a platform entry has an empty "icon" value.
     */
    public static final String SHARE_DEFAULT_URL = "http://cdn.fds.example/b2c-bbs-cms/2015/1106/20151106011508472.jpg";
    private static final Gson gson = new Gson();
    private ProgressDialog progressDialog;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Reassigned on every exec from the request's "callback" key. optString gives an empty string,
     * not null, when the key is absent. It stays null only until the first exec.
     */
    private String callbackId;
    private HashMap<String, Object> pendingParams = new HashMap<>();
    private SharePopupWindow.ShareContent shareContent;
    private Semaphore semaphore = new Semaphore(1);
    private SharePopupWindow sharePopup = new SharePopupWindow();
    /**
     * Keyed by platform code ("wx", "wb", "fc", "qq", "qz"). It is cleared and refilled on each
     * exec and handed to the popup together with shareContent.
     */
    private HashMap<String, SharePopupWindow.ShareContent> platformShareContents = new HashMap<>();

    public ShareExecutor(Fragment fragment, WebView webView) {
        super(fragment, webView);
    }

    @Override
    public String eventName() {
        return EVENT_NAME;
    }

    @Override
    public void exec(String jsonStr) {
        Log.i(tag,"test json:"+jsonStr);
        pendingParams.clear();
        try {
            // While the popup is still attached, a new share request is ignored rather than
            // opening a second popup.
            if(sharePopup.isAdded()){
                return;
            }

            JSONObject json = new JSONObject(jsonStr);
            String hdMode = json.optString("hd_mode");
            callbackId = json.optString("callback");

			JSONObject data = json.optJSONObject("data");
            // Both the mode and the data object are required. A request such as
            // {"hd_mode":"normal"} with no "data" stops here with a toast.
            if(TextUtils.isEmpty(hdMode) || data == null) {
                ToastUtil.show("分享参数不完整");
                return;
            }

			String content = data.optString("content");
            String title = data.optString("title");
            String url = data.optString("url");
            String imgUrl = data.optString("imgUrl");
            String icon = data.optString("icon");
            if(TextUtils.isEmpty(icon)){
                icon = SHARE_DEFAULT_URL;
            }
            // The bitmap slot starts out null. In activity mode the callback fills it later with
            // the composed image.
            shareContent = new SharePopupWindow.ShareContent(content, title, url, imgUrl, null, icon);

            String[] supportPlatForm = new String[]{"wx", "wb", "fc", "qq", "qz"};
            // the activity image comes from the last platform entry, else the top-level image
            String shareImgUrl = imgUrl;
            platformShareContents.clear();
            // A platform sub-object overrides all five fields for that platform only, and its
            // missing keys become empty strings rather than the top-level values. For example,
            // data {"title":"A","wx":{"content":"B"}} gives wx an empty title.
            for(String platform : supportPlatForm){
                JSONObject ztyData = data.optJSONObject(platform);
                if(ztyData != null) {
                    content = ztyData.optString("content");
                    title = ztyData.optString("title");
                    url = ztyData.optString("url");
                    shareImgUrl = ztyData.optString("imgUrl");
                    icon = ztyData.optString("icon");
                    if (TextUtils.isEmpty(icon)) {
                        icon = SHARE_DEFAULT_URL;
                    }
                    SharePopupWindow.ShareContent ztyShareContent = new SharePopupWindow.ShareContent(content, title, url, shareImgUrl, null, icon);
                    platformShareContents.put(platform, ztyShareContent);
                }
            }

			// 标准分享
            if (TextUtils.equals(hdMode,"normal")) {
                sharePopup.setHD(false);
				sharePopup.show(mFragment.getFragmentManager(), EVENT_NAME, shareContent, platformShareContents);
			}

            // 活动形式
            else if (TextUtils.equals(hdMode,"activity")) {
                Log.i(tag,jsonStr);
                sharePopup.setHD(true);
                // The dialog can't be cancelled, so the user waits for the fetch. It is dismissed
                // by the callback, by the failure paths in loadShareBitmap, or by destroy.
                progressDialog = ProgressDialog.show(mActivity, null, "获取分享内容...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // An empty imgUrl in the last platform entry still replaces the top-level one
                // here.
                loadShareBitmap(mActivity, shareImgUrl, data, new BitmapCallback() {
					@Override
					public void onBitmapReady(final Bitmap bitmap) {
						if(null!=progressDialog){
							progressDialog.dismiss();
						}
						if(null!=bitmap){
							// The popup switches to its HD layout only once a bitmap exists. The
							// same bitmap object is shared by the top-level content and every
							// platform content.
							sharePopup.hdMode();
							shareContent.setBitmap(bitmap);
							for(SharePopupWindow.ShareContent content : platformShareContents.values()){
								content.setBitmap(bitmap);
							}
							sharePopup.show(mFragment.getFragmentManager(), EVENT_NAME, shareContent, platformShareContents);
						}
						else{
							ToastUtil.show("获取分享内容失败");
						}

					}
				});
            }
		} catch (JSONException e) {
			e.printStackTrace();
            ToastUtil.show("获取分享内容失败");
        }
	}


	private void loadShareBitmap(Activity mActivity,String imageUrl,
                                 JSONObject data,
                                 final BitmapCallback callback){
        // Fresco's pipeline fetches and decodes the image. CallerThreadExecutor runs the
        // subscriber on whichever thread delivers the result, so composition and the callback also
        // run there.
        ImageRequest imageRequest = ImageRequest.fromUri(imageUrl);
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest,
                null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // composeShareBitmap draws this bitmap onto its own canvas before returning. That
                // matters because Fresco only keeps the bitmap valid during this call, and closing
                // the data source afterwards releases it.
                if (bitmap == null) {
                    ToastUtil.show("分享失败");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    composeShareBitmap(bitmap,data, callback);
                }
                dataSource.close();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                dataSource.close();
                ToastUtil.show("分享失败");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, CallerThreadExecutor.getInstance());

    }

    /**
     * The new ARGB_8888 bitmap is the size of the raw image, so pointX/pointY, centreX and
     * baselineY are all in that image's pixels. With an "avatarOption" object, the text overlay
     * waits until the avatar fetch finishes, whether it succeeds or fails. Without one, the text
     * is drawn immediately.
     */
    private void composeShareBitmap(Bitmap rawBitmap,JSONObject jsonData, final BitmapCallback callback) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Bitmap shareBitmap = Bitmap.createBitmap(rawBitmap.getWidth(),
                rawBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(shareBitmap);

        canvas.drawBitmap(rawBitmap, 0, 0, paint);

        if (jsonData != null) {
                JSONObject avatarOption = jsonData.optJSONObject("avatarOption");
                if (avatarOption == null) {
                    drawTextOverlay(canvas, shareBitmap, jsonData, callback);
                    return;
                }
                String avatarUrl = avatarOption.optString("url");
                //获取用户头像

                ImageRequest imageRequest = ImageRequest.fromUri(avatarUrl);
                DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest,
                        null);
                dataSource.subscribe(new BaseBitmapDataSubscriber() {

                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        drawAvatar(canvas, jsonData, bitmap);
                        drawTextOverlay(canvas, shareBitmap, jsonData, callback);
                        dataSource.close();
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // If the avatar fetch fails, the share image is still completed, just
                        // without the avatar.
                        drawAvatar(canvas, jsonData, null);
                        drawTextOverlay(canvas, shareBitmap, jsonData, callback);
                        dataSource.close();
                    }
                }, CallerThreadExecutor.getInstance());
            }
    }

    /**
     * Centres the avatar at (pointX, pointY) at its native size and clips it to a rounded
     * rectangle with corner radius "round". For a 100×80 avatar at (300, 200): marginLeft is 250,
     * marginTop is 160, and dst is (250,160)-(350,240). Missing keys become 0 through optInt.
     */
    private void drawAvatar(Canvas canvas,
                            JSONObject jsonData, Bitmap avatarBitmap) {
        if(avatarBitmap != null){
            JSONObject avatarOption = jsonData.optJSONObject("avatarOption");
            int pointX = avatarOption.optInt("pointX");
            int pointY = avatarOption.optInt("pointY");
            int round = avatarOption.optInt("round");

            // The shader is what fills the rounded rectangle, so avatar pixels appear only inside
            // it. CLAMP repeats edge pixels if the shape extends past the bitmap.
            BitmapShader shader = new BitmapShader(avatarBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            RectF src = new RectF();
            src.set(0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight());
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            RectF dst = new RectF();

            int marginLeft = pointX - avatarBitmap.getWidth() / 2;
            int marginTop = pointY - avatarBitmap.getHeight() / 2;
            Log.e("TAG","avatar marginLeft:"+marginLeft+",marginTop:"+marginTop);

            dst.set(marginLeft, marginTop, marginLeft + avatarBitmap.getWidth(),marginTop + avatarBitmap.getHeight());
            Matrix matrix = new Matrix();
            // src and dst are the same size, so FILL only moves the shader to dst's origin.
            // Without this local matrix the shader would sample from the canvas origin.
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);

            canvas.drawRoundRect(dst, round,round,paint);

        }
    }

    /**
     * Draws each "textOptions" entry centred horizontally on centreX with its baseline at
     * baselineY. It then compresses the whole bitmap to JPEG at quality 85 and decodes it again,
     * so the callback receives a freshly decoded copy rather than shareBitmap itself.
     */
    private void drawTextOverlay(Canvas canvas,Bitmap shareBitmap,
                                 JSONObject jsonData,
                                 final BitmapCallback callback) {
        if (jsonData == null) {
            return;
        }
        JSONArray jsonArray = jsonData.optJSONArray("textOptions");
        // When the array is missing, the image is still delivered, just without text.
        if(jsonArray == null){
            jsonArray = new JSONArray();
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Typeface typeFace = null;
        for(int i = 0;i<jsonArray.length();i++){
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if(jsonObject == null){
                continue;
            }
            String color = jsonObject.optString("textColor");
            boolean bold = jsonObject.optBoolean("bold");
            int size = jsonObject.optInt("textSize");
            String url = jsonObject.optString("typeFace");

            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for other strings. A missing textSize becomes 0.
            paint.setColor(TextUtils.isEmpty(color) ? Color.BLACK : Color.parseColor(color));
            paint.setFakeBoldText(bold);
            paint.setTextSize(size);

            if(TextUtils.isEmpty(url)){
                typeFace = Typeface.DEFAULT;
            }
            else{
                // The URL is used only for its last segment, to find a font file already stored
                // under mibbs/fonts on external storage. Nothing is downloaded here.
                String name = url.substring(url.lastIndexOf("/"));
                String filePath = Environment.getExternalStorageDirectory()+ "/mibbs/fonts";
                File file = new File(Environment.getExternalStorageDirectory()+ "/mibbs/fonts"+File.separator + name);
                if(file.exists()){
                    typeFace = Typeface.createFromFile(file);
                }
            }

            String text = jsonObject.optString("content");
            int centreX = jsonObject.optInt("centreX");
            int y = jsonObject.optInt("baselineY");
            drawText(text, canvas, paint, centreX, y, typeFace);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shareBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        callback.onBitmapReady(BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()), null, null));
    }

    /**
     * The three result methods report to the page through invokeJsCallback, using the id from the
     * last exec and a status of "success", "fail" or "cancel". Before any exec, callbackId is null
     * and nothing is sent.
     */
    public void onResult(String result) {
        if(callbackId != null){
            invokeJsCallback(callbackId, result, "success");
        }
    }

    public void onError(String msg) {
        if(callbackId != null){
            invokeJsCallback(callbackId, msg, "fail");
        }
    }

    public void onCancel(String msg) {
        if(callbackId != null){
            invokeJsCallback(callbackId, msg, "cancel");
        }
    }

    /**
     * x is treated as the centre of the text: for text measuring 120 px with x = 360, drawing
     * starts at 300. y is the baseline, not the top of the text.
     */
    private void drawText(String text, Canvas canvas, Paint paint, float x, float y, Typeface typeFace){
        paint.setTypeface(typeFace);
        // 确定文字width
        float width = paint.measureText(text);
        // 确定x位置
        x = x - width/2f;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void destroy() {
        // Dismisses a progress dialog left open when the executor is torn down.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    private BbsUserInfoDetail getUserInfoFromProvider() throws Exception{
        Uri uri = Uri.parse("content://pluginProvider");
        String[] initialValues = new String[1];
        Cursor c  = mActivity.getContentResolver().query(uri, initialValues, "", new String[1], "");
        String serializeStr;
        if(c != null && c.moveToFirst()){
            serializeStr = c.getString(0);
            if(serializeStr != null){
                return (BbsUserInfoDetail) deserialize(serializeStr);
            }
        }
        return null;
    }

    private static Object deserialize(String json) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(json));
        try{
            reader.beginObject();
            Class<?> c = Class.forName( reader.nextName() );
            Object object= gson.fromJson(reader,c);
            return object;
        }catch(ClassNotFoundException e){
            throw new RuntimeException(e);
        }finally{
            reader.close();
        }
    }

    interface ShareImageListener {
        void onBitmapReady(Bitmap bitmap);
    }

   interface BitmapCallback{
        void onBitmapReady(Bitmap bitmap);
    }


}
