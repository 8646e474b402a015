package com.xiaomi.bbs.mine.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.xiaomi.bbs.mine.util.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and crop helpers of the profile editor.
 */
public class Utils {

    /**
     * Writes the bytes to the file at filePath, making its folder first; returns the file, or null
     * when it can't be written.
     */
    public static File getFileFromBytes(byte[] bytes, String filePath) {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // mkdirs' result is not checked. A folder that can't be made shows up as the IOException
        // below, giving null.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // An existing file at filePath is overwritten.
            out.write(bytes);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Asks the system's crop tool to crop source to the given ratio and output size and to write
     * the result to output; the answer comes back to the fragment under Crop.REQUEST_CROP. Throws
     * ActivityNotFoundException when no crop tool is installed.
     */
    public static void cropPic(Fragment fragment, int aspectX, int aspectY, int outputX, int outputY,
                               Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Lets the crop tool read source.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is written to output and not returned in the
        // result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("output", output);
        intent.putExtra("outputFormat", "JPEG");
        fragment.startActivityForResult(intent, Crop.REQUEST_CROP);
    }
}
