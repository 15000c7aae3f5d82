/*
 * Keeps home-screen widgets drawn as images and deletes the stored settings of widget ids that no
 * longer exist. onStartCommand hands one of two Runnables to executeCommand, chosen by the intent
 * action. AppWidgetsSettingsCleaner batches deletions for unbound ids. AppWidgetsUpdater reads
 * each widget's settings and measures battery, storage or RAM use as a percentage. It then draws
 * bar and text bitmaps into RemoteViews, pushes them through AppWidgetManager, and recycles the
 * bitmaps it collected. IntentBuilder builds the intents, storing the id array under
 * EXTRA_APP_WIDGET_IDS, which both Runnables read and iterate.
 */
package com.pririrex.libs.app_widgets.hud.services;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.hud.R;
import com.pririrex.libs.app_widgets.hud.activities.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings;
import com.pririrex.libs.app_widgets.hud.utils.LibSettings;
import com.pririrex.libs.commons.utils.Files;

import bratania.android.res.Ru;
import bratania.android.wake_lock_service.WakeLockService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Service for updating the widgets.
 */
public class AppWidgetsUpdaterService extends WakeLockService {

    /**
     * The action and extra names below are prefixed with the fully qualified class name, which
     * keeps them distinct from strings used by other components.
     */
    private static final String CLASSNAME = AppWidgetsUpdaterService.class.getName();

    /**
     * Use {@link IntentBuilder} to construct the intent for this action.
     */
    public static final String ACTION_CHECK_TO_CLEAN_APP_WIDGET_SETTINGS =
            CLASSNAME + ".CHECK_TO_CLEAN_APP_WIDGET_SETTINGS";

    /**
     * Handled by AppWidgetsUpdater; IntentBuilder.newAppWidgetsUpdater sets this action together
     * with the ids to redraw.
     */
    public static final String ACTION_UPDATE_APP_WIDGETS = CLASSNAME + ".UPDATE_APP_WIDGETS";

    /**
     * Holds an int[] of widget ids. Both Runnables loop over it without a null check, so an intent
     * with either action must carry it.
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    /**
     * Shared by every instance of the service and filled on first use by getTypefaceMinecraftia.
     */
    private static Typeface mTypefaceMinecraftia;

    /**
     * Loads the font from the asset path on the first call and returns the same Typeface on later
     * calls. getPaint relies on it for all text bitmaps.
     */
    public static Typeface getTypefaceMinecraftia(@NonNull Context context) {
        if (mTypefaceMinecraftia == null)
            mTypefaceMinecraftia = Typeface.createFromAsset(context.getAssets(), LibSettings.ASSET_PATH_FONT_MINECRAFTIA_REGULAR);
        return mTypefaceMinecraftia;
    }

    @Override
    protected boolean shouldUseWakeLock() {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no action to dispatch, so the base class decides what to do with it.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        // Only these two actions are handled here; any other action falls through to the base
        // class. Handled actions return START_NOT_STICKY, so the system does not recreate the
        // service with a null intent after killing it.
        if (ACTION_CHECK_TO_CLEAN_APP_WIDGET_SETTINGS.equals(intent.getAction()))
            executeCommand(new AppWidgetsSettingsCleaner(intent));
        else if (ACTION_UPDATE_APP_WIDGETS.equals(intent.getAction()))
            executeCommand(new AppWidgetsUpdater(intent));
        else
            return super.onStartCommand(intent, flags, startId);

        return START_NOT_STICKY;
    }

    /**
     * Collects one delete operation for each listed id that AppWidgetManager no longer knows. It
     * then applies all of them in a single batch, so settings of live widgets stay untouched.
     */
    private class AppWidgetsSettingsCleaner implements Runnable {

        private final Intent mIntent;

        public AppWidgetsSettingsCleaner(Intent intent) {
            mIntent = intent;
        }

        @Override
        public void run() {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
            final int[] appWidgetIds = mIntent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
            ArrayList<ContentProviderOperation> operations = null;
            ContentProviderOperation operation;
            for (int appWidgetId : appWidgetIds) {
                // An interrupt stops the scan early, but the operations collected so far are still
                // applied below.
                if (Thread.currentThread().isInterrupted())
                    break;

                // getAppWidgetInfo returns null for an id that is not bound to a provider, which
                // marks its stored settings as stale.
                if (appWidgetManager.getAppWidgetInfo(appWidgetId) == null) {
                    operation = AppWidgetsSettings.getCpoToDeleteAppWidgetSettings(getContext(), appWidgetId);
                    // The list is created lazily, so a run with no stale ids creates nothing and
                    // skips applyBatch entirely.
                    if (operations == null)
                        operations = new ArrayList<>();
                    operations.add(operation);
                }
            }

            if (operations != null) {
                try {
                    // applyBatch sends the whole list to one authority, taken from the first
                    // operation's URI. This requires every delete operation from
                    // getCpoToDeleteAppWidgetSettings to target the same provider; for example,
                    // three stale ids give three deletes in one call.
                    getContentResolver().applyBatch(operations.get(0).getUri().getAuthority(), operations);
                } catch (RemoteException e) {
                    // Failures are only printed; the stale settings remain and no retry is
                    // scheduled.
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Redraws every listed widget that is still bound. For each one it builds RemoteViews from the
     * provider's layout, fills them through updateAppWidget, and pushes them. It then recycles the
     * bitmaps drawn for that widget before moving to the next id.
     */
    private class AppWidgetsUpdater implements Runnable {

        @NonNull
        private final Intent mIntent;

        /**
         * Set at the start of run and used for both the info lookup and the final push.
         */
        private AppWidgetManager mAppWidgetManager;
        /**
         * Created on demand by getPaint and reused by every drawText call of this updater; each
         * call resets the size, alignment, style and color it draws with.
         */
        private Paint mPaint;

        public AppWidgetsUpdater(Intent intent) {
            mIntent = intent;
        }

        @Override
        public void run() {
            mAppWidgetManager = AppWidgetManager.getInstance(getContext());
            final int[] appWidgetIds = mIntent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
            for (int appWidgetId : appWidgetIds) {
                // Ids without provider info are skipped silently; the cleaner action is what
                // removes their settings.
                AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
                if (appWidgetInfo != null) {
                    // The view ids used below must exist in the layout the provider declares as
                    // initialLayout.
                    final int appWidgetLayout = appWidgetInfo.initialLayout;

                    RemoteViews remoteViews = new RemoteViews(getPackageName(), appWidgetLayout);
                    // Fills the three image views and adds each drawn bitmap to mBitmaps for
                    // recycling after the push.
                    updateAppWidget(appWidgetId, remoteViews);

                    // RemoteViews.setViewPadding exists only from API 16. The stored padding is in
                    // dp and is converted to pixels; for example, 8 dp at density 2.0 becomes 16
                    // px on each side.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int horizontalPadding = AppWidgetsSettings.getHorizontalPadding(getContext(), appWidgetId);
                        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                horizontalPadding, getResources().getDisplayMetrics());
                        remoteViews.setViewPadding(R.id.nw__hud_app_widget__content,
                                horizontalPadding, 0, horizontalPadding, 0);
                    }

                    /* Register an onClickListener */
                    final PendingIntent piOnClick = ActivityAppWidgetSettings.IntentBuilder
                            .newAppWidgetUpdater(getContext(), appWidgetId)
                            .buildPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Tapping anywhere on the widget root opens the settings activity built for
                    // this widget id.
                    remoteViews.setOnClickPendingIntent(R.id.nw__hud_app_widget__root, piOnClick);
                    // Switches the widget to its loaded state: content shown, progress indicator
                    // removed.
                    remoteViews.setViewVisibility(R.id.nw__hud_app_widget__content, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.nw__hud_app_widget__progress_bar, View.GONE);

                    mAppWidgetManager.updateAppWidget(appWidgetId, remoteViews);

                    // The list is detached before recycling, so the next widget starts with an
                    // empty cache. Bitmaps are recycled only after updateAppWidget has been called
                    // with them.
                    List<Bitmap> bitmaps = mBitmaps;
                    mBitmaps = null;
                    if (bitmaps != null) {
                        for (Bitmap b : bitmaps)
                            b.recycle();
                        System.gc();
                    }
                }
            }
        }

        /**
         * Resolves the theme and the data source, then draws the bar, the percentage and the
         * caption into the three image views. When no data source is stored, the theme chooses
         * one: XP shows internal storage, ARMOR shows RAM, HEARTS shows battery.
         */
        private void updateAppWidget(int appWidgetId, @NonNull RemoteViews remoteViews) {
            final AppWidgetsSettings.ProgressBarTheme progressBarTheme = AppWidgetsSettings.getProgressBarTheme(getContext(), appWidgetId);
            AppWidgetsSettings.ProgressBarData progressBarData = AppWidgetsSettings.getProgressBarData(getContext(), appWidgetId, null);
            if (progressBarData == null) {
                switch (progressBarTheme) {
                    case XP:
                        progressBarData = AppWidgetsSettings.ProgressBarData.STORAGE_INTERNAL;
                        break;
                    case ARMOR:
                        progressBarData = AppWidgetsSettings.ProgressBarData.RAM;
                        break;
                    case HEARTS:
                        progressBarData = AppWidgetsSettings.ProgressBarData.BATTERY;
                        break;
                }
            }
            // Covers any theme without a case in the switch above, so getPercentage always
            // receives a data source.
            if (progressBarData == null)
                progressBarData = AppWidgetsSettings.ProgressBarData.BATTERY;
            // A value from 0 to 100 that drives both the bar width and the percentage label.
            final float percentage = getPercentage(progressBarData);
            final AppWidgetsSettings.TextEffect textEffect = AppWidgetsSettings.getTextEffect(getContext());
            final Bitmap bmpBar, bmpPercentage, bmpText;

            /* Draw bmpBar. */
            bmpBar = drawBar(progressBarTheme, percentage);
            // Each drawn bitmap is cached so run can recycle it after the widget is updated.
            if (bmpBar != null)
                addBitmapToCache(bmpBar);

            /* Draw bmpPercentage. */
            if (AppWidgetsSettings.isProgressBarPercentageVisible(getContext(), appWidgetId)) {
                // The cast truncates rather than rounds, so 57.9 is shown as "57%".
                bmpPercentage = drawText(Integer.toString((int) percentage) + "%", textEffect, progressBarTheme);
                if (bmpPercentage != null)
                    addBitmapToCache(bmpPercentage);
            } else
                bmpPercentage = null;

            /* Draw bmpText. */
            final String progressBarText;
            final boolean progressBarTextVisible = AppWidgetsSettings.isProgressBarTextVisible(getContext(), appWidgetId);
            if (progressBarTextVisible) {
                progressBarText = AppWidgetsSettings.getProgressBarText(getContext(), appWidgetId);
                // An empty custom text falls back to the title resource of the data source, so a
                // battery widget without custom text shows that source's title.
                final String text = TextUtils.isEmpty(progressBarText) && progressBarData != null
                        ? getString(progressBarData.resTitle) : progressBarText;
                bmpText = drawText(text, textEffect, progressBarTheme);
                if (bmpText != null)
                    addBitmapToCache(bmpText);
            } else
                bmpText = null;

            // A hidden part passes a null bitmap, which clears whatever image that view showed
            // from a previous update.
            remoteViews.setImageViewBitmap(R.id.nw__hud_app_widget__image__bar, bmpBar);
            remoteViews.setImageViewBitmap(R.id.nw__hud_app_widget__image__percentage, bmpPercentage);
            remoteViews.setImageViewBitmap(R.id.nw__hud_app_widget__image__text, bmpText);

            // The selectableItemBackground theme attribute is resolved to a resource id and set as
            // the root background to give touch feedback; the call is guarded to API 11 and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                remoteViews.setInt(R.id.nw__hud_app_widget__root,
                        "setBackgroundResource",
                        Ru.resolveResourceId(getContext(), android.R.attr.selectableItemBackground));
        }//updateAppWidget()

        @NonNull
        private Paint getPaint() {
            // A TextPaint with anti-aliasing and a bold variant of the shared Minecraftia
            // typeface, built once per updater.
            if (mPaint == null) {
                mPaint = new TextPaint();
                mPaint.setAntiAlias(true);
                mPaint.setTypeface(Typeface.create(getTypefaceMinecraftia(getContext()),
                        Typeface.BOLD));
            }
            return mPaint;
        }

        /**
         * @param progressBarData see {@link AppWidgetsSettings.ProgressBarData}.
         * @return a value from 0 to 100 (0 .. 100).
         */
        private float getPercentage(@NonNull AppWidgetsSettings.ProgressBarData progressBarData) {
            // Battery uses the sticky ACTION_BATTERY_CHANGED broadcast: registerReceiver with a
            // null receiver returns the last broadcast intent without registering anything. Level
            // 45 on a scale of 50 gives 45 * 100 / 50 = 90.
            float percentage;
            switch (progressBarData) {
                case BATTERY: {
                    final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    final Intent batteryStatus = registerReceiver(null, intentFilter);
                    final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    percentage = (level * 100f) / scale;
                }
                break;
                case STORAGE_INTERNAL: {
                    // The first entry of getExternalFilesDirs is the primary shared storage, which
                    // this code treats as internal. No entries at all gives 0.
                    final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(getContext(), null);
                    if (externalFilesDirs == null || externalFilesDirs.length == 0)
                        percentage = 0;
                    else
                        percentage = getUsedSpaceInPercentage(externalFilesDirs[0]);
                }
                break;
                case STORAGE_SD_CARD: {
                    // Secondary volumes such as an SD card appear from index 1, so with one entry
                    // or fewer there is no card and the result is 0.
                    final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(getContext(), null);
                    if (externalFilesDirs == null || externalFilesDirs.length <= 1)
                        percentage = 0;
                    else
                        percentage = getUsedSpaceInPercentage(externalFilesDirs[1]);
                }
                break;
                case RAM: {
                    final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.getMemoryInfo(memoryInfo);
                    long totalRam = 0;
                    // totalMem exists only from API 16; older devices read the MemTotal line of
                    // /proc/meminfo instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        totalRam = memoryInfo.totalMem;
                    else {
                        try {
                            final BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(new BufferedInputStream(new FileInputStream("/proc/meminfo"))));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                line = line.trim();
                                // Matches, case-insensitively, a line such as "MemTotal: 2048000
                                // kB". Stripping non-digits leaves "2048000", and multiplying by
                                // 1024L as a long gives 2097152000 bytes.
                                if (line.matches("(?si)MemTotal[\\s]*:[\\s]*[0-9]+[\\s]*kb")) {
                                    line = line.replaceAll("[^0-9]+", "").trim();
                                    totalRam = Integer.parseInt(line) * 1024L;/* KB to byte. */
                                    break;
                                }
                            }
                            reader.close();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    // Used RAM is total minus available; with 4 GB total and 1 GB available the
                    // result is 3 * 100 / 4 = 75.
                    if (totalRam > 0)
                        percentage = ((totalRam - memoryInfo.availMem) * 100f) / totalRam;
                    else
                        percentage = 0;
                }
                break;
                // Any other data source has no measurement here and reports 0.
                default:
                    percentage = 0;
                    break;
            }//switch

            return percentage;
        }

        /** @return the used space in a number from 0 to 100 (0 .. 100). */
        private float getUsedSpaceInPercentage(@Nullable File rootDir) {
            // A missing or unreadable directory, or a zero total, gives 0. Otherwise used = total
            // − free; 32 GB total with 8 GB free gives 75.
            float percentage = 0;
            if (rootDir != null && rootDir.exists() && rootDir.canRead()) {
                long usableSpace = Files.getFreeSpace(rootDir);
                long totalSpace = Files.getTotalSpace(rootDir);
                if (totalSpace > 0)
                    percentage = ((totalSpace - usableSpace) * 100f) / totalSpace;
            }
            return percentage;
        }

        /** @return a bitmap that was drawn by percentage. */
        @NonNull
        private Bitmap drawBar(@NonNull AppWidgetsSettings.ProgressBarTheme progressBarTheme,
                               float percentage) {
            // The empty bar must be mutable so the filled part can be painted onto it. From API 11
            // the decoder is asked for a mutable bitmap directly; earlier versions decode normally
            // and copy below.
            final BitmapFactory.Options options;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                options = new BitmapFactory.Options();
                options.inMutable = true;
            } else
                options = null;

            Bitmap result = BitmapFactory.decodeResource(getResources(), progressBarTheme.resEmptyBar, options);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // copy can return null. In that case the bitmap is redrawn onto a new ARGB_8888
                // bitmap of the same size, and the immutable original is then recycled.
                Bitmap mutableBitmap = result.copy(result.getConfig(), true);
                if (mutableBitmap == null) {
                    mutableBitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(mutableBitmap);
                    canvas.drawBitmap(result, 0, 0, null);
                }
                result.recycle();
                System.gc();
                result = mutableBitmap;
            }

            Bitmap bmpFull = BitmapFactory.decodeResource(getResources(), progressBarTheme.resFullBar);
            // The filled width scales with the empty bar's width and is kept at least 1 px,
            // because createBitmap rejects a zero width. A 200 px bar at 37.5 percent gives 75 px,
            // and 0 percent still gives a 1 px sliver.
            int wfull = (int) Math.max(1, (result.getWidth() * percentage) / 100f);
            // Cropping happens only when the filled part is narrower than the full-bar image;
            // otherwise the whole image is drawn.
            if (wfull < bmpFull.getWidth()) {
                Bitmap bmp = Bitmap.createBitmap(bmpFull,
                        0, 0,
                        wfull, bmpFull.getHeight());
                // createBitmap can return its source when the region covers it all, so the source
                // is recycled only when a separate bitmap came back.
                if (bmp != bmpFull) {
                    bmpFull.recycle();
                    System.gc();
                }
                bmpFull = bmp;
            }
            final Canvas canvas = new Canvas(result);
            // The filled part is drawn at the origin over the empty bar, so both drawables are
            // expected to share their left edge and height.
            canvas.drawBitmap(bmpFull, 0, 0, null);
            bmpFull.recycle();
            System.gc();

            return result;
        }//drawBar()

        /** @return {@code null} if {@code text} is empty. */
        @Nullable
        private Bitmap drawText(@Nullable String text,
                                @NonNull AppWidgetsSettings.TextEffect textEffect,
                                @NonNull AppWidgetsSettings.ProgressBarTheme progressBarTheme) {
            // Empty text yields no bitmap, which leaves that image view cleared.
            if (TextUtils.isEmpty(text))
                return null;

            final Bitmap result;

            // Both sizes scale by the chosen ratio; with a scaled density of 2 and a ratio of 1.5,
            // 18 sp becomes 18 * 2 * 1.5 = 54 px.
            AppWidgetsSettings.TextSize textSize = AppWidgetsSettings.getTextSize(getContext());
            /* We set default text size = 18sp. */
            final float textSize1 =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, AppWidgetsSettings.ProgressBarTheme.TEXT_SIZE_SP, getResources().getDisplayMetrics())
                            * textSize.ratio;
            /* We set default width = 1.5sp. */
            final float textStrokeSize =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, AppWidgetsSettings.ProgressBarTheme.TEXT_STROKE_SIZE_SP, getResources().getDisplayMetrics())
                            * textSize.ratio;

            Paint paint = getPaint();
            // Metrics are taken at text size plus stroke, and two stroke widths are added, so the
            // outline fits inside the bitmap height.
            paint.setTextSize(textSize1 + textStrokeSize);
            final Paint.FontMetrics metrics = paint.getFontMetrics();
            final float height = (float) Math.ceil(metrics.bottom - metrics.top + metrics.leading + 2 * textStrokeSize);

            // The bitmap is 25 percent taller than the measured height. Its width comes from
            // measureText at the enlarged size, which leaves room for the outline at the normal
            // size.
            final float padding = 0.25f;

            result = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                    (int) (height * (1 + padding)),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(result);

            switch (textEffect) {
                // The text is drawn twice at the same origin: first filled and stroked at double
                // width in the stroke color, then filled in the theme color. This leaves an
                // outline of about one stroke width around the glyphs.
                case BLACK_OUTLINE:
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(textStrokeSize * 2);

                    paint.setTextSize(textSize1);
                    paint.setColor(AppWidgetsSettings.ProgressBarTheme.TEXT_STROKE_COLOR);
                    canvas.drawText(text, textStrokeSize / 2, height * (1 + padding) - textStrokeSize / 2, paint);

                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(textSize1);
                    paint.setColor(progressBarTheme.textColor);
                    canvas.drawText(text, textStrokeSize / 2, height * (1 + padding) - textStrokeSize / 2, paint);
                    break;
                // A single fill in the theme color, with a shadow offset by one stroke width right
                // and down. The baseline is raised by a full stroke so the shadow stays inside the
                // bitmap; any other effect returns a blank bitmap.
                case SHADOW:
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(textSize1);
                    paint.setColor(progressBarTheme.textColor);
                    paint.setShadowLayer(textStrokeSize, textStrokeSize, textStrokeSize,
                            AppWidgetsSettings.ProgressBarTheme.TEXT_STROKE_COLOR);
                    canvas.drawText(text, 0, height * (1 + padding) - textStrokeSize, paint);
                    break;
            }

            return result;
        }//drawText()

        /**
         * Bitmaps drawn for the widget currently being updated; run takes and clears this list
         * after each push.
         */
        private List<Bitmap> mBitmaps;

        /**
         * Creates the list on first use so a widget that draws nothing leaves mBitmaps null.
         */
        private void addBitmapToCache(@NonNull Bitmap bitmap) {
            if (mBitmaps == null) {
                mBitmaps = new ArrayList<>();
            }
            mBitmaps.add(bitmap);
        }
    }//AppWidgetsUpdater

    /**
     * Builds start intents for this service. The two factories pair each action with the id array
     * that the matching Runnable requires.
     */
    public static final class IntentBuilder extends WakeLockService.IntentBuilder {

        @NonNull
        public static IntentBuilder newAppWidgetSettingsCleaner(@NonNull Context context,
                                                                @NonNull int[] appWidgetIds) {
            return new IntentBuilder(context, ACTION_CHECK_TO_CLEAN_APP_WIDGET_SETTINGS)
                    .setAppWidgetIds(appWidgetIds);
        }

        @NonNull
        public static IntentBuilder newAppWidgetsUpdater(@NonNull Context context,
                                                         @NonNull int[] appWidgetIds) {
            return new IntentBuilder(context, ACTION_UPDATE_APP_WIDGETS)
                    .setAppWidgetIds(appWidgetIds);
        }

        public IntentBuilder(@NonNull Context context,
                             @Nullable String action) {
            // Targets this service class with the given action; the ids still have to be added
            // through setAppWidgetIds.
            super(context, AppWidgetsUpdaterService.class, action, null);
        }

        @NonNull
        public <T extends IntentBuilder> T setAppWidgetIds(@NonNull int[] appWidgetIds) {
            getIntent().putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds);
            return (T) this;
        }

    }//IntentBuilder

}
