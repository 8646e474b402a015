package com.xiaomi.phonenum;

import android.content.Context;

import com.xiaomi.phonenum.bean.Error;
import com.xiaomi.phonenum.bean.PhoneNum;
import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.innetdate.InNetDateHelper;
import com.xiaomi.phonenum.innetdate.InNetDateResult;
import com.xiaomi.phonenum.phone.PhoneInfoManager;
import com.xiaomi.phonenum.phone.PhoneUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Base for per-slot phone number lookup. Async calls run on a cached thread pool, and at most one
 * unfinished task is kept per slot in each map.
 */
public abstract class PhoneNumKeeper {
    private Map<Integer, Future<PhoneNum>> phoneNumFutures = new HashMap<Integer, Future<PhoneNum>>();
    private Map<Integer, Future<PhoneNum>> verifiedPhoneNumFutures = new HashMap<Integer, Future<PhoneNum>>();

    /**
     * A cached pool creates threads on demand, so concurrent slots never queue behind one another.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private final int slotCount;

    protected PhoneUtil phoneUtil;

    /**
     * slotCount is read once here, so a later change in phone count is not reflected.
     */
    PhoneNumKeeper(Context context) {
        phoneUtil = PhoneInfoManager.getDefaultPhoneUtil(context);
        slotCount = phoneUtil.getPhoneCount();
    }

    public int getSlotCount() {
        return slotCount;
    }

    /**
     * setup this keeper instance, you should wait for callback before use it
     */
    public abstract void setUp(SetupFinishedListener listener);

    /**
     * release all resources
     */
    public abstract void dispose();

    /**
     * returns the saved phone num for the given sim card
     */
    public abstract PhoneNum peekPhoneNum(Sim simCard);

    public abstract boolean invalidatePhoneNum(PhoneNum phoneNum);

    public abstract boolean invalidateVerifiedToken(int slotId, PhoneNum phoneNum);

    /**
     * Get phone num-mainly for task thread, it will return same instance return by
     * <code>obtainPhoneNum()</code> if and only if the task has not finished.
     *
     * @return the future phone number, you can call Future.isDone() to check it weather has
     * got result and Future.get() to get the result
     */
    public synchronized Future<PhoneNum> obtainPhoneNum(final int slotId) {
        // Reuse the pending task for this slot. A finished one, whether it succeeded or failed, is
        // replaced so that each call after completion re-runs the lookup.
        Future<PhoneNum> future = phoneNumFutures.get(slotId);
        if (future == null || future.isDone()) {
            FutureTask<PhoneNum> futureTask = new FutureTask<PhoneNum>(
                    new Callable<PhoneNum>() {
                        public PhoneNum call() {
                            PhoneNum phoneNum;
                            try {
                                phoneNum = blockObtainPhoneNum(slotId);
                            } catch (IOException e) {
                                // IO failures become an error PhoneNum rather than an
                                // ExecutionException, so get() on this future only yields a value.
                                phoneNum = Error.IO_EXCEPTION.result(e.getMessage());
                            }
                            return phoneNum;
                        }
                    }) {

            };
            executor.execute(futureTask);
            // The put happens after execute, but both run inside the synchronized method, so no
            // other caller can see the slot without its new task.
            phoneNumFutures.put(slotId, futureTask);
        }
        return phoneNumFutures.get(slotId);
    }

    /**
     * obtain slot phone num and verify it-mainly for task thread, it will return same instance return by
     * <code>obtainAndVerifyPhoneNum()</code> if and only if the task has not finished.
     *
     * @return the future verified phone num, you can call Future.isDone() to check it weather has
     * got result and Future.get() to get the result
     */
    public synchronized Future<PhoneNum> obtainAndVerifyPhoneNum(final int slotId) {
        // Same reuse rule as obtainPhoneNum, kept in a separate map so verify and plain obtain
        // tasks never replace each other.
        Future<PhoneNum> future = verifiedPhoneNumFutures.get(slotId);
        if (future == null || future.isDone()) {
            // Calling obtainPhoneNum here joins any unfinished obtain for the slot instead of
            // starting a second one. The lock is re-entrant, so nested use is allowed.
            final Future<PhoneNum> phoneNumFuture = obtainPhoneNum(slotId);
            FutureTask<PhoneNum> futureTask = new FutureTask<PhoneNum>(
                    new Callable<PhoneNum>() {
                        public PhoneNum call() {
                            PhoneNum phoneNum;
                            try {
                                // Blocks this pool thread until the obtain task ends. The value
                                // may be an error PhoneNum, which is passed on to verify
                                // unchanged.
                                PhoneNum completePhoneNum = phoneNumFuture.get();
                                phoneNum = blockVerifyPhoneNum(slotId, completePhoneNum);
                            } catch (IOException e) {
                                phoneNum = Error.IO_EXCEPTION.result(e.getMessage());
                            } catch (InterruptedException e) {
                                // Interruption and execution failures both map to Error.UNKNOW
                                // with the exception message.
                                phoneNum = Error.UNKNOW.result(e.getMessage());
                            } catch (ExecutionException e) {
                                phoneNum = Error.UNKNOW.result(e.getMessage());
                            }
                            return phoneNum;
                        }
                    }) {

            };

            executor.execute(futureTask);
            verifiedPhoneNumFutures.put(slotId, futureTask);
        }
        return verifiedPhoneNumFutures.get(slotId);
    }

    /**
     * obtain slot phone num - blocking, mainly for none-task threads.
     *
     * @throws IOException if there occurs IO exception
     */
    public abstract PhoneNum blockObtainPhoneNum(int slotId) throws IOException;

    /**
     * obtain slot verified phone num - blocking, mainly for none-task threads.
     *
     * @throws IOException if there occurs IO exception
     */
    public abstract PhoneNum blockVerifyPhoneNum(int slotId, PhoneNum phoneNum) throws IOException;

    /**
     * invalid saved phone num
     */
    public boolean invalidatePhoneNum(int slotId) {
        // Returns false when the slot has no SIM. If nothing is stored, peekPhoneNum yields null
        // and the overload decides.
        int subId = phoneUtil.getSubIdForSlotId(slotId);
        Sim sim = phoneUtil.getSimForSubId(subId);
        if (sim == null) {
            return false;
        }
        return invalidatePhoneNum(peekPhoneNum(sim));
    }

    /**
     * invalid saved verified token
     */
    public boolean invalidateVerifiedToken(final int slotId) {
        int subId = phoneUtil.getSubIdForSlotId(slotId);
        Sim sim = phoneUtil.getSimForSubId(subId);
        if (sim == null) {
            return false;
        }
        return invalidateVerifiedToken(slotId, peekPhoneNum(sim));
    }

    /**
     * synchronized obtain in net date helper
     *
     * @param slotId the slot id  of the sim card, starts from zero  it will obtain in net date for this sim card
     */
    public InNetDateResult getInNetDate(Context context, int slotId) throws IOException {
        // Runs on the calling thread and blocks; it is not routed through the executor.
        return new InNetDateHelper(context).getInNetDate(slotId);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(Error result);
    }

}
