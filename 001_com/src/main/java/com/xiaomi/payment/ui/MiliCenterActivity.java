/*
 * A BaseActivity marked Patternable that adds nothing of its own.
 */
package com.xiaomi.payment.ui;

import com.xiaomi.payment.base.BaseActivity;
import com.xiaomi.payment.ui.decorator.Patternable;

public class MiliCenterActivity extends BaseActivity implements Patternable {
}
