// Stand-in for the order (purchase) service of serialized books: no billing here, so every order ends unpaid (failed).
package order;

import android.os.Handler;
import android.os.Looper;

import callback.TaskSource;
import decor.PageDecorator;

public class OrderTaskManager {
    private static final OrderTaskManager sInstance = new OrderTaskManager();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public static OrderTaskManager getInstance() {
        return sInstance;
    }

    public void startOrder(final PageDecorator decorator) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                decorator.onResult(new TaskSource(0, 0), false, "unpaid");
            }
        });
    }
}
