package com.xiaomi.payment.ui;

import com.xiaomi.payment.base.BaseActivity;

/**
 * An activity with a see-through window, for steps that only pass the flow on (its theme is set in
 * the manifest).
 */
public class TranslucentActivity extends BaseActivity {
}
