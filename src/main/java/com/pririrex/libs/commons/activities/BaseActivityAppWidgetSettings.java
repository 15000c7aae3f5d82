/*
 * Serves as the configuration screen of an app widget. Its launching intent carries the widget id
 * and a layout id, and optionally a fragment class, container id and arguments, the last four
 * written by IntentBuilder. onCreate first sets a cancelled result, leaves at once without a valid
 * widget id, sets the layout and adds the named fragment on first creation only. Subclasses end
 * with finishWithResultOk or finishWithResultCancelled, and every result carries the widget id.
 */
package com.pririrex.libs.commons.activities;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * The configure activity of an app widget. It shows the layout and the fragment that its intent names
 * (see {@link IntentBuilder}) and answers with the widget id.
 */
public abstract class BaseActivityAppWidgetSettings extends AppCompatActivity {

    private static final String CLASSNAME = BaseActivityAppWidgetSettings.class.getName();
    private static final String EXTRA_LAYOUT_ID = CLASSNAME + ".LAYOUT_ID";
    private static final String EXTRA_FRAGMENT_CLASS = CLASSNAME + ".FRAGMENT_CLASS";
    private static final String EXTRA_FRAGMENT_CONTAINER_ID = CLASSNAME + ".FRAGMENT_CONTAINER_ID";
    private static final String EXTRA_FRAGMENT_ARGS = CLASSNAME + ".FRAGMENT_ARGS";

    /**
     * Gives INVALID_APPWIDGET_ID when the intent has no widget id, and IntentBuilder never sets
     * one.
     */
    public int getAppWidgetId() {
        return getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @NonNull
    public Context getContext() {
        return this;
    }

    /**
     * @return a builder over this activity's own intent, to name what {@link #onCreate(Bundle)} shows.
     */
    @NonNull
    protected IntentBuilder assignIntentBuilder() {
        // The builder shares this activity's intent rather than copying it, so its setters change
        // getIntent() in place, and onCreate only sees them if they run before it reads the
        // extras.
        return new IntentBuilder(this, getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host treats a back press as a cancelled configuration.
        setResult(RESULT_CANCELED, newResultIntent());
        // There is no widget to configure, and the cancelled result is already set.
        if (getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        final Intent intent = getIntent();
        setContentView(intent.getIntExtra(EXTRA_LAYOUT_ID, 0));
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would show two copies.
        if (savedInstanceState == null && intent.hasExtra(EXTRA_FRAGMENT_CLASS)) {
            final Fragment fragment = Fragment.instantiate(this, intent.getStringExtra(EXTRA_FRAGMENT_CLASS),
                    intent.getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(intent.getIntExtra(EXTRA_FRAGMENT_CONTAINER_ID, 0), fragment).commit();
        }
    }

    protected void finishWithResultOk() {
        setResult(RESULT_OK, newResultIntent());
        finish();
    }

    protected void finishWithResultCancelled() {
        setResult(RESULT_CANCELED, newResultIntent());
        finish();
    }

    @NonNull
    private Intent newResultIntent() {
        // The host expects the widget id in the result of its configure activity.
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetId());
    }

    /**
     * Builds the intent of a {@link BaseActivityAppWidgetSettings}.
     */
    public static class IntentBuilder {
        private final Context mContext;
        private final Intent mIntent;

        public IntentBuilder(@NonNull Context context,
                             @NonNull Class<? extends BaseActivityAppWidgetSettings> activityClass) {
            // Makes a fresh explicit intent for the activity class, whereas the private
            // constructor wraps an existing intent.
            this(context, new Intent(context, activityClass));
        }

        private IntentBuilder(@NonNull Context context, @NonNull Intent intent) {
            mContext = context;
            mIntent = intent;
        }

        @NonNull
        public Intent getIntent() {
            return mIntent;
        }

        @NonNull
        public IntentBuilder setLayoutId(@LayoutRes int layoutId) {
            mIntent.putExtra(EXTRA_LAYOUT_ID, layoutId);
            return this;
        }

        @NonNull
        public IntentBuilder setFragment(@NonNull Class<? extends Fragment> fragmentClass, @IdRes int containerId,
                                         @Nullable Bundle args) {
            mIntent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName())
                   .putExtra(EXTRA_FRAGMENT_CONTAINER_ID, containerId)
                   .putExtra(EXTRA_FRAGMENT_ARGS, args);
            return this;
        }

        @NonNull
        public Intent build() {
            // A copy, so later setter calls on this builder don't change intents already built.
            return new Intent(mIntent);
        }

        @NonNull
        public PendingIntent buildPendingIntent(int requestCode, int flags) {
            // PendingIntents that differ only in extras count as the same, so callers need
            // distinct request codes to keep separate ones.
            return PendingIntent.getActivity(mContext, requestCode, build(), flags);
        }
    }
}
