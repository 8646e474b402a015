package com.xiaomi.baselib;

public final class R {
    public static final class attr {
        public static final int ptrAdapterViewBackground=0x7f010011;
        public static final int ptrAnimationStyle=0x7f01000c;
        public static final int ptrDrawable=0x7f010006;
        public static final int ptrDrawableBottom=0x7f010013;
        public static final int ptrDrawableEnd=0x7f010008;
        public static final int ptrDrawableStart=0x7f010007;
        public static final int ptrDrawableTop=0x7f010012;
        public static final int ptrGifAsset = 0x7f01000d;
        public static final int ptrHeaderBackground=0x7f010001;
        public static final int ptrHeaderSubTextColor=0x7f010003;
        public static final int ptrHeaderTextAppearance=0x7f01000a;
        public static final int ptrHeaderTextColor=0x7f010002;
        public static final int ptrListViewExtrasEnabled=0x7f01000f;
        public static final int ptrMode=0x7f010004;
        public static final int ptrOverScroll=0x7f010009;
        public static final int ptrRefreshableViewBackground=0x7f010000;
        public static final int ptrRotateDrawableWhilePulling=0x7f010010;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000e;
        public static final int ptrShowIndicator=0x7f010005;
        public static final int ptrSubHeaderTextAppearance=0x7f01000b;
    }
    public static final class string {
        public static final int discovery_nearby_load_all=0x7f060001;
        public static final int discovery_nearby_load_failed=0x7f060002;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f060003;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f060004;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f060005;
        public static final int pull_to_refresh_pull_label=0x7f060006;
        public static final int pull_to_refresh_refreshing_label=0x7f060007;
        public static final int pull_to_refresh_release_label=0x7f060008;
        public static final int app_name = 0x7f060000;
    }
    public static final class layout {
        public static final int pull_to_refresh_header_horizontal=0x7f03050a;
        public static final int pull_to_refresh_header_rabbit=0x7f03050b;
    }
    public static final class id {
        public static final int both=0x7f08000d;
        public static final int disabled=0x7f08000e;
        public static final int fl_inner=0x7f08003c;
        public static final int flip=0x7f080014;
        public static final int gif = 0x7f080015;
        public static final int manualOnly=0x7f08000f;
        public static final int pullDownFromTop=0x7f080010;
        public static final int pullFromEnd=0x7f080011;
        public static final int pullFromStart=0x7f080012;
        public static final int pullUpFromBottom=0x7f080013;
        public static final int pull_to_refresh_image=0x7f08003d;
        public static final int pull_to_refresh_progress=0x7f08003e;
        public static final int pull_to_refresh_sub_text=0x7f080041;
        public static final int pull_to_refresh_text=0x7f080040;
        public static final int pull_to_refresh_tick=0x7f08003f;
        public static final int rotate=0x7f080016;
    }
    public static final class drawable {
        public static final int icon_pulltorefresh_flip=0x7f02130a;
        public static final int indicator_bg_bottom=0x7f02130c;
        public static final int indicator_bg_top=0x7f02130d;
        public static final int progressbar_indeterminate_bg_light = 0x7f021317;
        public static final int progressbar_indeterminate_circle_dark = 0x7f021318;
        public static final int progressbar_indeterminate_circle_light=0x7f021319;
        public static final int rabbit=0x7f02131d;
    }
    public static final class dimen {
        public static final int header_footer_left_right_padding=0x7f050000;
        public static final int header_footer_top_bottom_padding=0x7f050001;
        public static final int indicator_corner_radius=0x7f050002;
        public static final int indicator_internal_padding=0x7f050003;
        public static final int indicator_right_padding=0x7f050004;
    }
    public static final class anim {
        public static final int slide_in_from_bottom=0x7f040000;
        public static final int slide_in_from_top=0x7f040001;
        public static final int slide_out_to_bottom=0x7f040002;
        public static final int slide_out_to_top=0x7f040003;
    }

    public static final class styleable {
        public static final int[] PullToRefresh={R.attr.ptrRefreshableViewBackground,R.attr.ptrHeaderBackground,R.attr.ptrHeaderTextColor,R.attr.ptrHeaderSubTextColor
        ,R.attr.ptrMode,R.attr.ptrShowIndicator,R.attr.ptrDrawable,R.attr.ptrDrawableStart,R.attr.ptrDrawableEnd,R.attr.ptrOverScroll,R.attr.ptrHeaderTextAppearance
        ,R.attr.ptrSubHeaderTextAppearance,R.attr.ptrAnimationStyle,R.attr.ptrGifAsset,R.attr.ptrScrollingWhileRefreshingEnabled,R.attr.ptrListViewExtrasEnabled
        ,R.attr.ptrRotateDrawableWhilePulling,R.attr.ptrAdapterViewBackground,R.attr.ptrDrawableTop,R.attr.ptrDrawableBottom};
        public static final int PullToRefresh_ptrAdapterViewBackground=17;
        public static final int PullToRefresh_ptrAnimationStyle=12;
        public static final int PullToRefresh_ptrDrawable=6;
        public static final int PullToRefresh_ptrDrawableBottom=19;
        public static final int PullToRefresh_ptrDrawableEnd=8;
        public static final int PullToRefresh_ptrDrawableStart=7;
        public static final int PullToRefresh_ptrDrawableTop=18;
        public static final int PullToRefresh_ptrGifAsset = 13;
        public static final int PullToRefresh_ptrHeaderBackground=1;
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=15;
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrOverScroll=9;
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=16;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=14;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
    }
}
