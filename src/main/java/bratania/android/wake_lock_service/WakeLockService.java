package bratania.android.wake_lock_service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A started service that runs its commands one after another off the main thread, holding a partial
 * wake lock while they run when {@link #shouldUseWakeLock()} says so, and stops itself once they are done.
 * Destroying it interrupts the running command.
 */
public abstract class WakeLockService extends Service {

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Commands not yet done. Touched on the main thread only. */
    private int mPendingCommands;
    private PowerManager.WakeLock mWakeLock;

    /**
     * @return {@code true} to hold a partial wake lock while commands run.
     */
    protected boolean shouldUseWakeLock() {
        return true;
    }

    @NonNull
    public Context getContext() {
        return this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles an intent that no subclass handles: there is nothing to run, so the service stops when idle.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mPendingCommands == 0)
            stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Runs {@code command} off the main thread, after the commands before it. Call on the main thread.
     */
    protected void executeCommand(@NonNull final Runnable command) {
        if (mPendingCommands++ == 0 && shouldUseWakeLock()) {
            mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    mHandler.post(mOnCommandDone);
                }
            }
        });
    }

    private final Runnable mOnCommandDone = new Runnable() {
        @Override
        public void run() {
            if (--mPendingCommands == 0) {
                releaseWakeLock();
                stopSelf();
            }
        }
    };

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdownNow();
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Builds the intent that starts a {@link WakeLockService}.
     */
    public static class IntentBuilder {
        private final Context mContext;
        private final Intent mIntent;

        public IntentBuilder(@NonNull Context context, @NonNull Class<? extends WakeLockService> serviceClass,
                             @Nullable String action, @Nullable Uri data) {
            mContext = context;
            mIntent = new Intent(action, data, context, serviceClass);
        }

        @NonNull
        public Intent getIntent() {
            return mIntent;
        }

        public ComponentName start() {
            return mContext.startService(mIntent);
        }
    }
}
