/*
 * Runs batches of content provider operations in a background service. Callers collect operations
 * in IntentBuilder, and its start() packs them into the intent. onStartCommand unpacks the
 * authority, the operations and an optional receiver, then queues one applyBatch through
 * WakeLockService.executeCommand. Batches run one after another on the base class's worker thread,
 * and the receiver, if any, hears RESULT_OK or RESULT_CANCELED once its batch ends.
 */
package bratania.android.simpleprovider.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;

import bratania.android.wake_lock_service.WakeLockService;

/**
 * Applies batches of {@link ContentProviderOperation}s in the background.
 */
public class CPOExecutor extends WakeLockService {

    /**
     * Each action and extra key below starts with this class's full name.
     */
    private static final String CLASSNAME = CPOExecutor.class.getName();

    public static final String ACTION_BATCH_OPERATIONS = CLASSNAME + ".BATCH_OPERATIONS";
    public static final String EXTRA_AUTHORITY = CLASSNAME + ".AUTHORITY";
    public static final String EXTRA_OPERATIONS = CLASSNAME + ".OPERATIONS";
    /** Gets {@link Activity#RESULT_OK} once the batch is applied, {@link Activity#RESULT_CANCELED} if it failed. */
    public static final String EXTRA_RESULT_RECEIVER = CLASSNAME + ".RESULT_RECEIVER";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action goes to the base class, which stops the service if no
        // command is pending.
        if (intent == null || !ACTION_BATCH_OPERATIONS.equals(intent.getAction()))
            return super.onStartCommand(intent, flags, startId);

        // The extras are read here on the main thread, and the worker only uses these captured
        // finals.
        final String authority = intent.getStringExtra(EXTRA_AUTHORITY);
        final ArrayList<ContentProviderOperation> operations = intent.getParcelableArrayListExtra(EXTRA_OPERATIONS);
        final ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        executeCommand(new Runnable() {
            @Override
            public void run() {
                int result = Activity.RESULT_OK;
                try {
                    // Any exception from the batch is printed and turned into RESULT_CANCELED, so
                    // the receiver is still told the outcome.
                    getContentResolver().applyBatch(authority, operations);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = Activity.RESULT_CANCELED;
                }
                if (resultReceiver != null)
                    resultReceiver.send(result, null);
            }
        });
        // Not sticky: if the process is killed, this intent is not delivered again, so an
        // unfinished batch is not retried.
        return START_NOT_STICKY;
    }

    /**
     * Builds the intent that starts a {@link CPOExecutor}.
     */
    public static class IntentBuilder extends WakeLockService.IntentBuilder {
        /**
         * Operations reach the intent only in start(), so any added after newBatchOperations are
         * still sent.
         */
        private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();

        @NonNull
        public static IntentBuilder newBatchOperations(@NonNull Context context, @Nullable ResultReceiver resultReceiver,
                                                       @NonNull String authority) {
            final IntentBuilder builder = new IntentBuilder(context, ACTION_BATCH_OPERATIONS);
            builder.getIntent().putExtra(EXTRA_AUTHORITY, authority).putExtra(EXTRA_RESULT_RECEIVER, resultReceiver);
            return builder;
        }

        public IntentBuilder(@NonNull Context context, @Nullable String action) {
            super(context, CPOExecutor.class, action, null);
        }

        @NonNull
        public IntentBuilder addOperations(@NonNull ContentProviderOperation... operations) {
            Collections.addAll(mOperations, operations);
            return this;
        }

        @Override
        public ComponentName start() {
            // The whole list goes in on every call, so a second start() on the same builder sends
            // the earlier operations again.
            getIntent().putParcelableArrayListExtra(EXTRA_OPERATIONS, mOperations);
            return super.start();
        }
    }
}
