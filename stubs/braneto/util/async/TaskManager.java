/*
 * Stand-in for the phone system framework's task manager (outside code): runs tasks on a few
 * background threads and tells their listeners on the main thread.
 */
package braneto.util.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private static final TaskManager DEFAULT = new TaskManager();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static TaskManager getDefault() {
        return DEFAULT;
    }

    public <T> void add(final Task<T> task) {
        for (Task.Listener<T> listener : task.mListeners) {
            listener.onPrepare(task);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = task.doLoad();
                } catch (Exception e) {
                    Log.w("TaskManager", "task failed", e);
                }
                final T done = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Task.Listener<T> listener : task.mListeners) {
                            listener.onResult(task, done);
                        }
                    }
                });
            }
        });
    }
}
