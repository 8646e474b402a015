/*
 * Holds the detail view of a single gallery photo: its author, main details, other pictures,
 * comments and EXIF data, each in a nested static class with public fields. Only comments and
 * Exif.shopUrl are renamed with @SerializedName. Every other field binds to a key spelled exactly
 * like the field, which is why names such as create_time and authorgroup keep their raw form. Each
 * nested class overrides toString so a whole detail can be logged in one line.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GalleryPhotoDetail {

    private Author author;
    private Detail detail;
    private List<Pic> other;

    /**
     * The comment_list key maps to this field. getComments returns null when the key is absent.
     */
    @SerializedName("comment_list")
    private List<Comment> comments;
    private Exif exif;

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public List<Pic> getOther() {
        return other;
    }

    public void setOther(List<Pic> other) {
        this.other = other;
    }

    public Exif getExif() {
        return exif;
    }

    public void setExif(Exif exif) {
        this.exif = exif;
    }

    /**
     * The output starts with the label "PhotoDetail", not the class name, so search logs for that
     * label.
     */
    @Override
    public String toString() {
        return "PhotoDetail{" +
                "author=" + author +
                ", detail=" + detail +
                ", other=" + other +
                ", comments=" + comments +
                ", exif=" + exif +
                '}';
    }

    /**
     * The int and long fields read 0 when their keys are missing. like and view are Strings while
     * comment is an int, so only comment can be used in arithmetic without parsing.
     */
    public static class Detail {
        public int aid;
        public int pid;
        public String src;
        public String title;
        public String desc;
        public String like;
        public String view;
        public int comment;
        public int width;
        public int height;
        /**
         * Stored as a raw long. No method here converts it.
         */
        public long dateline;

        @Override
        public String toString() {
            return "Detail{" +
                    "aid=" + aid +
                    ", pid=" + pid +
                    ", src='" + src + '\'' +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", like='" + like + '\'' +
                    ", view='" + view + '\'' +
                    ", comment=" + comment +
                    ", width=" + width +
                    ", height=" + height +
                    ", dateline=" + dateline +
                    '}';
        }
    }

    /**
     * iso is a primitive int and reads 0 when absent. The other fields are Strings and stay null
     * when absent.
     */
    public static class Exif {
        public String type;
        public int iso;
        public String shutter;
        public String aperture;
        public String focus;
        /**
         * The shop_url key here is a single string, unlike GalleryInfoList, where the same key
         * decodes as a map.
         */
        @SerializedName("shop_url")
        public String shopUrl;

        @Override
        public String toString() {
            return "Exif{" +
                    "aperture='" + aperture + '\'' +
                    ", type='" + type + '\'' +
                    ", iso=" + iso +
                    ", focus='" + focus + '\'' +
                    ", shutter='" + shutter + '\'' +
                    ", shopUrl='" + shopUrl + '\'' +
                    '}';
        }
    }

    /**
     * Each entry of other carries only its id, source and size. width and height read 0 when
     * absent.
     */
    public static class Pic {
        public int pid;
        public String src;
        public int width;
        public int height;

        @Override
        public String toString() {
            return "Pic{" +
                    "height=" + height +
                    ", pid=" + pid +
                    ", src='" + src + '\'' +
                    ", width=" + width +
                    '}';
        }
    }

    /**
     * create_time keeps its snake_case spelling so it binds without an annotation. The ids are
     * mixed: cid is a String, while authorid is a long.
     */
    public static class Comment {
        public String content;
        public String cid;
        public long authorid;
        public String author;
        public String authorgroup;
        public String avatar;
        public int uviplevel;
        public int uviptype;
        public long create_time;

        @Override
        public String toString() {
            return "Comment{" +
                    "author='" + author + '\'' +
                    ", cid='" + cid + '\'' +
                    ", authorid=" + authorid +
                    ", authorgroup='" + authorgroup + '\'' +
                    ", uviplevel=" + uviplevel +
                    ", uviptype=" + uviptype +
                    ", avatar='" + avatar + '\'' +
                    ", content='" + content + '\'' +
                    ", create_time=" + create_time +
                    '}';
        }
    }

    /**
     * This Author is separate from GalleryUserInfo.Author. Here the id comes from authorid, not
     * miid.
     */
    public static class Author {
        public long authorid;
        public String author;
        public String authorgroup;
        public String avatar;

        @Override
        public String toString() {
            return "Author{" +
                    "author='" + author + '\'' +
                    ", authorid=" + authorid +
                    ", authorgroup='" + authorgroup + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }
    }


}
