/*
 * Runs the app under Robolectric in three stages and prints one line for each, with no assertions.
 * First it creates the live wallpaper service, takes its engine through a surface's lifecycle and
 * runs the main looper for five simulated seconds. Next it installs and binds a HUD widget under
 * id 7, sends a battery state and an update for that id, and reads back the widget's views. Last
 * it clicks the widget and builds the settings activity from the intent that the click started.
 * Each stage relies on the state the one before left.
 */
package com.pririrex.themecraft_live_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pririrex.libs.app_widgets.hud.R;
import com.pririrex.libs.app_widgets.hud.TestServices;
import com.pririrex.libs.app_widgets.hud.activities.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.hud.receivers.HudAppWidgetProvider;
import com.pririrex.libs.app_widgets.hud.services.AppWidgetsUpdaterService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the app with Robolectric as its Android host and prints what it shows: `mvn test -Dtest=Start`. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        LiveWallpaperService wallpaper = Robolectric.buildService(LiveWallpaperService.class).create().get();
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        // The engine gets the calls in the order the system makes them: create, surface created,
        // sized to 1080x1920, then visible.
        engine.onCreate(null);
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        // Runs the main looper's tasks that fall due within five simulated seconds, so work posted
        // by the engine has run before the sun or moon position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A dayState of 1 prints day and sun; any other value prints night and moon.
        System.out.printf("Wallpaper: %s, %s at (%.0f, %.1f), %d sprites in the scene%n",
                wallpaper.dayState == 1 ? "day" : "night", wallpaper.dayState == 1 ? "sun" : "moon",
                wallpaper.sunSprite.getX(), wallpaper.sunSprite.getY(), wallpaper.getEngine().getScene().getChildCount());

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, HudAppWidgetProvider.class);
        info.initialLayout = R.layout.nw__hud_app_widget;
        // Registering the provider and allowing binds lets bindAppWidgetIdIfAllowed attach id 7 to
        // it; without them there is no widget view to read back.
        shadowOf(appWidgetManager).addInstalledProvider(info);
        shadowOf(appWidgetManager).setAllowedToBindAppWidgets(true);
        appWidgetManager.bindAppWidgetIdIfAllowed(7, info.provider);
        // A sticky broadcast stays available to receivers registered afterwards; level 50 of scale
        // 100 is a half-charged battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));
        // Delivers both broadcasts before the updater service is run, and that service's work
        // fills in the widget's views.
        shadowOf(Looper.getMainLooper()).idle();
        TestServices.runNextStartedService(AppWidgetsUpdaterService.class);
        // The view Robolectric inflated from the RemoteViews last applied to id 7.
        View widget = shadowOf(appWidgetManager).getViewFor(7);
        System.out.printf("HUD widget 7: content %s, progress bar %s, bar %s, percentage %s, text %s%n",
                widget.findViewById(R.id.nw__hud_app_widget__content).getVisibility() == View.VISIBLE ? "shown" : "hidden",
                widget.findViewById(R.id.nw__hud_app_widget__progress_bar).getVisibility() == View.VISIBLE ? "shown" : "gone",
                describe(widget, R.id.nw__hud_app_widget__image__bar),
                describe(widget, R.id.nw__hud_app_widget__image__percentage),
                describe(widget, R.id.nw__hud_app_widget__image__text));

        widget.findViewById(R.id.nw__hud_app_widget__root).performClick();
        // The click's started intent carries the widget id that getAppWidgetId prints; setup takes
        // the activity through create, start and resume.
        ActivityAppWidgetSettings settings = Robolectric.buildActivity(ActivityAppWidgetSettings.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Spinner bars = settings.findViewById(R.id.nw__hud_app_widget__spinner__bars);
        Spinner data = settings.findViewById(R.id.nw__hud_app_widget__spinner__progress_bar_data);
        System.out.printf("Settings of widget %d: themes %s, data %s%n", settings.getAppWidgetId(), items(bars), items(data));
    }

    /**
     * Gives "none" when the ImageView has no drawable, or else its intrinsic size, such as "120x40
     * image".
     */
    private static String describe(View widget, int imageId) {
        ImageView image = widget.findViewById(imageId);
        return image.getDrawable() == null ? "none"
                : image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight() + " image";
    }

    /**
     * Joins the spinner's items with commas inside brackets, so two items give "[A, B]" and an
     * empty spinner gives "[]".
     */
    private static String items(Spinner spinner) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++)
            items.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
        return "[" + items + "]";
    }
}
