/*
 * Stand-in for the phone system framework's async tasks (outside code): work that a TaskManager
 * runs in the background; its listeners hear of the start and the result on the main thread.
 */
package braneto.util.async;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<T> {
    public interface Listener<T> {
        void onPrepare(Task<T> task);

        /** The result, or null when the work failed. */
        void onResult(Task<T> task, T result);
    }

    final List<Listener<T>> mListeners = new ArrayList<Listener<T>>();

    public Task<T> addListener(Listener<T> listener) {
        mListeners.add(listener);
        return this;
    }

    protected abstract T doLoad() throws Exception;
}
