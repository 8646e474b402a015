/*
 * Sends setting-module requests. Crash reports go to the "report" action, version 5, either as a
 * multipart file upload with extra fields or as a single "data" field. The update check fetches a
 * fixed address carrying the app version. Each response body is mapped through mFunc1 into a
 * BaseResult. A helper writes a byte array to a file.
 */
package com.xiaomi.bbs.model.api;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.bbs.model.UpdaterInfo;
import com.xiaomi.bbs.util.Device;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

/**
 * 基本设置相关的Api
 *
 */
public class SettingApi {
    private static String TAG            = SettingApi.class.getSimpleName();

    private static String VERSION_4      = "4";
    private static String VERSION_5      = "5";
    private static String module         = "setting";

    /**
     * Creates the folder if it is missing, then writes the bytes to zipfile. The result is true
     * only when the write, flush and close all succeed; any exception yields false without
     * logging. zipfile is not checked to lie inside folder.
     */
    private static boolean saveFile(byte[] bytes, String folder, File zipfile) {
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        boolean ret = false;
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(zipfile));
            os.write(bytes);
            os.flush();
            os.close();
            ret = true;
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Uploads the files together with the given form fields; the trailing flag passed to upload is
     * true here, while ThreadApi's image upload passes false.
     */
    public static Observable<BaseResult> reportCrash(File[] files, Map<String, String> params) {
        return ApiManager.upload(module, "report",
                VERSION_5, "", files, params, true)
                .map(new mFunc1<String>(new TypeToken<BaseResult<String>>(){}));
    }

    public static Observable<BaseResult> reportCrash(String crashInfo) {
        Map<String , String> params = new LinkedHashMap<>();
        params.put("data" , crashInfo);
        return ApiManager.simplePost(module,
                "report", VERSION_5,"", params).map(new mFunc1<String>(new TypeToken<BaseResult<String>>(){}));

    }

    /**
     * The version query value is Device.BBS_VERSION. ApiManager's scheduler transformer is applied
     * before the body is parsed as UpdaterInfo.
     */
    public static Observable<BaseResult> checkUserUpdate() {
        Map<String, String> param = new LinkedHashMap<>();

        return ApiManager.simpleGet(String.format("https://api.bbs.example/bbsapp/setting/version_sp/v/5/?version=%s", Device.BBS_VERSION))
                .compose(ApiManager.schedulerTransformer())
                .map(new mFunc1<UpdaterInfo>(new TypeToken<BaseResult<UpdaterInfo>>() {
                }));
    }

}
