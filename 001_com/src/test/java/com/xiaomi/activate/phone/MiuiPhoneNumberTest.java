/*
 * Runs the local phone-number check against an in-process service that answers each request from a
 * prepared queue. verify starts the asynchronous check, runs queued main-thread work so the
 * binding and the call complete, and then waits for the result. The test prepares three answers in
 * order and checks how the result reads each error code, and that the service saw the hashed
 * phones in the order asked.
 */
package com.xiaomi.activate.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local phone check: the device's phone-number service answers, and the result reads its answer. */
@RunWith(RobolectricTestRunner.class)
public class MiuiPhoneNumberTest {

    /** The device's service, answering each asked phone with the next prepared answer. */
    private static class PhoneService extends IPhoneNumberService.Stub {
        /**
         * The hashed phones in the order they were passed to the service.
         */
        final List<String> asked = new ArrayList<>();
        /**
         * Answers handed out first in, first out; each verify needs one queued, or remove(0)
         * throws.
         */
        final List<Bundle> answers = new ArrayList<>();

        @Override
        public Bundle verifyPhoneLocal(String hashedPhone) {
            asked.add(hashedPhone);
            return answers.remove(0);
        }
    }

    /**
     * Builds a service reply holding an error code and the plain and signed fid strings; either
     * string may be null.
     */
    private static Bundle answer(int code, String fidPlain, String fidSign) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_ERROR_CODE, code);
        bundle.putString(Constants.KEY_FID_PLAIN, fidPlain);
        bundle.putString(Constants.KEY_FID_SIGN, fidSign);
        return bundle;
    }

    /**
     * The returned future only completes after the main looper is idled, so idling must come
     * before get.
     */
    private static LocalVerifyResult verify(String phone) throws Exception {
        Future<LocalVerifyResult> future = new MiuiPhoneNumber().verifyPhoneLocal(RuntimeEnvironment.getApplication(), phone);
        shadowOf(Looper.getMainLooper()).idle();
        // A result that doesn't arrive within ten seconds raises TimeoutException and fails the
        // test.
        return future.get(10, TimeUnit.SECONDS);
    }

    /**
     * A match keeps the service's signed id; a refusal keeps none even when the answer has one; a code
     * the client doesn't know reads as unknown.
     */
    @Test
    public void answersReadAsMatchRefusalOrUnknown() throws Exception {
        PhoneService service = new PhoneService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.xiaomi.simactivate.service", "PhoneNumberService"), service);
        // Code 0 is expected to read as ERROR_NONE and a match.
        service.answers.add(answer(0, "nonce", "sign"));
        // Code 3 carries a fid and sign too, yet is expected to read as ERROR_NOT_MATCH and not
        // matched.
        service.answers.add(answer(3, "nonce", "sign"));
        // Code 42 is expected to map to ERROR_UNKNOW.
        service.answers.add(answer(42, null, null));

        LocalVerifyResult matched = verify("hash-1");
        assertEquals(Constants.LocalVerifyError.ERROR_NONE, matched.error);
        assertTrue(matched.isMatched());

        LocalVerifyResult refused = verify("hash-2");
        assertEquals(Constants.LocalVerifyError.ERROR_NOT_MATCH, refused.error);
        assertFalse(refused.isMatched());

        assertEquals(Constants.LocalVerifyError.ERROR_UNKNOW, verify("hash-3").error);
        // One service call per verify, in call order, with the hashes passed through unchanged.
        assertEquals("[hash-1, hash-2, hash-3]", service.asked.toString());
    }
}
