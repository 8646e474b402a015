package com.xiaomi.payment.ui;

import com.xiaomi.payment.base.BaseActivity;

/**
 * The full-screen activity that shows payment steps on phones.
 */
public class CommonActivity extends BaseActivity {
}
