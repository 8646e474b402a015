package com.xiaomi.passport.interfaces;

import android.accounts.Account;
import android.content.Intent;

/**
 * What the app that hosts the account screens tells them about the phone and its own policies:
 * the SIM cards, the agreement pages, the ways of registering and whether an account may be
 * removed.
 */
public interface PassportInterface {
    /**
     * Implemented by the host and handed over through PassportExternal; when none is set, the
     * login activity uses ShopPassportInterface.
     */
    void checkNetworkPolicy();

    int getSimCount();

    int getSlotCount();

    String getSimOperatorName(int slotId);

    boolean isSimInserted(int slotId);

    Intent getUserAgreementIntent();

    Intent getPrivacyPolicyIntent();

    boolean useUplinkRegister();

    boolean onGetRemoveAccountAllowed(Account account);

    boolean supportEmailRegistration();

    /** Whether signing in by a SIM's number verifies the number first, without a texted code. */
    boolean autoVerifyActivatorPhone();

    /** The app that activates the SIM cards. */
    String getActivatePackageName();
}
