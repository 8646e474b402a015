/*
 * Adds nothing to BbsFragmentActivity; it only gives that behaviour its own activity class.
 */
package com.xiaomi.bbs.activity;

public class EssayFragmentActivity extends BbsFragmentActivity {
}
