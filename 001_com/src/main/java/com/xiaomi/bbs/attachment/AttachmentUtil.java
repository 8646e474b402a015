/*
 * Helpers that turn content URIs or paths into local image attachments and save viewed images to
 * the device gallery. getAttachmentInfo resolves a path and MIME type, getMessageTypeFromMimeType
 * maps a MIME type to a MessageType code, and makeDirsIfNeeded with getUniqueFileName choose where
 * a copy is written. compressBitmap rewrites a saved image in place as JPEG, and in size mode
 * decodes it through decodeFile2, which downsamples and applies the EXIF rotation. Both
 * saveMultimedia methods copy an image, from the image pipeline's disk cache or from given bytes,
 * into DCIM/Camera under a date-plus-suffix name made unique by getUniqueFileName, then request a
 * media scan and show a toast.
 */
package com.xiaomi.bbs.attachment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.util.LogUtil;
import com.xiaomi.bbs.util.SDCardUtils;
import com.xiaomi.bbs.util.ToastUtil;
import com.xiaomi.bbs.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class AttachmentUtil {
    private static final String LOG_TAG = "AttachmentUtil";
    private static final long FILE_SIZE_THRESHOLD = 10 * 1024;
    /**
     * Base name, counter and extension, so a taken "photo.jpg" becomes "photo_1.jpg", then
     * "photo_2.jpg".
     */
    private static final String FILE_NAME_FORMAT="%s_%d.%s";
    /**
     * Passed to decodeFile2 as the short-side bound, with the height threshold as the long-side
     * bound.
     */
    public static final int IMAGE_WIDTH_THRESHOLD = 720;
    public static final int IMAGE_HEIGHT_THRESHOLD = 1280;
    /**
     * Mode values for compressBitmap; any value other than the quality mode takes the downsampling
     * path.
     */
    public static final int IMAGE_COMPRESS_MODE_QUALITY = 1;
    public static final int IMAGE_COMPRESS_MODE_SIZE = 2;

    public static final class AttachmentStatus {
        public static final int IGNORED = 0;
        public static final int PROCESSING = 1;
        public static final int READY = 2;
        public static final int FAIL = 3;
        public static final int USERAW = 4;
        public static final int UNKNOWN = -1;
        public static final String STR_IGNORED = "IGNORED";
        public static final String STR_PROCESSING = "PROCESSING";
        public static final String STR_READY = "READY";
        public static final String STR_FAIL = "FAIL";
        public static final String STR_USERAW = "USERAW";
        public static final String STR_UNKNOWN = "UNKNOWN";

        /**
         * Matching ignores case, and a null or unrecognised string yields UNKNOWN because
         * equalsIgnoreCase returns false for null.
         */
        public static int valueOf(String status) {
            if (STR_IGNORED.equalsIgnoreCase(status)) return IGNORED;
            if (STR_PROCESSING.equalsIgnoreCase(status)) return PROCESSING;
            if (STR_READY.equalsIgnoreCase(status)) return READY;
            if (STR_FAIL.equalsIgnoreCase(status)) return FAIL;
            if (STR_USERAW.equalsIgnoreCase(status)) return USERAW;
            return UNKNOWN;
        }
    }

    public static String[] getAttachmentInfo(Context context, int messageType, Uri uri) {
        String scheme = uri.getScheme();
        // For file URIs the path comes straight from the URI and the MIME type is derived from it,
        // with no content query.
        if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("file")) {
            String path = uri.getPath();
            return new String[] {path, AttachmentManager.getMimeType(messageType, path)};
        }
        String[] projection = null;
        // For non-image types the projection stays null, so the provider returns its default
        // columns and the first two are read as path and MIME type.
        if (MessageType.isImage(messageType))
            projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // An empty cursor or one with fewer than two columns falls through to the null return;
            // the finally block closes the cursor on every path.
            if (cursor != null
                    && cursor.moveToFirst()
                    && cursor.getColumnCount() >= 2) {
                String path = cursor.getString(0);
                String mimeType = cursor.getString(1);
                return new String[] {path,
                        TextUtils.isEmpty(mimeType) ? AttachmentManager.getMimeType(messageType, path) : mimeType};
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    public static String[] getAttachmentInfo(int messageType, String path) {
        // Only image types produce a result; any other type returns null.
        if (MessageType.isImage(messageType))
            return new String[] { path, AttachmentManager.getMimeType(messageType, path) };

        return null;
    }

    public static int getMessageTypeFromMimeType(String mimeType) {
        int type = MessageType.OTHERS;
        if (!TextUtils.isEmpty(mimeType)) {
            // The GIF check must come before the generic "image/" check, since "image/gif" also
            // starts with "image/"; null or empty input stays OTHERS.
            if (mimeType.startsWith("image/gif")) {
                type = MessageType.IMAGE_GIF;
            } else if (mimeType.startsWith("image/")) {
                type = MessageType.IMAGE;
            } else if (mimeType.startsWith("text/")) {
                type = MessageType.PLAIN_TEXT;
            }
        }

        return type;
    }
    public static File makeDirsIfNeeded(int type) {
        File savePath;

        // Returns null without touching storage while the SD card is busy, so callers must handle
        // a null directory.
        if (SDCardUtils.isSDCardBusy())
            return null;

        File tmp = new File(BbsApp.IMAGE_PATH);
        if (tmp.isDirectory() || tmp.mkdirs())
            IOUtils.hideFromMediaScanner(tmp);

        // Any non-image type throws IllegalArgumentException; the directory hiding above has
        // already run by then.
        if (MessageType.isImage(type))
            savePath = new File(tmp, "images");
        else
            throw new IllegalArgumentException("hey, what are you passing in ? " + type);

        // The images directory is returned even if mkdirs fails, so callers cannot assume it
        // exists.
        if (savePath.isDirectory() || savePath.mkdirs()) {
            IOUtils.hideFromMediaScanner(savePath);
        }

        return savePath;
    }
    public static String getUniqueFileName(File parent, String baseName) {
        File file = new File(parent, baseName);
        if (file.exists()) {
            String name = baseName;
            String ext = "";

            int pos = baseName.lastIndexOf('.');
            // Requiring pos > 0 treats a leading-dot name such as ".nomedia" as having no
            // extension, giving ".nomedia_1." with an empty extension.
            if (pos > 0) {
                name = baseName.substring(0, pos);
                ext = baseName.substring(pos + 1);
            }

            int pass = 1;
            // Counts up from 1 until a free name is found; each check only tests existence, so the
            // name is not reserved on disk.
            while (true) {
                String uniqueName = String.format(FILE_NAME_FORMAT, name, pass, ext);
                file = new File(parent, uniqueName);
                if (!file.exists())
                    return file.getAbsolutePath();

                ++pass;
            }
        }

        return file.getAbsolutePath();
    }

    public static boolean compressBitmap(String savePath, int mode) throws IOException {
        boolean isOK = true;
        // Output goes to a sibling ".temp" file first, so the original is replaced only after the
        // JPEG has been fully written and closed.
        File tempFile = new File(savePath + ".temp");
        FileOutputStream fos = null;
        try {
            int quality = 80;
            Bitmap bitmap = null;
            if (IMAGE_COMPRESS_MODE_QUALITY == mode) {
                // Quality mode keeps full resolution but uses JPEG quality 50; size mode
                // downsamples and keeps quality 80.
                quality = 50;
                bitmap = BitmapFactory.decodeFile(savePath);
            } else {
                // In size mode decode failures, including OutOfMemoryError, are swallowed and
                // leave bitmap null, which makes the method return false.
                try {
                    bitmap = decodeFile2(savePath, IMAGE_WIDTH_THRESHOLD, IMAGE_HEIGHT_THRESHOLD);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            if (bitmap == null) {
                isOK = false;
            } else {
                fos = new FileOutputStream(tempFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                try {
                    fos.close();
                } catch (IOException v) {
                    throw v;
                } finally {
                    // The bitmap is recycled even if close throws, and the rethrown IOException
                    // skips the rename.
                    bitmap.recycle();
                }

                File file = new File(savePath);
                if (file.exists())
                    file.delete();
                // The original is deleted before the rename; the rename result is not checked, and
                // the finally block removes any leftover temp file.
                tempFile.renameTo(file);
            }
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (tempFile.exists())
                    tempFile.delete();
            } catch (IOException v) {
            }
        }

        return isOK;
    }

    public static Bitmap decodeFile2(String path, int shortSideBound, int longSideBound) throws IOException, OutOfMemoryError {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode reads only the dimensions, so no pixels are allocated while the
            // sample size is chosen.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            int sampleSize = 1;
            int h = opts.outWidth;
            int v = opts.outHeight;
            // h and v hold the long and short side, so bounds apply the same way to portrait and
            // landscape images.
            if (opts.outWidth < opts.outHeight) {
                h = opts.outHeight;
                v = opts.outWidth;
            }

            // Halves while both sides exceed 1.5 times their bounds; a 4000x3000 image with bounds
            // 720/1280 goes 4000x3000 to 2000x1500 to 1000x750, giving sample size 4.
            while (h > longSideBound * 1.5 && v > shortSideBound * 1.5) {
                sampleSize <<= 1;
                h >>= 1;
                v >>= 1;
            }

            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            Bitmap b = BitmapFactory.decodeFile(path, opts);
            if (b == null) {
                return null;
            }

            int orientation = 0;
            try {
                ExifInterface exif = new ExifInterface(path);
                if (exif != null) {
                    // EXIF read errors are caught below and leave the rotation at 0.
                    orientation = (int) ImageExifUtils.exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Matrix m = new Matrix();
            m.postRotate(orientation);

            // With no rotation createBitmap can return the same bitmap, so the source is recycled
            // only when a new one was made.
            Bitmap n = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            if (n != b)
                b.recycle();
            return n;
        } catch (OutOfMemoryError e) {
            // The error is logged and rethrown so callers still see the OutOfMemoryError.
            LogUtil.e(LOG_TAG, "decode file out of memory");
            throw e;
        }
    }

    public static void saveMultimedia(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageRequest request = ImageRequest.fromUri(url);
            // Looks up the encoded-image disk cache entry for the URL; the file exists only if the
            // pipeline already downloaded it.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);

            File file = null;
            if (resource != null) {
                // Casts to FileBinaryResource to reach the backing file of the cached entry.
                file = ((FileBinaryResource)resource).getFile();
            }

            if (file != null && file.exists()) {
                File storeFile = new File(Environment.getExternalStorageDirectory(),
                        Environment.DIRECTORY_DCIM + File.separator + "Camera");
                if(!storeFile.exists() || !storeFile.isDirectory()){
                    storeFile.mkdirs();
                }
                // Names the copy with today's date plus the URL's suffix, e.g. "20240101.jpg",
                // numbered if it is taken.
                final String uniqueName = getUniqueFileName(storeFile, DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + getMultimediaSuffix(url));
                File dest = new File(uniqueName);
                try {
                    IOUtils.copyFile(file, dest);
                    Utils.Attachments.scanMediaFile(BbsApp.getContext(), uniqueName);
                    ToastUtil.show(R.string.save_image_succeeded);
                } catch (IOException e) {
                    LogUtil.e(LOG_TAG, "failed to copy file:" + url + ExceptionUtils.getStackTrace(e));
                    ToastUtil.show(R.string.save_image_failed);
                }
            } else {
                // An uncached image only shows a "download not finished" toast; an empty URL does
                // nothing.
                ToastUtil.show(R.string.download_not_finished);
            }
        }
    }

    public static boolean saveMultimedia(byte[] bytes, String path, String name) {
        File appDir = new File(path);
        if (!appDir.exists()) {
            // mkdir creates only the last directory, and path is joined to name by plain
            // concatenation, so it needs a trailing separator.
            appDir.mkdir();
        }
        File file = new File(path + name);
        if (file.exists()) {
            file.delete();
        }

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Only a failed write returns false; a failed gallery copy below shows a failure toast
            // but still returns true.
            return false;
        }

        File storeFile = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DCIM + File.separator + "Camera");
        if (!storeFile.exists() || !storeFile.isDirectory()) {
            storeFile.mkdirs();
        }

        // The suffix is taken from name, and the file written above is kept after the copy.
        final String uniqueName = getUniqueFileName(storeFile, DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString() + getMultimediaSuffix(name));
        File dest = new File(uniqueName);
        try {
            IOUtils.copyFile(file, dest);
            Utils.Attachments.scanMediaFile(BbsApp.getContext(), uniqueName);
            ToastUtil.show(R.string.save_image_succeeded);
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "failed to copy file:" + path + ExceptionUtils.getStackTrace(e));
            ToastUtil.show(R.string.save_image_failed);
        }

        return true;
    }

    /**
     * Takes everything from the last dot before the first '?' up to that '?', or to the end of the
     * string. A path with no dot, or no dot before the '?', falls back to ".jpg".
     */
    public static String getMultimediaSuffix(String path) {
        String suffix;
        if (!path.contains(".")) {
            suffix = ".jpg";
        } else {
            int index = path.indexOf('?');
            if (index == -1) {
                suffix = path.substring(path.lastIndexOf('.'), path.length());
            } else {
                // Searches backward from the '?', so "a/b.webp?v=1" yields ".webp".
                int dot = path.lastIndexOf('.', index);
                suffix = dot == -1 ? ".jpg" : path.substring(dot, index);
            }
            LogUtil.d(LOG_TAG, "multimedia suffix:" + suffix);
        }
        return suffix;
    }
}
