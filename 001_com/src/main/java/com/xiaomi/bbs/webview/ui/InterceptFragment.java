/*
 * Opens a fragment class in a separate plugin activity by sending an intent that carries the class
 * and the caller's extras.
 */
package com.xiaomi.bbs.webview.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class InterceptFragment extends Fragment {
    protected void startFragment(Class<?> fragment, Bundle bundle) {
        Intent it = new Intent();
        // Class.toString gives "class " plus the full name, while the data URI below uses the bare
        // name.
        it.putExtra("fragment", fragment.toString());
        it.putExtras(bundle);
        it.setAction("com.xiaomi.bbs.plugin.startInterceptActivity");
        it.setData(Uri.parse("XMPlugin://" + fragment.getName()));
        startActivity(it);
    }
}
