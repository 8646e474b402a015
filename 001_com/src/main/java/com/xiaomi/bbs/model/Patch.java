/*
 * The class is filled only through its setters and read only through toString, since it has no
 * getters. @JsonAdapter makes Gson use PatchTypeAdapter instead of binding the fields by
 * reflection.
 */
package com.xiaomi.bbs.model;

import com.google.gson.annotations.JsonAdapter;
import com.xiaomi.bbs.model.typeAdapter.PatchTypeAdapter;

/**
 * A patch description (name, md5, desc, url, ver, path, date); Gson reads it through
 * PatchTypeAdapter.
 */
@JsonAdapter(PatchTypeAdapter.class)
public class Patch {
    private String name;
    private String md5;
    private String desc;
    private String url;
    private String ver;
    private String path;
    private long date;

    public void setName(String name) {
        this.name = name;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Text fields are quoted and a null one prints as 'null': name "a" with nothing else set
        // gives Patch{name='a', md5='null', ..., date=0}.
        return "Patch{" +
                "name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", ver='" + ver + '\'' +
                ", path='" + path + '\'' +
                ", date=" + date +
                '}';
    }
}
