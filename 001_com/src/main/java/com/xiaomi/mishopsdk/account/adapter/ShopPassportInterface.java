/*
 * Implements PassportInterface with fixed empty answers: no network policy check, zero SIMs and
 * slots, null operator names, intents and package name, and false for every yes/no query. Anything
 * relying on this adapter therefore sees no SIM hardware, no agreement or privacy screens, and no
 * uplink or email registration.
 */
package com.xiaomi.mishopsdk.account.adapter;

import android.accounts.Account;
import android.content.Intent;

import com.xiaomi.passport.interfaces.PassportInterface;

public class ShopPassportInterface implements PassportInterface {
    @Override
    public void checkNetworkPolicy() {
    }

    @Override
    public int getSimCount() {
        return 0;
    }

    @Override
    public int getSlotCount() {
        return 0;
    }

    @Override
    public String getSimOperatorName(int slotId) {
        return null;
    }

    @Override
    public boolean isSimInserted(int slotId) {
        return false;
    }

    @Override
    public Intent getUserAgreementIntent() {
        return null;
    }

    @Override
    public Intent getPrivacyPolicyIntent() {
        return null;
    }

    @Override
    public boolean useUplinkRegister() {
        return false;
    }

    @Override
    public boolean onGetRemoveAccountAllowed(Account account) {
        // Returning false refuses every account-removal request that reaches this adapter.
        return false;
    }

    @Override
    public boolean supportEmailRegistration() {
        return false;
    }

    @Override
    public boolean autoVerifyActivatorPhone() {
        return false;
    }

    @Override
    public String getActivatePackageName() {
        return null;
    }
}
