/*
 * Launches either a camera capture or a gallery image pick from a fragment, hiding the soft
 * keyboard first and reporting results under the single request code REQUEST_PICK. For the camera,
 * it builds a unique .jpg path in the image attachment directory, hands it to the camera as
 * EXTRA_OUTPUT, and keeps it in static state so getCropTmpPath can return it once the result
 * arrives. If no app can handle the intent, a short toast is shown.
 */
package com.xiaomi.bbs.plugin.editor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.xiaomi.bbs.attachment.AttachmentUtil;
import com.xiaomi.bbs.attachment.MessageType;
import com.xiaomi.bbs.util.Device;
import com.xiaomi.bbs.util.KeyBoardUtils;

import java.io.File;

public class ImagePicker {

    /**
     * Camera and gallery both use this one code, so a result handler can't tell the source from
     * the code alone.
     */
    public static final int REQUEST_PICK = 1024;

    public static final int FROM_CAMERA = 1;
    public static final int FROM_GALLERY = 2;

    /**
     * Set only by genTmpImagePath. It is null before the first camera pick and is overwritten by
     * each later one.
     */
    private static String editorTmpPath;

    public static String getCropTmpPath(){
        return editorTmpPath;
    }

    /**
     * Any pickFrom other than FROM_CAMERA or FROM_GALLERY starts nothing, but the keyboard is
     * still hidden.
     */
    public static void pickImage(Fragment fragment, int pickFrom) {
        try {
            KeyBoardUtils.hideSoftInput(fragment.getActivity());
            switch (pickFrom) {
                case FROM_CAMERA:
                    fragment.startActivityForResult(getCameraPicker(), REQUEST_PICK);
                    break;
                case FROM_GALLERY:
                    // MIUI devices get an ACTION_PICK intent; all other devices get
                    // ACTION_GET_CONTENT.
                    if (Device.IS_MIUI) {
                        fragment.startActivityForResult(getMiuiGalleryPicker(), REQUEST_PICK);
                    } else {
                        fragment.startActivityForResult(getImagePicker(), REQUEST_PICK);
                    }
                    break;
                default:
                    break;
            }
        } catch (ActivityNotFoundException e) {
            // Thrown by startActivityForResult when no activity matches the intent.
            showImagePickerError(fragment.getActivity());
        }
    }

    private static Intent getCameraPicker() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is generated here, before launch, so editorTmpPath is already set even if the
        // camera then fails to start.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(genTmpImagePath())));
        return intent;
    }

    private static Intent getImagePicker() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    private static void showImagePickerError(Context context) {
        Toast.makeText(context, "选择图片失败!", Toast.LENGTH_SHORT).show();
    }


    private static Intent getMiuiGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Passes 10 under this extra key, which the receiving gallery app reads.
        intent.putExtra("pick-upper-bound", 10);
        intent.setType("image/*");
        return intent;
    }

    private static String genTmpImagePath() {
        File dirPath = AttachmentUtil.makeDirsIfNeeded(MessageType.IMAGE);
        // The base name follows the pattern yyyyMMdd.jpg for the current day. getUniqueFileName
        // resolves it against the directory.
        editorTmpPath = AttachmentUtil.getUniqueFileName(dirPath, DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString()+".jpg");
        return editorTmpPath;
    }

}
