package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager (androidx library, not
 * served on Maven Central). In-process broadcasts: sendBroadcast queues the Intent and delivers it
 * on the main looper to every receiver registered with a matching IntentFilter.
 */
public final class LocalBroadcastManager {

    private static final Object LOCK = new Object();
    private static LocalBroadcastManager mInstance;

    private final Context mAppContext;
    private final Handler mHandler;
    private final HashMap<BroadcastReceiver, List<IntentFilter>> mReceivers = new HashMap<>();

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            if (mInstance == null) {
                Context app = context.getApplicationContext();
                mInstance = new LocalBroadcastManager(app != null ? app : context);
            }
            return mInstance;
        }
    }

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            List<IntentFilter> filters = mReceivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                mReceivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.remove(receiver);
        }
    }

    /**
     * @return true when at least one registered receiver matches the Intent.
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (mReceivers) {
            for (java.util.Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : mReceivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    int match = filter.match(intent.getAction(), intent.resolveTypeIfNeeded(mAppContext.getContentResolver()),
                            intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager");
                    if (match >= 0) {
                        targets.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    synchronized (mReceivers) {
                        // A receiver that was unregistered and then registered again before this
                        // runnable runs still gets the queued broadcast in this stub, unlike
                        // androidx, which marks the old registration dead on unregister and skips
                        // it.
                        if (!mReceivers.containsKey(receiver)) {
                            continue;
                        }
                    }
                    receiver.onReceive(mAppContext, intent);
                }
            }
        });
        return true;
    }
}
