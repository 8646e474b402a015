package com.xiaomi.payment.ui;

import com.xiaomi.payment.ui.decorator.Patternable;

/**
 * The dialog-sized activity that shows payment steps on pads; like CommonActivity, the wallet's
 * pattern lock guards it.
 */
public class PadDialogActivity extends CommonDialogActivity implements Patternable {
}
