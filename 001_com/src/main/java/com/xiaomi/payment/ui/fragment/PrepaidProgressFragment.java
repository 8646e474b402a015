package com.xiaomi.payment.ui.fragment;

/**
 * The progress of a prepaid card's recharge: the recharge progress screen, reached from the
 * prepaid card's result screen (ProgressResultFragment).
 */
public class PrepaidProgressFragment extends ProgressFragment {
}
