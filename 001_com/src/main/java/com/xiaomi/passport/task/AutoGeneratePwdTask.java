/*
 * Builds a random password on a worker thread and passes it to the success callback on the main
 * thread. The Builder only collects that callback; its Context is not kept.
 */
package com.xiaomi.passport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.passport.utils.SysHelper;

import java.security.SecureRandom;

/** Makes a password for the user that the password rules take, and hands it to the page. */
public class AutoGeneratePwdTask extends AsyncTask<Void, Void, String> {
    /**
     * The alphabet leaves out l, o, I, O, 0 and 1, giving 56 characters in all.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int LENGTH = 10;

    public interface GenerateSuccessRunnable {
        void run(String password);
    }

    private final GenerateSuccessRunnable mGenerateSuccessRunnable;

    private AutoGeneratePwdTask(GenerateSuccessRunnable generateSuccessRunnable) {
        mGenerateSuccessRunnable = generateSuccessRunnable;
    }

    public static class Builder {
        private GenerateSuccessRunnable mGenerateSuccessRunnable;

        public Builder(Context context) {
        }

        public Builder setGenerateSuccessRunnable(GenerateSuccessRunnable runnable) {
            mGenerateSuccessRunnable = runnable;
            return this;
        }

        public AutoGeneratePwdTask build() {
            return new AutoGeneratePwdTask(mGenerateSuccessRunnable);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        SecureRandom random = new SecureRandom();
        String password;
        // Each round draws 10 characters uniformly from the 56 with SecureRandom. It starts over
        // until SysHelper.checkPasswordPattern accepts the result, so the loop runs as many rounds
        // as that check rejects.
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < LENGTH; i++) {
                builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
            }
            password = builder.toString();
        } while (!SysHelper.checkPasswordPattern(password));
        return password;
    }

    @Override
    protected void onPostExecute(String password) {
        // With no callback set, the password is dropped.
        if (mGenerateSuccessRunnable != null) {
            mGenerateSuccessRunnable.run(password);
        }
    }
}
