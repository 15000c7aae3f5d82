/*
 * Exercises the widget provider and its updater service end to end under Robolectric. Before each
 * test, widget 7 is bound to the provider and a sticky battery broadcast reports 50 of 100. A test
 * sends an update broadcast to the provider, runs the updater service it starts until that service
 * stops, and inspects the views it pushed to AppWidgetManager, inflated into a View tree. The bar
 * image is compared column by column with the theme's full and empty images to read how far it is
 * filled. Alarms, settings cleanup and the click that opens settings are checked on the same
 * widget.
 */
package com.pririrex.libs.app_widgets.hud.receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.hud.R;
import com.pririrex.libs.app_widgets.hud.TestServices;
import com.pririrex.libs.app_widgets.hud.activities.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.hud.services.AppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.ProgressBarTheme;

import bratania.android.simpleprovider.services.CPOExecutor;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Every test uses the parcelling shadow, so the views reach getViewFor only after a round trip
 * through a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HudAppWidgetProviderTest.ParcellingAppWidgetManager.class)
public class HudAppWidgetProviderTest {
    /** Parcels the views on their way to the launcher, as Android does, before the updater recycles their bitmaps. */
    @Implements(AppWidgetManager.class)
    public static class ParcellingAppWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // The base shadow keeps the RemoteViews rebuilt from the parcel, not the instance the
            // caller passed in.
            Parcel parcel = Parcel.obtain();
            views.writeToParcel(parcel, 0);
            // Reading must start at the beginning of the data just written.
            parcel.setDataPosition(0);
            super.updateAppWidget(appWidgetId, RemoteViews.CREATOR.createFromParcel(parcel));
            // Recycling returns the parcel to its pool once the copy is made.
            parcel.recycle();
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final ComponentName provider = new ComponentName(context, HudAppWidgetProvider.class);

    @Before
    public void bindWidget7() {
        // Registers the provider with the widget layout and binds id 7 to it, so 7 is a live
        // widget of this provider. The cleaner test relies on id 4 staying unbound.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        info.initialLayout = R.layout.nw__hud_app_widget;
        shadowOf(appWidgetManager).addInstalledProvider(info);
        shadowOf(appWidgetManager).setAllowedToBindAppWidgets(true);
        appWidgetManager.bindAppWidgetIdIfAllowed(7, provider);
        // The sticky battery intent stays available after sending, so later reads of the battery
        // state find level 50 of scale 100, which is 50 %.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Delivers a broadcast for widget 7 as the widget host sends it, to the provider itself. */
    private void deliver(String action) {
        // Calling onReceive directly skips broadcast dispatch, so the provider's handling runs
        // inside this call.
        new HudAppWidgetProvider().onReceive(context, new Intent(action).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
    }

    /** Sends the launcher's update broadcast and runs the updater service that it starts. */
    private View update() throws Exception {
        // Robolectric dispatches the broadcast through the main looper. The idle lets the provider
        // receive it and start the updater before the service is looked for.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));
        shadowOf(Looper.getMainLooper()).idle();
        TestServices.runNextStartedService(AppWidgetsUpdaterService.class);
        // getViewFor inflates the last views sent for widget 7 into a real View tree.
        return shadowOf(appWidgetManager).getViewFor(7);
    }

    /**
     * Returns null when the ImageView has no drawable, which is how a hidden percentage image
     * shows up below.
     */
    private static Bitmap image(View widget, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** @return how many columns from the left of the bar show the full image. */
    private int fullColumns(View widget, ProgressBarTheme theme) {
        // Scans row 5 from the left and counts each column whose pixel equals the full image's
        // pixel at (0, 5). Every remaining column must then equal the empty image's pixel. On a
        // 100-pixel bar filled to 50 %, this returns 50.
        Bitmap bar = image(widget, R.id.nw__hud_app_widget__image__bar);
        Bitmap full = BitmapFactory.decodeResource(context.getResources(), theme.resFullBar);
        Bitmap empty = BitmapFactory.decodeResource(context.getResources(), theme.resEmptyBar);
        // The bar is as wide as the empty image. With a 100-pixel bar each column is one percent.
        assertEquals(empty.getWidth(), bar.getWidth());
        int columns = 0;
        while (columns < bar.getWidth() && bar.getPixel(columns, 5) == full.getPixel(0, 5))
            columns++;
        for (int x = columns; x < bar.getWidth(); x++)
            assertEquals(empty.getPixel(0, 5), bar.getPixel(x, 5));
        return columns;
    }

    @Test
    public void updateBroadcastDrawsTheWidget() throws Exception {
        View widget = update();

        // After drawing, the content view is shown and the view with id progress_bar is gone.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.nw__hud_app_widget__content).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.nw__hud_app_widget__progress_bar).getVisibility());
        assertEquals(100, image(widget, R.id.nw__hud_app_widget__image__bar).getWidth());
        // Without native graphics a text is measured one pixel a character: "50%" and "Battery".
        assertEquals(3, image(widget, R.id.nw__hud_app_widget__image__percentage).getWidth());
        assertEquals(7, image(widget, R.id.nw__hud_app_widget__image__text).getWidth());

        // Clicking the root fires the intent the updater attached, which must open the settings
        // screen for this same widget id.
        widget.findViewById(R.id.nw__hud_app_widget__root).performClick();
        Intent settings = shadowOf(context).getNextStartedActivity();
        assertEquals(ActivityAppWidgetSettings.class.getName(), settings.getComponent().getClassName());
        assertEquals(7, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void storedTextAndHiddenPercentage() throws Exception {
        // "Hello, world" has 12 characters, so its image is 12 pixels wide. With the percentage
        // hidden, that image view gets no bitmap at all.
        AppWidgetsSettings.setProgressBarText(context, 7, "Hello, world");
        AppWidgetsSettings.setProgressBarPercentageVisible(context, 7, false);
        View widget = update();

        assertNull(image(widget, R.id.nw__hud_app_widget__image__percentage));
        assertEquals(12, image(widget, R.id.nw__hud_app_widget__image__text).getWidth());
    }

    /**
     * NATIVE graphics mode gives real decoded pixels, which the column count needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barShowsTheBatteryLevel() throws Exception {
        // The sticky battery level of 50 of 100 fills 50 of the 100 columns.
        assertEquals(50, fullColumns(update(), ProgressBarTheme.HEARTS));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void armorShowsRamAndXpShowsInternalStorage() throws Exception {
        // 1000 bytes free of 4000 means 3000 used, or 75 %, which the ARMOR bar shows as 75 full
        // columns.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4000;
        memoryInfo.availMem = 1000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        AppWidgetsSettings.setProgressBarTheme(context, 7, ProgressBarTheme.ARMOR);
        assertEquals(75, fullColumns(update(), ProgressBarTheme.ARMOR));

        // The expected storage level comes from the first external files directory, using used
        // space over total space, truncated to an int percent. The test expects at least one full
        // column even when that truncates to 0.
        File storage = ContextCompat.getExternalFilesDirs(context, null)[0];
        int used = (int) ((storage.getTotalSpace() - storage.getUsableSpace()) * 100f / storage.getTotalSpace());
        AppWidgetsSettings.setProgressBarTheme(context, 7, ProgressBarTheme.XP);
        assertEquals(Math.max(1, used), fullColumns(update(), ProgressBarTheme.XP));
    }

    @Test
    public void cleanerDeletesSettingsOfUnboundWidgetsOnly() throws Exception {
        AppWidgetsSettings.setProgressBarText(context, 4, "unbound");
        AppWidgetsSettings.setProgressBarText(context, 7, "bound");

        // The cleaner is given ids 4 and 7 but must delete settings only for ids not bound to the
        // provider. Id 4 was never bound, and id 7 was bound in bindWidget7.
        AppWidgetsUpdaterService.IntentBuilder.newAppWidgetSettingsCleaner(context, new int[] { 4, 7 }).start();
        TestServices.runNextStartedService(AppWidgetsUpdaterService.class);

        assertNull(AppWidgetsSettings.getProgressBarText(context, 4));
        assertEquals("bound", AppWidgetsSettings.getProgressBarText(context, 7));
    }

    /**
     * Fails unless exactly one alarm is scheduled, which shows that rescheduling replaces the
     * alarm rather than adding another.
     */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        return shadowOf(alarmManager).peekNextScheduledAlarm();
    }

    @Test
    public void alarmUpdatesAllWidgetsAtTheIntervalUntilTheLastGoes() throws Exception {
        // With a 60000 ms interval, the first update schedules a repeating alarm that is first due
        // one interval from now.
        AppWidgetsSettings.setUpdateInterval(context, 60000);
        update();
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
        assertEquals(60000, alarm.getIntervalMs());

        // Calling the scheduler directly with 300000 ms replaces that alarm with one due
        // immediately and repeating every 5 minutes. Its intent is the update broadcast to this
        // provider carrying the bound ids, here just {7}.
        HudAppWidgetProvider.scheduleToUpdateAllAppWidgets(context, HudAppWidgetProvider.class, 300000);
        alarm = onlyAlarm();
        assertEquals(SystemClock.elapsedRealtime(), alarm.getTriggerAtMs());
        assertEquals(300000, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, intent.getAction());
        assertEquals(provider, intent.getComponent());
        assertArrayEquals(new int[] { 7 }, intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        // DISABLED is the broadcast sent when a provider's last widget is removed, and it must
        // cancel the alarm.
        deliver(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void deletedWidgetLosesItsSettings() throws Exception {
        AppWidgetsSettings.setProgressBarText(context, 7, "deleted");
        // Deleting the widget starts CPOExecutor, and the settings are gone only after that
        // service has run.
        deliver(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        TestServices.runNextStartedService(CPOExecutor.class);
        assertNull(AppWidgetsSettings.getProgressBarText(context, 7));
    }
}
