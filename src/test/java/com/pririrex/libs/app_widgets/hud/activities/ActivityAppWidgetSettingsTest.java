/*
 * Drives the widget configuration screen through Robolectric the way a launcher would, opening it
 * with an APPWIDGET_CONFIGURE intent for widget 7. Each test then works spinners, the switch, menu
 * items and buttons, and checks several results: what lands in AppWidgetsSettings, the activity's
 * result, the started updater service and the scheduled alarm. The select and click helpers idle
 * the main looper after each action, so that work the action queued runs before the next
 * assertion. Per-widget values are checked against widget 8 to show that they are keyed by id.
 * Update interval, text effect and text size are checked as global values read without an id.
 */
package com.pririrex.libs.app_widgets.hud.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;

import com.pririrex.libs.app_widgets.hud.R;
import com.pririrex.libs.app_widgets.hud.fragments.FragmentAppWidgetsExtraSettings;
import com.pririrex.libs.app_widgets.hud.receivers.HudAppWidgetProvider;
import com.pririrex.libs.app_widgets.hud.services.AppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.ProgressBarData;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.ProgressBarTheme;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.TextEffect;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.TextSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityAppWidgetSettingsTest {
    /**
     * Settings written by the screen through this application are the ones the assertions read
     * back.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** Opens the settings the way a launcher configures widget 7. */
    private ActivityController<ActivityAppWidgetSettings> configureWidget7() {
        // setup() runs create, start, postCreate, resume and visible, so the spinners are filled
        // and laid out before a test touches them.
        return Robolectric.buildActivity(ActivityAppWidgetSettings.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7))
                .setup();
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Idling runs whatever the selection queued on the main looper, such as the activity's
     * reaction to it, before the test reads any state.
     */
    private static void select(Activity activity, int spinnerId, int position) {
        spinner(activity, spinnerId).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins each adapter item's text with "|" and no leading separator. For example, three items
     * give "Hearts|Armor|XP", and an empty spinner gives "".
     */
    private static String items(Spinner spinner) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++)
            items.append(i == 0 ? "" : "|").append(spinner.getItemAtPosition(i));
        return items.toString();
    }

    @Test
    public void okStoresTheWidgetsSettingsAndRedrawsIt() {
        ActivityAppWidgetSettings activity = configureWidget7().get();
        assertEquals("Hearts|Armor|XP", items(spinner(activity, R.id.nw__hud_app_widget__spinner__bars)));
        assertEquals("Battery|RAM|Internal storage|SD card",
                items(spinner(activity, R.id.nw__hud_app_widget__spinner__progress_bar_data)));

        // Position 1 of the two lists is Armor and RAM. Choosing RAM as the data also fills the
        // text box with that label, as the next assertion shows.
        select(activity, R.id.nw__hud_app_widget__spinner__bars, 1);
        select(activity, R.id.nw__hud_app_widget__spinner__progress_bar_data, 1);
        assertEquals("RAM", ((EditText) activity.findViewById(R.id.nw__hud_app_widget__edit__text)).getText().toString());
        // The percentage switch starts on, and widget 8 below still reads true. One click
        // therefore turns it off for widget 7.
        click(activity, R.id.nw__hud_app_widget__switch__show_percentage);
        click(activity, R.id.nw__hud_app_widget__button__ok);

        // These values are stored under id 7 only, so widget 8 still reads back null data and a
        // visible percentage.
        assertEquals(ProgressBarTheme.ARMOR, AppWidgetsSettings.getProgressBarTheme(context, 7));
        assertEquals(ProgressBarData.RAM, AppWidgetsSettings.getProgressBarData(context, 7, null));
        assertFalse(AppWidgetsSettings.isProgressBarPercentageVisible(context, 7));
        assertEquals("RAM", AppWidgetsSettings.getProgressBarText(context, 7));
        assertNull(AppWidgetsSettings.getProgressBarData(context, 8, null));
        assertTrue(AppWidgetsSettings.isProgressBarPercentageVisible(context, 8));

        // OK finishes the screen with RESULT_OK and widget id 7 in the result intent, which the
        // launcher needs in order to keep the new widget. It also asks the updater service to
        // redraw widget 7 alone.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The updater service is only recorded, not run, so this checks its start intent rather
        // than its effect.
        Intent updater = shadowOf(context).getNextStartedService();
        assertEquals(AppWidgetsUpdaterService.class.getName(), updater.getComponent().getClassName());
        assertArrayEquals(new int[] { 7 }, updater.getIntArrayExtra(AppWidgetsUpdaterService.EXTRA_APP_WIDGET_IDS));
    }

    @Test
    public void extrasAreKeptOnTheBackStackAndStoredForAllWidgets() {
        ActivityAppWidgetSettings activity = configureWidget7().get();
        // Position 2 is XP. It is set before the extras page opens, to show later that returning
        // from that page keeps it.
        select(activity, R.id.nw__hud_app_widget__spinner__bars, 2);

        // The extras menu item swaps the content fragment, shows the Up arrow, and hides that same
        // item while the extras page is open.
        shadowOf(activity).clickMenuItem(R.id.nw__hud_app_widget__action__extra_settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nw__hud_app_widget__fragment__content)
                instanceof FragmentAppWidgetsExtraSettings);
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertFalse(((Toolbar) activity.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.nw__hud_app_widget__action__extra_settings).isVisible());
        // The positions chosen next are 4 ("5 minutes"), 1 ("Shadow") and 3 ("Large"). They map
        // below to 5 * 60 * 1000 = 300000 ms, TextEffect.SHADOW and TextSize.LARGE.
        assertEquals("10 seconds|20 seconds|30 seconds|1 minute|5 minutes|10 minutes|30 minutes|1 hour",
                items(spinner(activity, R.id.nw__hud_app_widget__spinner__update_intervals)));
        assertEquals("Black outline|Shadow", items(spinner(activity, R.id.nw__hud_app_widget__spinner__text_effects)));
        assertEquals("Small|Normal|Medium|Large", items(spinner(activity, R.id.nw__hud_app_widget__spinner__text_sizes)));
        select(activity, R.id.nw__hud_app_widget__spinner__update_intervals, 4);
        select(activity, R.id.nw__hud_app_widget__spinner__text_effects, 1);
        select(activity, R.id.nw__hud_app_widget__spinner__text_sizes, 3);

        // android.R.id.home is the Up arrow. It pops the extras page, the bars spinner still shows
        // position 2, and the arrow is gone again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, spinner(activity, R.id.nw__hud_app_widget__spinner__bars).getSelectedItemPosition());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0);
        click(activity, R.id.nw__hud_app_widget__button__ok);

        // OK saves the extras values as global settings. The new interval also reschedules the
        // repeating alarm at 300000 ms, aimed at HudAppWidgetProvider.
        assertEquals(ProgressBarTheme.XP, AppWidgetsSettings.getProgressBarTheme(context, 7));
        assertEquals(300000L, AppWidgetsSettings.getUpdateInterval(context));
        assertEquals(TextEffect.SHADOW, AppWidgetsSettings.getTextEffect(context));
        assertEquals(TextSize.LARGE, AppWidgetsSettings.getTextSize(context));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(300000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertEquals(HudAppWidgetProvider.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void reopenedScreensShowTheStoredSettingsAndKeepTypedText() {
        // Values stored before the screen opens must appear as selections: RAM is position 1,
        // 3600000 ms (1 hour) is position 7, SHADOW is position 1 and MEDIUM is position 2.
        AppWidgetsSettings.setProgressBarData(context, 7, ProgressBarData.RAM);
        AppWidgetsSettings.setProgressBarText(context, 7, "My phone");
        AppWidgetsSettings.setUpdateInterval(context, 3600000);
        AppWidgetsSettings.setTextEffect(context, TextEffect.SHADOW);
        AppWidgetsSettings.setTextSize(context, TextSize.MEDIUM);
        ActivityController<ActivityAppWidgetSettings> controller = configureWidget7();
        ActivityAppWidgetSettings activity = controller.get();
        EditText text = activity.findViewById(R.id.nw__hud_app_widget__edit__text);
        assertEquals("My phone", text.getText().toString());
        assertEquals(1, spinner(activity, R.id.nw__hud_app_widget__spinner__progress_bar_data).getSelectedItemPosition());

        shadowOf(activity).clickMenuItem(R.id.nw__hud_app_widget__action__extra_settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, spinner(activity, R.id.nw__hud_app_widget__spinner__update_intervals).getSelectedItemPosition());
        assertEquals(1, spinner(activity, R.id.nw__hud_app_widget__spinner__text_effects).getSelectedItemPosition());
        assertEquals(2, spinner(activity, R.id.nw__hud_app_widget__spinner__text_sizes).getSelectedItemPosition());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();

        // Rotation recreates the screen: the typed text stays.
        ((EditText) activity.findViewById(R.id.nw__hud_app_widget__edit__text)).setText("Phone");
        // recreate() saves state, destroys the activity and rebuilds it on the same controller, so
        // the new instance has to be fetched with get() again.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Phone", ((EditText) activity.findViewById(R.id.nw__hud_app_widget__edit__text)).getText().toString());
        // The typed "Phone" replaces the stored "My phone", while the untouched global values keep
        // what was stored before the screen opened.
        click(activity, R.id.nw__hud_app_widget__button__ok);

        assertEquals("Phone", AppWidgetsSettings.getProgressBarText(context, 7));
        assertEquals(3600000L, AppWidgetsSettings.getUpdateInterval(context));
        assertEquals(TextEffect.SHADOW, AppWidgetsSettings.getTextEffect(context));
        assertEquals(TextSize.MEDIUM, AppWidgetsSettings.getTextSize(context));
    }

    @Test
    public void cancelStoresNothing() {
        ActivityAppWidgetSettings activity = configureWidget7().get();
        select(activity, R.id.nw__hud_app_widget__spinner__bars, 1);
        // Cancel, pressed after a change to the bars spinner, must leave the theme at its default
        // HEARTS and the data unset. It must finish with RESULT_CANCELED and start no updater.
        click(activity, R.id.nw__hud_app_widget__button__cancel);

        assertNull(AppWidgetsSettings.getProgressBarData(context, 7, null));
        assertEquals(ProgressBarTheme.HEARTS, AppWidgetsSettings.getProgressBarTheme(context, 7));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void noWidgetIdClosesTheScreen() {
        // With no EXTRA_APPWIDGET_ID only create() runs, and the activity must finish itself right
        // away with RESULT_CANCELED.
        Activity activity = Robolectric.buildActivity(ActivityAppWidgetSettings.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
