/*
 * Launches a camera app that writes a photo to a given file path, with the result coming back
 * through the activity's result callback under the caller's request code. Both public overloads
 * lead to one private method. That method builds the capture intent and checks that some app can
 * handle it. If none can, it shows a short toast and starts nothing.
 */
package com.xiaomi.bbs.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.xiaomi.bbs.R;

import java.io.File;

public class PhotoUtil {

    /**
     * Same as the four-argument form with needChooseApp false, so the capture intent is started
     * directly without a chooser.
     */
    public static void startTakePhotoActivity(final Activity activity, final String toFile, int requestCode) {
        startTakePhotoActivity(activity, toFile, requestCode, false);
    }

    public static void startTakePhotoActivity(final Activity activity, final String toFile, int requestCode, final boolean needChooseApp) {
        startTakePhotoIntent(activity, toFile, requestCode, needChooseApp);
    }

    private static void startTakePhotoIntent(Activity activity, String toFile, int requestCode, boolean needChooseApp) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is asked to write the picture to toFile through this file URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(toFile)));

        if (!Utils.Intents.isIntentAvailable(activity, intent)) {
            Toast.makeText(activity, R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!needChooseApp) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            // 让用户选择拍照应用
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_one)),
                    requestCode);
        }
    }

}
