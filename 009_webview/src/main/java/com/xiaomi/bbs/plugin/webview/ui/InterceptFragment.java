/*
 * Base fragment that opens another fragment by starting an activity through a custom intent
 * action.
 */
package com.xiaomi.bbs.plugin.webview.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 拦截一些启动Activity的行为
 */
public class InterceptFragment extends Fragment {

    protected void startFragment(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("fragment", cls.toString());
        intent.putExtras(bundle);
        intent.setAction("com.xiaomi.bbs.plugin.startInterceptActivity");
        intent.setData(Uri.parse("XMPlugin://"+cls.getName()));
        startActivity(intent);
    }
}
