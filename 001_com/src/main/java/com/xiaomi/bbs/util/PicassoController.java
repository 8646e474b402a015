package com.xiaomi.bbs.util;

import com.squareup.picasso.Picasso;
import com.xiaomi.bbs.BbsApp;

/** The app's one Picasso, made on first use. */
public class PicassoController {
    private static Picasso sPicasso;

    /**
     * Synchronized so that first calls from two threads share one instance. It is built on the
     * application context.
     */
    public static synchronized Picasso getInstance() {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(BbsApp.getContext()).build();
        }
        return sPicasso;
    }
}
