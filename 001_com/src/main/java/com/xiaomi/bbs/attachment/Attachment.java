/*
 * Serializable record of one attachment: MIME type, names, local and remote links, pixel size,
 * byte size and status, with read-only coordinates. The copy constructor and copy() share one path
 * that copies the descriptive fields but leaves attId, status, latitude and longitude unchanged. A
 * null source clears those descriptive fields instead.
 */
package com.xiaomi.bbs.attachment;

import java.io.Serializable;

public class Attachment implements Serializable {

    private static final long serialVersionUID = 887930547952165169L;

    public long attId;

    public String mimeType;

    public String filename;

    public String resourceId;

    public String localPath;

    public int width = 0;

    public int height = 0;

    public long datasize;

    public String realLink;

    public String thumbLink;

    public int status;

    private double latitude;

    private double longitude;

    public Attachment() {
    }

    /**
     * The new object keeps attId 0, status 0 and zero coordinates, because copy() does not touch
     * them.
     */
    public Attachment(Attachment copy) {
        copy(copy);
    }

    public Attachment(String mimeType, String filename, String resourceId, String localPath,
                      long datasize, int status, String realLink, String thumbLink) {
        // attId starts at 0, and width and height keep their 0 defaults.
        attId = 0;
        this.mimeType = mimeType;
        this.filename = filename;
        this.resourceId = resourceId;
        this.localPath = localPath;
        this.datasize = datasize;
        this.status = status;
        this.realLink = realLink;
        this.thumbLink = thumbLink;
    }

    /**
     * 内容拷贝
     */
    public void copy(Attachment attachment) {
        // With null, the fields are reset to the values a default-constructed attachment has.
        if (attachment == null) {
            mimeType = null;
            filename = null;
            resourceId = null;
            localPath = null;
            datasize = 0;
            realLink = null;
            thumbLink = null;
            width = height = 0;
        } else {
            mimeType = attachment.mimeType;
            filename = attachment.filename;
            resourceId = attachment.resourceId;
            localPath = attachment.localPath;
            datasize = attachment.datasize;
            realLink = attachment.realLink;
            thumbLink = attachment.thumbLink;
            width = attachment.width;
            height = attachment.height;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

}
