package com.xiaomi.payment;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.payment.data.Session;
import com.xiaomi.payment.entry.EntryManager;

/**
 * An entry that opens one wallet page by its id (EntryManager): the intent names it
 * (parseIntent sets mEntryId; false refuses the intent), and it opens with the entry's session.
 */
public abstract class CommonEntryActivity extends BaseEntryActivity {

    protected String mEntryId;

    @Override
    protected void doPreCreate(Bundle savedInstanceState) {
        super.doPreCreate(savedInstanceState);
        // A refused intent finishes at once. The sign-in callbacks then see isFinishing and do
        // nothing, so the caller gets no answer from them.
        if (!parseIntent(getIntent())) {
            finish();
        }
    }

    protected abstract boolean parseIntent(Intent intent);

    @Override
    protected void doLoginSuccess(Account account) {
        Session session = getSession();
        Bundle arguments = new Bundle();
        // The opened page finds this session again by the uuid and account, as BaseActivity reads
        // them.
        arguments.putString("payment_session", session.getUuid());
        arguments.putParcelable("payment_account", account);
        arguments.putBoolean("payment_entry", true);
        // The caller hears error 1 only when the entry can't be opened. This activity finishes
        // either way.
        if (!EntryManager.getInstance().enter(mEntryId, this, arguments) && mResponse != null) {
            mResponse.onError(1, "entry " + mEntryId + " can't be opened");
        }
        finish();
    }

    @Override
    public void doLoginFailed(int errorCode, String error) {
        if (mResponse != null) {
            // Error 4 stands for any failed sign-in. The sign-in's own code and text are not
            // passed on.
            mResponse.onError(4, "login failed");
        }
        finish();
    }
}
