/*
 * Runs a BaseErrorHandleTask through its adapter and records which callback, handleTaskSuccess or
 * handleError, it reaches, so each PaymentException subtype can be checked against the error code
 * and message it yields. FailingTask throws the exception it was built with; Adapter keeps the
 * outcome in plain fields. run starts the adapter and pumps the main looper until one of those
 * fields is set. Expected messages are the app's summary strings followed by a suffix such as
 * [AT-CN], [CN-CT], [RT] or the HTTP status.
 */
package com.xiaomi.payment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.xiaomi.payment.R;
import com.xiaomi.payment.data.SortedParameter;
import com.xiaomi.payment.exception.AccountException;
import com.xiaomi.payment.exception.CertificateDateNotValidException;
import com.xiaomi.payment.exception.ConnectionException;
import com.xiaomi.payment.exception.PaymentException;
import com.xiaomi.payment.exception.ResultException;
import com.xiaomi.payment.exception.ServerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.security.cert.CertificateExpiredException;

/** A task's error reaches its adapter as the message and error code the user is shown. */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandleTaskTest {

    static class FailingTask extends BaseErrorHandleTask<Void, BaseErrorHandleTask.Result> {
        /**
         * Null means the task finishes normally and the adapter's success callback should fire.
         */
        final PaymentException mFailure;

        FailingTask(PaymentException failure) {
            super(BaseErrorHandleTask.Result.class);
            mFailure = failure;
        }

        @Override
        protected void run(SortedParameter sp, Result result) throws PaymentException {
            if (mFailure != null) {
                throw mFailure;
            }
        }
    }

    static class Adapter extends BaseErrorHandleTaskAdapter<FailingTask, Void, BaseErrorHandleTask.Result> {
        String mMessage;
        int mCode;
        boolean mSucceeded;

        Adapter(Context context, PaymentException failure) {
            // Each adapter gets its own TaskHolder and task, so the several runs in one test share
            // neither.
            super(context, new TaskHolder(), new FailingTask(failure));
        }

        @Override
        protected void handleTaskSuccess(BaseErrorHandleTask.Result result) {
            mSucceeded = true;
        }

        @Override
        protected void handleError(String errorMsg, int errorCode, BaseErrorHandleTask.Result result) {
            mMessage = errorMsg;
            mCode = errorCode;
        }
    }

    private Adapter run(PaymentException failure) throws Exception {
        Adapter adapter = new Adapter(RuntimeEnvironment.getApplication(), failure);
        adapter.start();
        // Polls at most 200 times, 10 ms apart, so about two seconds, idling the main looper each
        // round so callbacks posted there can run. It stops early once success or a message is
        // recorded. If neither arrives, the adapter comes back unchanged and the assertions fail.
        for (int i = 0; i < 200 && !adapter.mSucceeded && adapter.mMessage == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return adapter;
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void aTaskWithoutErrorSucceeds() throws Exception {
        Adapter adapter = run(null);
        assertEquals(true, adapter.mSucceeded);
        assertNull(adapter.mMessage);
    }

    @Test
    public void anAccountErrorIsReportedAsTheErrorItWraps() throws Exception {
        ConnectionException connection = new ConnectionException(new URL("http://pay.example/"), new IOException("reset"));
        // The wrapped connection failure decides the report: code 3 and the network summary,
        // tagged [AT-CN].
        Adapter adapter = run(new AccountException(connection));
        assertEquals(3, adapter.mCode);
        assertEquals(text(R.string.mibi_error_network_summary) + "[AT-CN]", adapter.mMessage);
    }

    @Test
    public void anExpiredCertificateIsReportedAsSuch() throws Exception {
        IOException io = new IOException(new CertificateExpiredException());
        Adapter adapter = run(new ConnectionException(new URL("http://pay.example/"), io));
        assertEquals(3, adapter.mCode);
        assertEquals(text(R.string.mibi_error_cert_date_summary) + "[CN-CT]", adapter.mMessage);
        // Given the same IOException directly, the one-argument ConnectionException's cause is a
        // CertificateDateNotValidException of type EXPIRED.
        assertEquals(CertificateDateNotValidException.Type.EXPIRED,
                ((CertificateDateNotValidException) new ConnectionException(io).getCause()).getType());
    }

    @Test
    public void serverAndResultErrorsHaveTheirOwnCodes() throws Exception {
        Adapter server = run(new ServerException(502, new URL("http://pay.example/")));
        // A server error reports code 6 and appends the HTTP status, here 502, to the server
        // summary.
        assertEquals(6, server.mCode);
        assertEquals(text(R.string.mibi_error_server_summary) + "502", server.mMessage);

        Adapter result = run(new ResultException("result has error"));
        // A result error reports code 1 and the common summary tagged [RT].
        assertEquals(1, result.mCode);
        assertEquals(text(R.string.mibi_error_common_summary) + "[RT]", result.mMessage);
    }
}
