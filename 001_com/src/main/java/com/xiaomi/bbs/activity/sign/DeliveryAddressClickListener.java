/*
 * Click listener that forwards every click to the commit method of the DeliveryAddressFragment it
 * was created for. Instances come only from the static create factory, because the constructor is
 * private.
 */
package com.xiaomi.bbs.activity.sign;

import android.view.View;

final class DeliveryAddressClickListener implements View.OnClickListener {
    private final DeliveryAddressFragment fragment;

    private DeliveryAddressClickListener(DeliveryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(DeliveryAddressFragment fragment) {
        return new DeliveryAddressClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.commit();
    }
}
