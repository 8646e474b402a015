/*
 * Wraps the server's "feeling" endpoints (publish, image upload, detail, forward data and delete)
 * as RxJava Observables, all at version "10". Each method builds a string parameter map, calls
 * ApiManager.get, safe_post or upload, and maps the response into a BaseResult through mFunc1 with
 * the expected payload type. Image sending runs in two steps: resolve and preprocess the local
 * image off the main thread, then upload it under the path "fid/<essayId>". The indexed sendImage
 * pairs each upload result with the caller's index, so several parallel uploads can be matched
 * back to their slots.
 */
package com.xiaomi.bbs.model.api;

import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.activity.forum.model.EssayDetail;
import com.xiaomi.bbs.activity.forum.model.EssayForwardData;
import com.xiaomi.bbs.activity.forum.model.EssayPublishResult;
import com.xiaomi.bbs.attachment.Attachment;
import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.attachment.MessageType;
import com.xiaomi.bbs.model.BbsApiManager;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.Utils;
import com.xiaomi.bbs.xmsf.account.LoginManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class EssayApi {
    private static String TAG = EssayApi.class.getSimpleName();
    /**
     * Module name for every request in this class; together with VERSION_10 it selects the server
     * endpoint.
     */
    public static final String module = "feeling";
    private static final String VERSION_10 = "10";

    public EssayApi() {
    }

    /**
     * Reads the current user id from LoginManager each time it is called. Optional fields are put
     * into the map only when they carry a value, so the server sees them as absent rather than
     * empty.
     */
    public static Observable<BaseResult> publishEssay(String content, List<Integer> cids, int rtFid, String rtTid, String rtAid, boolean isForward) {
        String miid = LoginManager.getInstance().getUserId();
        Map params = new HashMap();
        params.put("miid", miid);
        if(content != null && !content.trim().isEmpty()) {
            params.put("message", content);
        }

        if(cids != null && !cids.isEmpty()) {
            // Serialises the id list as a bracketed, comma-joined string, e.g. cids [4, 7] becomes
            // "[4,7]".
            params.put("images", '['+TextUtils.join(",",cids)+']');
        }

        // Always sent, as the literal "true" or "false" from isForward.
        params.put("is_public", String.valueOf(isForward));
        // Cross-posting to a forum needs both a non-zero rtFid and a non-empty rtTid, so a forum
        // id alone is ignored.
        if(rtFid != 0 && !TextUtils.isEmpty(rtTid)) {
            params.put("also_post", String.valueOf(rtFid));
        }

        if(!TextUtils.isEmpty(rtTid)) {
            params.put("p_tid", rtTid);
            // When the forwarded item and its id are the same, card_id is "0", e.g. rtTid "12"
            // with rtAid "12"; rtAid "30" sends "30"; an empty rtAid sends no card_id.
            if(TextUtils.equals(rtTid, rtAid)) {
                params.put("card_id", "0");
            } else if(!TextUtils.isEmpty(rtAid)) {
                params.put("card_id", rtAid);
            }
        }

        // The anonymous TypeToken subclass keeps the generic type BaseResult<EssayPublishResult>
        // at runtime, so mFunc1 knows which payload type to parse.
        return ApiManager.safe_post(module, "add", VERSION_10, null, params).map(new mFunc1(new TypeToken<BaseResult<EssayPublishResult>>() {}));

    }

    /**
     * Same pipeline as the two-argument sendImage, but the result is emitted together with the
     * given index.
     */
    public static Observable<Pair<Integer,BaseResult>> sendImage(final int index, String path, String essayId) {
        final String fidPath = "fid/" + essayId;
        // subscribeOn(Schedulers.io()) moves the attachment lookup, file reads and preprocessing
        // after it onto the IO scheduler.
        return Observable.just(path).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<File>>() {
            public Observable<File> call(String path) {
                String[] infos = AttachmentUtil.getAttachmentInfo(MessageType.IMAGE, path);
                if(infos == null) {
                    LogUtil.d(EssayApi.TAG, "failed to get the attachment info: " + fidPath);
                }

                File file = new File(infos[0]);
                String name = file.getName();
                Attachment att = new Attachment(infos[1], name, null, infos[0], file.length(), 0, "", "");

                try {
                    // An IOException here is only printed; the chain still goes on and uploads
                    // whatever att.localPath holds afterwards.
                    Utils.Attachments.preprocessFile(att, MessageType.IMAGE, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.d("mbbs_debug", "path:" + fidPath);
                LogUtil.d("mbbs_debug", "att.localPath:" + att.localPath);
                // The file uploaded is att.localPath after preprocessing, not necessarily the
                // original path.
                return Observable.just(new File(att.localPath));
            }
        }).flatMap(new Func1<File, Observable<Pair<Integer,BaseResult>>>() {
            public Observable<Pair<Integer,BaseResult>> call(final File f) {
                // just(index) emits once, so zip emits at most one pair, and only after the upload
                // emits its result.
                return Observable.zip(Observable.just(index), getUploadFileObserable(fidPath, f),  new Func2<Integer, BaseResult, Pair<Integer, BaseResult>>() {
                    @Override
                    public Pair<Integer, BaseResult> call(Integer integer, BaseResult baseResult) {
                        return new Pair<>(integer, baseResult);
                    }
                });
            }
        });
    }

    /**
     * Uploads one image to the essay's fid path and parses the reply as SendImageResult. The index
     * is not tracked.
     */
    public static Observable<BaseResult> sendImage(String path, String essayId) {
        final String fidPath = "fid/" + essayId;
        return Observable.just(path).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<File>>() {
            public Observable<File> call(String path) {
                String[] infos = AttachmentUtil.getAttachmentInfo(MessageType.IMAGE, path);
                if(infos == null) {
                    LogUtil.d(EssayApi.TAG, "failed to get the attachment info: " + fidPath);
                }

                File file = new File(infos[0]);
                String name = file.getName();
                Attachment att = new Attachment(infos[1], name, null, infos[0], file.length(), 0, "", "");

                try {
                    Utils.Attachments.preprocessFile(att, MessageType.IMAGE, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.d("mbbs_debug", "path:" + fidPath);
                LogUtil.d("mbbs_debug", "att.localPath:" + att.localPath);
                return Observable.just(new File(att.localPath));
            }
        }).flatMap(new Func1<File, Observable<ResponseBody>>() {
            public Observable<ResponseBody> call(File f) {
                return ApiManager.upload(module, "uploadimg", VERSION_10, fidPath, new File[]{f}, null, false);
            }
        }).map(new mFunc1(new TypeToken<BaseResult<BbsApiManager.SendImageResult>>() {}));
    }

    /**
     * Shared upload step for the indexed sendImage. It sends a single-file array to "uploadimg"
     * under fidPath.
     */
    private static Observable<BaseResult> getUploadFileObserable(final String fidPath, File f) {
        return Observable.just(f).flatMap(new Func1<File, Observable<ResponseBody>>() {
            public Observable<ResponseBody> call(File file) {
                return ApiManager.upload(module, "uploadimg", VERSION_10, fidPath, new File[]{file}, null, false);
            }
        }).map(new mFunc1(new TypeToken<BaseResult<BbsApiManager.SendImageResult>>() {
        }));
    }

    public static Observable<BaseResult> getEssayData(String essayId, int page, int size, String comments, int sort) {
        Map args = new HashMap();
        args.put("tid", essayId);
        args.put("page", String.valueOf(page));
        // The page size is sent under the key "offset".
        args.put("offset", String.valueOf(size));
        // A null comments argument leaves out post_ids, but an empty string is still sent.
        if(comments != null) {
            args.put("post_ids", comments);
        }

        args.put("sort", String.valueOf(sort));
        return ApiManager.get(module, "detail", VERSION_10, args).map(new mFunc1(new TypeToken<BaseResult<EssayDetail>>() {
        }));
    }

    public static Observable<BaseResult> getRtData(String tid) {
        Map args = new HashMap();
        args.put("tid", tid);
        return ApiManager.get(module, "forward", VERSION_10, args).map(new mFunc1(new TypeToken<BaseResult<EssayForwardData>>() {
        }));
    }

    public static Observable<BaseResult> deleteEssay(final String essayId, @Nullable String reason) {
        Map args = new HashMap();
        args.put("feeling_id", essayId);
        if (reason != null && !reason.isEmpty()){
            args.put("reason",reason);
        }
        // Delete replies are parsed with the plain Map class instead of a typed payload.
        return ApiManager.safe_post(module, "delete", VERSION_10, null, args).map(new mFunc1(Map.class));
    }
}
