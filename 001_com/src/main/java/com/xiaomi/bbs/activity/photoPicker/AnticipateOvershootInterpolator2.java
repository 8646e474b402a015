package com.xiaomi.bbs.activity.photoPicker;

import android.view.animation.AnticipateOvershootInterpolator;

/**
 * The album list's hide interpolator (PhotoLibFragment.listViewAnimation): pulls back a little
 * before it slides out, with the platform's default tension.
 */
public class AnticipateOvershootInterpolator2 extends AnticipateOvershootInterpolator {
}
