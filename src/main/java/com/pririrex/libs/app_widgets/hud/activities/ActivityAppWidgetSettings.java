/*
 * Hosts the configuration screen for one HUD app widget. The main settings fragment fills the
 * content container, and a menu item swaps in the extra settings fragment on the back stack. On
 * OK, each fragment commits its pending values for the widget id. Then either this widget is
 * refreshed or, if the shared update interval changed, all widgets are rescheduled. Cancel ends
 * with a cancelled result and commits nothing. The nested builder creates the configure intent
 * that opens this screen for a given widget.
 */
package com.pririrex.libs.app_widgets.hud.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pririrex.libs.app_widgets.hud.R;
import com.pririrex.libs.app_widgets.hud.fragments.FragmentAppWidgetSettings;
import com.pririrex.libs.app_widgets.hud.fragments.FragmentAppWidgetsExtraSettings;
import com.pririrex.libs.app_widgets.hud.receivers.HudAppWidgetProvider;
import com.pririrex.libs.app_widgets.hud.services.AppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings;
import com.pririrex.libs.commons.activities.BaseActivityAppWidgetSettings;

public class ActivityAppWidgetSettings extends BaseActivityAppWidgetSettings {
    private static final String CLASSNAME = ActivityAppWidgetSettings.class.getName();
    /**
     * Base for the data URI that the intent builder sets. Its authority is the class name, and the
     * URI serves only to make intents distinct.
     */
    private static final Uri DUMMY_URI = new Uri.Builder().authority(CLASSNAME).build();
    /**
     * The menu is recreated on every back stack change, so the Up arrow and the extra settings
     * item always match whether the extra settings fragment is shown.
     */
    private FragmentManager.OnBackStackChangedListener mFragmentManagerOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // this will cause the options menu to be recreated
            supportInvalidateOptionsMenu();
        }
    };
    private final View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int appWidgetId = getAppWidgetId();
            if (id == R.id.nw__hud_app_widget__button__ok) {

                // commit settings
                FragmentAppWidgetSettings.commitSettings(ActivityAppWidgetSettings.this, appWidgetId);

                // remember the current update interval
                final long lastUpdateInterval = AppWidgetsSettings.getUpdateInterval(getContext());

                // commit extra settings
                FragmentAppWidgetsExtraSettings.commitSettings(ActivityAppWidgetSettings.this, appWidgetId);

                // reschedule updates if necessary
                final long newUpdateInterval = AppWidgetsSettings.getUpdateInterval(getContext());
                // The update interval is stored without a widget id, so a change affects every
                // widget. For example, 30000 before and 60000 after reschedules all widgets with
                // the new interval, while equal values only refresh this widget through the
                // updater service.
                if (newUpdateInterval == lastUpdateInterval) {

                    // update widget
                    AppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(getContext(), new int[] { appWidgetId }).start();
                } else {
                    // all app widgets
                    HudAppWidgetProvider.scheduleToUpdateAllAppWidgets(getContext(), HudAppWidgetProvider.class, newUpdateInterval);
                }

                // The activity finishes only after both commits and the refresh or reschedule have
                // been started.
                finishWithResultOk();
            } else if (id == R.id.nw__hud_app_widget__button__cancel) {
                finishWithResultCancelled();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // build arguments for fragment
        Bundle args = new Bundle();
        {
            // The main fragment receives the widget id through its arguments.
            args.putInt(FragmentAppWidgetSettings.EXTRA_APP_WIDGET_ID, getAppWidgetId());
        }

        // attach a fragment for this activity
        assignIntentBuilder().setLayoutId(R.layout.nw__hud_app_widget__activity__app_widget_settings)
                             .setFragment(FragmentAppWidgetSettings.class, R.id.nw__hud_app_widget__fragment__content, args);
        super.onCreate(savedInstanceState);

        // The remaining setup is skipped if the activity is already finishing when super.onCreate
        // returns.
        if (!isFinishing()) {
            final FragmentManager fm = getSupportFragmentManager();
            fm.addOnBackStackChangedListener(mFragmentManagerOnBackStackChangedListener);

            // assign on-click listener to all buttons
            {
                // Both buttons share one listener, which tells them apart by view id.
                for (int id : new int[] {
                        R.id.nw__hud_app_widget__button__cancel,
                        R.id.nw__hud_app_widget__button__ok
                }) {
                    findViewById(id).setOnClickListener(mButtonsOnClickListener);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nw__hud_app_widget__activity__app_widget_settings, menu);
        final FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // A non-empty back stack means the extra settings fragment is shown. Up is then
            // enabled and the item that opens it is hidden, so the menu cannot stack it a second
            // time.
            final boolean hasBackStack = fm.getBackStackEntryCount() > 0;
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackStack);
            menu.findItem(R.id.nw__hud_app_widget__action__extra_settings).setVisible(!hasBackStack);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up behaves like Back, which pops the extra settings fragment and returns to the main
            // settings.
            onBackPressed();
        } else if (id == R.id.nw__hud_app_widget__action__extra_settings) {
            // "extra settings" fragment
            {
                final FragmentAppWidgetsExtraSettings fr = (FragmentAppWidgetsExtraSettings) new FragmentAppWidgetsExtraSettings()
                        .setAppWidgetId(getAppWidgetId());
                // The transaction replaces the content container and is added to the back stack,
                // so Back restores the main settings fragment.
                getSupportFragmentManager().beginTransaction()
                                           .replace(R.id.nw__hud_app_widget__fragment__content, fr)
                                           .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                           .addToBackStack(null)
                                           .commit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder extends BaseActivityAppWidgetSettings.IntentBuilder {
        public IntentBuilder(@NonNull Context context) {
            super(context, ActivityAppWidgetSettings.class);
        }

        /**
         * Builds a configure intent that carries the given widget id in the standard extra.
         */
        public static IntentBuilder newAppWidgetUpdater(@NonNull Context context, final int appWidgetId) {
            IntentBuilder builder = new IntentBuilder(context) {
                @NonNull @Override
                public Intent build() {
                    final Intent intent = super.build();
                    // The data is derived at build time from the action and the widget id. For
                    // example, widget 42 gets the path
                    // /android.appwidget.action.APPWIDGET_CONFIGURE/42. Intent.filterEquals
                    // ignores extras, so this data is what makes intents for different widgets
                    // unequal.
                    intent.setData(DUMMY_URI.buildUpon().appendPath(intent.getAction()).appendPath(Integer.toString(appWidgetId)).build());
                    return intent;
                }
            };
            builder.getIntent().setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            builder.getIntent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            return builder;
        }
    } // IntentBuilder
}
