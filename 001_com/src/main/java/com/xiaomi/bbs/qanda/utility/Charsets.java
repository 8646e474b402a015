package com.xiaomi.bbs.qanda.utility;

public class Charsets {

    /**
     * Eight-bit UTF-8 Unicode Transformation Format.
     */
    public static final String UTF_8 = "UTF-8";

}
