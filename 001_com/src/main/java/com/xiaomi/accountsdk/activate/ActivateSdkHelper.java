/*
 * Wraps calls to an activation service that lives in a separate host package. Each query method
 * builds an anonymous AmTaskSession whose doWork makes one binder call. bind() opens a
 * bound-service connection, onServiceConnected runs doWork on a shared thread pool, and the
 * service's reply callback completes the session's future and unbinds. Callers then block on
 * getResult, which maps failures onto IOException, CloudServiceFailureException or
 * OperationCancelledException. Activity launches and fire-and-forget commands use plain intents
 * instead, with checkAndFillHostPackage choosing the target package.
 */
package com.xiaomi.accountsdk.activate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ActivateSdkHelper {
    private static final String TAG = "ActivateSdkHelper";

    /**
     * Target package for every intent. checkAndFillHostPackage refuses to run if this is null, and
     * may redirect to a fallback package when nothing here resolves.
     */
    private static String sActivateServiceHostPackage = "com.xiaomi.simactivate.service";

    /**
     * Shared by all sessions so that doWork never runs on the thread that delivers
     * onServiceConnected. A cached pool adds a thread for each concurrent session and reuses idle
     * ones.
     */
    private static Executor executor = Executors.newCachedThreadPool();

    /**
     * Used by every session for binding, unbinding, starting services and the main-looper check.
     */
    private Context mContext;

    ActivateSdkHelper(Context context) {
        // do not keep any Activity
        this.mContext = context.getApplicationContext();
    }

    /**
     * Opens the prompt screen in the host package, or in the fallback package if the host has no
     * matching activity. The response object travels as an extra so the prompt can report back
     * through it.
     */
    static void promptActivate(Context context, int simIndex, int activateFeatures, ActivateServiceResponse response) {
        Intent intent = new Intent("com.xiaomi.action.PROMPT_ACTIVATE_SIM");
        checkAndFillHostPackage(intent, context, IntentType.ACTIVITY);
        intent.putExtra("extra_sim_index", simIndex);
        intent.putExtra("extra_activate_feature_index", activateFeatures);
        intent.putExtra("extra_activate_prompt_extra", response);
        context.startActivity(intent);
    }

    private static boolean hasTelephonyFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Pins the intent to the host package, then checks whether a component of the requested kind
     * resolves there. If none does, it rewrites the package to the fallback without resolving
     * again. Throws IllegalStateException only when the host package field is null.
     */
    private static void checkAndFillHostPackage(Intent intent, Context context, IntentType type) {
        if (sActivateServiceHostPackage == null) {
            throw new IllegalStateException("ActivateManager.sActivateServiceHostPackage == null.");
        }
        intent.setPackage(sActivateServiceHostPackage);

        boolean needFallback;
        PackageManager packageManager = context.getPackageManager();
        if (type == IntentType.ACTIVITY) {
            needFallback = packageManager.resolveActivity(intent, 0) == null;
        } else {
            needFallback = packageManager.resolveService(intent, 0) == null;
        }

        if (needFallback) {
            Log.w(TAG, "fallabck to com.xiaomi.xmsf," + intent.toString());
            intent.setPackage("com.xiaomi.xmsf");
        }
    }

    /**
     * Sends an activation request through startService. On devices without the telephony feature
     * it does nothing at all, so the negative-index check is skipped there too. Unlike the other
     * calls it targets the host package directly with no fallback lookup, and the caller uid and
     * pid are sent as strings.
     */
    void startActivateSimCommand(int simIndex, int activateMethod, int activateFeature,
                                 boolean userConfirmed, ComponentName completeReceiver,
                                 ActivateServiceResponse response) {
        if (hasTelephonyFeature(mContext)) {
            if (simIndex < 0) {
                throw new IllegalArgumentException("negative sim index is not allowed");
            }
            Intent activateCommandIntent = new Intent("com.xiaomi.activate.service.ACTION_ACTIVATE_SIM_COMMEND");
            activateCommandIntent.setPackage(sActivateServiceHostPackage);
            activateCommandIntent.putExtra("sim_index", simIndex);
            activateCommandIntent.putExtra("activate_method", activateMethod);
            activateCommandIntent.putExtra("activate_feature", activateFeature);
            activateCommandIntent.putExtra("userconfirmed_smssending", userConfirmed);
            activateCommandIntent.putExtra("complete_receiver", completeReceiver);
            activateCommandIntent.putExtra("caller_uid", "" + Process.myUid());
            activateCommandIntent.putExtra("caller_pid", "" + Process.myPid());
            activateCommandIntent.putExtra("response", response);
            mContext.startService(activateCommandIntent);
        }
    }

    /**
     * Returns an unfinished future at once; the binder call happens only after the connection is
     * up. The two null arguments are passed as they are, and mResponse is the same object that
     * doWork receives as response.
     */
    ActivateManager.ActivateManagerFuture<Bundle> activateSim(final int simIndex, final int activateMethod,
                                              final int activateFeatures,
                                              final boolean userConfirmedSmsSending) {
        return new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response)
                    throws RemoteException {
                activateService.startActivateSim(simIndex, activateMethod, null,
                        null, mResponse, activateFeatures, userConfirmedSmsSending);
            }
        }.bind();
    }

    ActivateManager.ActivateManagerFuture<Bundle> getSimAuthToken(final int simIndex, final String serviceId) {
        return new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response)
                    throws RemoteException {
                activateService.getSimAuthToken(simIndex, serviceId, response);
            }
        }.bind();
    }

    ActivateManager.ActivateManagerFuture<Bundle> verifySimToken(final int simIndex) {
        return new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response)
                    throws RemoteException {
                activateService.verifySimToken(simIndex, response);
            }
        }.bind();
    }

    ActivateManager.ActivateManagerFuture<Bundle> getActivateInfo(final int simIndex) {
        return new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response)
                    throws RemoteException {
                // Asks whether the service supports the newer call. A zero from isSupport selects
                // the older getActivateInfo; any other value selects getActivateInfo2, with a
                // leading argument of 1 and a null final argument.
                if (mActivateService.isSupport(1, "getActivateInfo2") == 0) {
                    mActivateService.getActivateInfo(simIndex, response);
                } else {
                    mActivateService.getActivateInfo2(1, simIndex, response, null);
                }
            }
        }.bind();
    }

    ActivateManager.ActivateManagerFuture<Bundle> hasLocalGateway(final int simIndex) {
        return new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response)
                    throws RemoteException {
                mActivateService.hasLocalGateway(simIndex, response);
            }
        }.bind();
    }

    /**
     * Like the other queries, this passes the session's response to the service, whose onResult or
     * onError callback completes the future.
     */
    ActivateManager.ActivateManagerFuture<Bundle> getPhoneTicket(final int simIndex) {
        return new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response)
                    throws RemoteException {
                mActivateService.getPhoneTicket(simIndex, response);
            }
        }.bind();
    }

    ActivateManager.ActivateManagerFuture<Bundle> getMXPhoneTicket(final int simIndex) {
        return new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response)
                    throws RemoteException {
                mActivateService.getMXPhoneTicket(simIndex, response);
            }
        }.bind();
    }

    ActivateManager.ActivateManagerFuture<Bundle> getVKey2Nonce(final int simIndex) {
        return new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response) throws RemoteException {
                mActivateService.getVKey2Nonce(simIndex, response);
            }
        }.bind();
    }

    /**
     * The session is built but its future is dropped, so nobody waits for the outcome. The session
     * still unbinds itself when the service replies.
     */
    void invalidatePhoneTicket(final int simIndex) {
        new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response) throws RemoteException {
                activateService.invalidatePhoneticket(simIndex, response);
            }
        }.bind();
    }

    void invalidateMXPhoneTicket(final int simIndex) {
        new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response) throws RemoteException {
                activateService.invalidateMXPhoneticket(simIndex, response);
            }
        }.bind();
    }

    /**
     * Here the service returns its Bundle synchronously over binder, so doWork feeds it into
     * response itself and the future completes the same way as for the other calls. An unsupported
     * service (isSupport returning 0) completes it with error code 1, which becomes a
     * CloudServiceFailureException.
     */
    ActivateManager.ActivateManagerFuture<Bundle> getPhoneNumber(final int slotId, final String featureId) {
        return new AmTaskSession() {
            @Override
            protected void doWork(IActivateService activateService, IActivateServiceResponse response) throws RemoteException {
                if (mActivateService.isSupport(1, "getPhoneNumber") == 0) {
                    response.onError(1, "not support");
                } else {
                    Bundle activateInfo = mActivateService.getPhoneNumber(
                            1, slotId, mContext.getPackageName(), featureId, null);
                    response.onResult(activateInfo);
                }
            }
        }.bind();
    }

    private enum IntentType {
        ACTIVITY, SERVICE,
    }

    /**
     * One-shot bridge between a bound-service connection and a Future: the session is its own
     * ServiceConnection, and mResponse completes it. The Callable passed to FutureTask must never
     * run, because the task is never executed as a Runnable; completion comes only from set and
     * setException.
     */
    private abstract class AmTaskSession extends FutureTask<Bundle>
            implements ServiceConnection, ActivateManager.ActivateManagerFuture<Bundle> {
        IActivateService mActivateService;
        /**
         * Binder callback handed to the service. Both results and errors go through the overridden
         * set and setException below, so either path also unbinds.
         */
        IActivateServiceResponse mResponse = new IActivateServiceResponse.Stub() {
            @Override
            public void onResult(Bundle value) throws RemoteException {
                set(value);
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                setException(convertErrorCodeToException(errorCode));
            }
        };

        AmTaskSession() {
            super(new Callable<Bundle>() {
                @Override
                public Bundle call() throws Exception {
                    throw new IllegalStateException("this should never be called");
                }
            });
        }

        /**
         * BIND_AUTO_CREATE lets the bind start the host service if needed. If bindService returns
         * false, the future fails at once with a RemoteException, which getResult later wraps in a
         * CloudServiceFailureException. Returns this so the caller gets the future immediately.
         */
        ActivateManager.ActivateManagerFuture<Bundle> bind() {
            Intent intent = new Intent(ActivateIntent.ACTION_ACTIVATE_PHONE);
            checkAndFillHostPackage(intent, mContext, IntentType.SERVICE);

            if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                setException(new RemoteException("bindService failed"));
            }
            return this;
        }

        /**
         * The mActivateService guard makes unbindService run at most once per session, even though
         * set and setException both call close. A session whose bind failed never unbinds, because
         * the field was never set.
         */
        private void unbind() {
            if (mActivateService != null) {
                mActivateService = null;
                mContext.unbindService(this);
            }
        }

        private void close() {
            unbind();
        }

        /**
         * Waits for the outcome, with no time limit when timeout is null. A finished future may be
         * read on the main thread, but an unfinished one goes through ensureNotOnMainThread first.
         * Cancellation, timeout and interruption all end in OperationCancelledException after the
         * finally block. An ExecutionException is unwrapped: IOException and
         * CloudServiceFailureException pass through, and any other cause is wrapped, e.g. the
         * RemoteException from a failed bind.
         */
        private Bundle internalGetResult(Long timeout, TimeUnit unit)
                throws IOException, CloudServiceFailureException, OperationCancelledException {
            if (!isDone()) {
                ensureNotOnMainThread();
            }
            try {
                final Bundle result;
                if (timeout == null) {
                    result = get();
                } else {
                    result = get(timeout, unit);
                }
                return result;
            } catch (CancellationException e) {
                Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
            } catch (TimeoutException e) {
                Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
            } catch (InterruptedException e) {
                Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
            } catch (ExecutionException e) {
                Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
                final Throwable cause = e.getCause();
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                } else if (cause instanceof CloudServiceFailureException) {
                    throw (CloudServiceFailureException) cause;
                } else {
                    throw new CloudServiceFailureException(cause);
                }
            } finally {
                // Runs on every exit. After a successful get the future is already done, so this
                // has no effect. After a timeout or interruption it marks the session cancelled,
                // so later getResult calls fail at once with OperationCancelledException.
                cancel(true /* interrupt if running */);
            }
            throw new OperationCancelledException();
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws IOException,
                OperationCancelledException, CloudServiceFailureException {
            return internalGetResult(timeout, unit);
        }

        @Override
        public Bundle getResult() throws IOException, OperationCancelledException,
                CloudServiceFailureException {
            return internalGetResult(null, null);
        }

        @Override
        protected void set(Bundle bundle) {
            // Unbind from the service, then signal completion of the future
            close();
            super.set(bundle);
        }

        @Override
        protected void setException(Throwable throwable) {
            // Unbind from the service, then signal completion of the future
            close();
            super.setException(throwable);
        }

        /**
         * Error codes 6 and 26 become a bare IOException. Every other code, including the 1 from
         * getPhoneNumber's unsupported path, becomes a CloudServiceFailureException carrying that
         * code.
         */
        private Exception convertErrorCodeToException(int errorCode) {
            return errorCode == 6
                    || errorCode == 26
                    ? new IOException() : new CloudServiceFailureException(null, errorCode);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mActivateService = IActivateService.Stub.asInterface(iBinder);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mActivateService != null) {
                            doWork(mActivateService, mResponse);
                        }
                    } catch (RemoteException e) {
                        setException(e);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Failing the future releases any caller blocked in getResult. If the future has
            // already completed, this setException leaves its outcome unchanged.
            mActivateService = null;
            setException(new RemoteException("onServiceDisconnected"));
        }

        abstract void doWork(IActivateService activateService, IActivateServiceResponse response)
                throws RemoteException;

        /**
         * Throws only when the calling thread's looper is the app's main looper and the app
         * targets Froyo or later; for older targets it only logs. Threads without a looper always
         * pass.
         */
        private void ensureNotOnMainThread() {
            Looper looper = Looper.myLooper();
            if (looper != null && looper == mContext.getMainLooper()) {
                IllegalStateException exception = new IllegalStateException(
                        "calling this from your main thread can lead to deadlock");
                Log.e(TAG, "calling this from your main thread can lead to deadlock and/or ANRs",
                        exception);
                if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO) {
                    throw exception;
                }
            }
        }
    }
}
