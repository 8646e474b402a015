package com.xiaomi.payment.ui;

import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.ui.decorator.Patternable;

/**
 * The full-screen activity that shows payment steps on phones; the wallet's pattern lock guards
 * it, and tells its pattern-guarded steps when the pattern has been checked.
 */
public class CommonActivity extends BaseActivity implements Patternable {
}
