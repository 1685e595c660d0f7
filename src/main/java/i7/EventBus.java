/*
 * Queues work under a string key in one shared instance and runs all of it once when that key
 * fires. Posting and taking a queue happen under the lock; running the work does not.
 */
package i7;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Work queued under a named event, run once when that event fires. */
public class EventBus {

    private static final EventBus sInstance = new EventBus();
    private final Map<String, List<Runnable>> mGroups = new HashMap<>();

    public static EventBus getInstance() {
        return sInstance;
    }

    public synchronized void post(String groupId, Runnable work) {
        List<Runnable> group = mGroups.get(groupId);
        if (group == null) {
            group = new ArrayList<>();
            mGroups.put(groupId, group);
        }
        group.add(work);
    }

    /** The event fired: runs and drops the work queued under it. */
    public void fire(String groupId) {
        List<Runnable> group;
        synchronized (this) {
            // The queue is taken out under the lock and run outside it. Work that posts under the
            // same key therefore lands in a fresh queue for the next fire, not this one.
            group = mGroups.remove(groupId);
        }
        if (group != null) {
            for (Runnable work : group) {
                // The work runs on whichever thread calls fire.
                work.run();
            }
        }
    }
}
