/*
 * Interface whose methods mirror the Activity lifecycle, saved-state, window-focus and
 * activity-result callbacks, plus onDecorated, which receives the DecoratableActivity that the
 * implementing module is attached to.
 */
package com.xiaomi.payment.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * 功能模块作为UI的附件纳入控制时，由DecoratableActivity提供控制入口
 * 
 */
public interface ActivityDecorator extends Decorator {
    
    void onDecorated(DecoratableActivity controlArena);
    
    void onPreCreate(Bundle savedInstanceState);
    
    void onCreate(Bundle savedInstanceState);
    
    void onStart();
    
    void onResume();
    
    void onPause();
    
    void onStop();
    
    void onDestroy();
    
    void onSaveInstanceState(Bundle outState);
    
    void onWindowFocusChanged(boolean hasFocus);
    
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
