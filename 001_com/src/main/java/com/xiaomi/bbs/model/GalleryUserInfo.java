/*
 * Holds a gallery user's profile and their photo list. The nested Author binds its id from the
 * miid key, and its other fields bind by their own names.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GalleryUserInfo {
    private Author author;
    private List<GalleryPhoto> photos;

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public List<GalleryPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<GalleryPhoto> photos) {
        this.photos = photos;
    }

    /**
     * Author has no toString override, so the author part of this output prints as Object's
     * default class-name-and-hash text, not its fields.
     */
    @Override
    public String toString() {
        return "GalleryUserInfo{" +
                "photos=" + photos +
                ", author=" + author +
                '}';
    }

    /**
     * This Author is separate from GalleryPhotoDetail.Author, and its field names differ: id,
     * username and grouptitle.
     */
    public static class Author {
        // miid
        @SerializedName("miid")
        public long id;
        /**
         * username, avatar and grouptitle have no annotation, so they bind to keys with the same
         * names.
         */
        public String username;
        public String avatar;
        public String grouptitle;
    }
}
