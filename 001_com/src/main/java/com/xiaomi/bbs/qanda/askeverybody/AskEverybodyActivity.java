/*
 * Hosts the question-list screen. onCreate removes the title bar and lets content draw under
 * transparent status and navigation bars. It then inflates a layout with a content pane and places
 * a new AskEverybodyFragment in it.
 */
package com.xiaomi.bbs.qanda.askeverybody;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.xiaomi.bbs.R;
import com.xiaomi.bbs.activity.MiThemeActivity;
import com.xiaomi.bbs.qanda.util.UiUtil;

/**
 * 查看问题--回答的activity
 */

public class AskEverybodyActivity extends MiThemeActivity implements ITag{

    @Override
    public String getTag() {
        return tag;
    }

    private String tag = "AskEverybodyActivity";

    public static final int REQUEST_TAKE_PHOTO_PERMISSION = 1;

    /**
     * 初始化SystemUi
     */
    private void setupSystemBars(){
        // The bar colors and layout flags need API 21, while the MIUI light status bar call below
        // runs on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // fully transparent status bar and navigation bar
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        UiUtil.setMiuiStatusBarLightMode(getWindow(), true);
    }

    /**
     * Window features must be requested before any content is added, so requestWindowFeature comes
     * ahead of super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //请求无ActionBar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        //设置SystemUi状态
        setupSystemBars();

        setContentView(R.layout.activity_content_pane);

        //装载fragment
        addContentFragment();
    }



    /**
     * 添加主fragment，装载数据信息等
     */
    private void addContentFragment(){
        // Skipped when the layout lacks content_pane. This runs on every onCreate, so after
        // recreation a restored fragment in the pane is replaced by a fresh one.
        if (findViewById(R.id.content_pane) != null) {
            // Create a new Fragment to be placed in the activity layout
            // 提问Fragment
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment fragment = AskEverybodyFragment.newInstance("");
            fragmentTransaction.replace(R.id.content_pane, fragment);
            // Allows the commit even after the activity state was saved, accepting that this
            // transaction may then not be restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
