package com.pririrex.libs.app_widgets.hud.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.pririrex.libs.app_widgets.hud.services.AppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings;

/**
 * Provider of the HUD app widgets. While widgets exist, an alarm updates them all at the stored
 * update interval.
 */
public class HudAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(context, appWidgetIds).start();
        // Rescheduled on every update, so the alarm carries the ids of the widgets that exist now. These widgets
        // are drawn now, so its first run is one interval ahead.
        final long millis = AppWidgetsSettings.getUpdateInterval(context);
        scheduleToUpdateAllAppWidgets(context, getClass(), millis, millis);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppWidgetsSettings.deleteAppWidgetsSettingsAsync(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        getAlarmManager(context).cancel(newUpdateAllIntent(context, getClass()));
    }

    /**
     * Sets one repeating alarm that sends {@code provider} an update of all its app widgets now and then every
     * {@code millis}, in place of the one set before.
     */
    public static void scheduleToUpdateAllAppWidgets(@NonNull Context context,
                                                     @NonNull Class<? extends AppWidgetProvider> provider,
                                                     long millis) {
        scheduleToUpdateAllAppWidgets(context, provider, 0, millis);
    }

    private static void scheduleToUpdateAllAppWidgets(@NonNull Context context,
                                                      @NonNull Class<? extends AppWidgetProvider> provider,
                                                      long firstRunDelay, long millis) {
        getAlarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + firstRunDelay, millis, newUpdateAllIntent(context, provider));
    }

    @NonNull
    private static AlarmManager getAlarmManager(@NonNull Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @NonNull
    private static PendingIntent newUpdateAllIntent(@NonNull Context context,
                                                    @NonNull Class<? extends AppWidgetProvider> provider) {
        final ComponentName componentName = new ComponentName(context, provider);
        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(componentName)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        AppWidgetManager.getInstance(context).getAppWidgetIds(componentName));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
