/*
 * Downloads a file over HTTP to a local path and accepts it only when its MD5 hex digest equals
 * the expected value. An existing file that already matches is reused without a transfer, and a
 * partial file shorter than the server's length is resumed with a Range request. If resuming fails
 * or the result doesn't match, it restarts the whole download. Another thread can stop either copy
 * loop through cancel(), which sets the shared volatile flag.
 */
package com.xiaomi.bbs.plugin;

import android.app.Activity;

import com.xiaomi.bbs.BbsApp;
import com.xiaomi.bbs.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 插件下载, 支持断点续传及MD5校验
 */
public class PluginV2DownloadTask {

    /**
     * Returns true only when the saved file's MD5 equals md5, and false when cancelled or on a
     * mismatch; I/O errors propagate to the caller.
     */
    public boolean httpDownload(String httpUrl, String savePath, String md5, final Activity activity) throws IOException {

        int bytesum = 0;
        int byteread = 0;
        URL url = new URL(httpUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // getContentLength() gives -1 when the server sends no length, so a length check can only
        // pass on a matching size or an unknown one.
        int fileLength = conn.getContentLength();
        File file = new File(savePath);

        if (file.exists() && file.length() > 0 && (fileLength == -1 || fileLength == file.length())) { // 文件已存在
            String oldHash = computeFileMd5(savePath);
            if (oldHash != null && oldHash.equals(md5)) {
                return true;
            }
        }

        // 判断文件为壳,继续下载余下内容;其他情况重头下载
        if (file.exists() && file.length() > 0 && file.length() < fileLength) {
            // Resume case: with a 4000-byte file and a server length of 10000, the new connection
            // asks for "bytes=4000-" and the data is appended from offset 4000. An unknown length
            // (-1) never enters this branch.
            conn.disconnect();
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("RANGE", "bytes=" + file.length() + "-");
            // Only 206 shows the server honored the range; any other code goes to a full download.
            if (conn.getResponseCode() == 206) {
                InputStream inStream = conn.getInputStream();
                RandomAccessFile fs = new RandomAccessFile(file, "rw");
                fs.seek(file.length());
                try {
                    bytesum = (int) file.length();
                    byte[] buffer = new byte[1024 * 10];
                    do {
                        if ((byteread = inStream.read(buffer)) == -1) {
                            break;
                        }
                        bytesum += byteread;
                        fs.write(buffer, 0, byteread);
                    } while (!canceled);

                    // 已取消且未读完
                    if (byteread != -1) return false;

                    String newHash = computeFileMd5(savePath);
                    if (newHash != null && newHash.equals(md5)) {
                        conn.disconnect();
                        return true;
                    }
                    // 下载出现错误，删除文件，重头下载
                    file.delete();
                    // On a hash mismatch the partial file is deleted and a fresh connection is
                    // opened, so control falls through to the full download below after the toast.
                    conn.disconnect();
                    conn = (HttpURLConnection) url.openConnection();
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show(BbsApp.getContext(), "下载插件失败,请稍后再试.");
                            }
                        });
                    }
                } catch (Exception e) {
                    if (null != conn) {
                        conn.disconnect();
                    }
                    // The connection is closed before rethrowing; the finally block still closes
                    // both streams.
                    throw e;
                } finally {
                    if (null != inStream) {
                        inStream.close();
                    }
                    if (null != fs) {
                        fs.close();
                    }
                }
            } else {
                // The range wasn't honored, so it reconnects without the header and downloads from
                // the start.
                conn.disconnect();
                conn = (HttpURLConnection) url.openConnection();
            }
        }

        // 下载
        InputStream inStream = conn.getInputStream();
        // FileOutputStream truncates the file, so this path always rewrites it from byte zero.
        FileOutputStream fs = new FileOutputStream(savePath);

        try {
            bytesum = 0;
            byteread = 0;
            byte[] buffer = new byte[1024 * 10];

            do {
                if ((byteread = inStream.read(buffer)) == -1) {
                    // At end of stream the hash is computed while fs is still open; the finally
                    // block closes it afterwards.
                    String newHash = computeFileMd5(savePath);
                    return newHash != null && newHash.equals(md5);
                }
                bytesum += byteread;
                fs.write(buffer, 0, byteread);
            } while (!canceled);

            // Reached only when cancelled: the loop writes at least one chunk before it checks the
            // flag.
            return false;
        } finally {
            if (null != inStream) {
                inStream.close();
            }
            if (null != fs) {
                fs.close();
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
    }

    // 计算文件MD5, 失败返回null
    private String computeFileMd5(String filename) {
        String curMd5 = null;
        InputStream inStream = null;
        try {
            // Any failure, such as a missing file, leaves curMd5 null, so callers treat it as a
            // mismatch.
            inStream = new FileInputStream(filename);

            int read = 0;
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            while (read != -1) {
                read = inStream.read(buffer);
                if (read > 0) {
                    md5.update(buffer, 0, read);
                }
            }

            curMd5 = convertToHex(md5.digest());
        } catch (Exception ex) {
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception ex) {
            }
        }
        return curMd5;
    }

    /**
     * 将字节转换成16进制字符串
     */
    public static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The byte is promoted to int with sign extension, so the mask keeps only the high
            // nibble: byte -91 (0xA5) gives 0xA, then 'a', and the low nibble 5 gives '5'.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Volatile so the download thread sees a cancel() made from another thread. Nothing here
     * resets it, so once set, later downloads also stop after their first chunk.
     */
    public volatile boolean canceled = false;

    public void cancel() {
        canceled = true;
    }

    public static final int PERCENT = 1;
}
