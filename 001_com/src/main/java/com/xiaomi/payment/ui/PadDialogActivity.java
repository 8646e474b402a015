package com.xiaomi.payment.ui;

/**
 * The dialog-sized activity that shows payment steps on pads.
 */
public class PadDialogActivity extends CommonDialogActivity {
}
