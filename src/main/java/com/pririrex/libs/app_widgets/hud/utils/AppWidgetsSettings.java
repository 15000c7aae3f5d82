/*
 * Stores the HUD app widget options through a settings provider, with one value per string key.
 * Keys for a single widget take the form app_widget.<id>.<setting>. The update interval, text
 * effect and text size use app_widget.<setting> and apply to every widget. Enum choices are saved
 * as their ordinal and read back with a range check that falls back to a fixed constant, so
 * reordering or removing enum constants changes what saved values mean. Deletion builds one
 * LIKE-based delete per widget ID and sends them all in a single batch.
 */
package com.pririrex.libs.app_widgets.hud.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.pririrex.libs.app_widgets.hud.R;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.services.CPOExecutor;
import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider;
import bratania.android.simpleprovider.utils.CPOBuilder;
import bratania.android.simpleprovider.utils.Strings;

/**
 * App widgets settings.
 */
public class AppWidgetsSettings extends SimpleSettingsProvider {

  /**
   * Settings owner passed to every SimpleSettings call and to the content URI lookup, so all
   * reads, writes and deletes here address the provider named by this class.
   */
  private static Class<? extends SimpleSettingsProvider> CLASS = AppWidgetsSettings.class;
  private static final String KEY_PREFIX_APP_WIDGET = "app_widget";
  private static final String KEY_UPDATE_INTERVAL = "update_interval";
  private static final String KEY_DATA = "data";
  private static final String KEY_PROGRESS_BAR = "progress_bar";
  private static final String KEY_PERCENTAGE = "percentage";
  private static final String KEY_VISIBLE = "visible";
  private static final String KEY_TEXT = "text";
  private static final String KEY_TEXT_EFFECT = "text_effect";
  private static final String KEY_TEXT_SIZE = "text_size";
  private static final String KEY_HORIZONTAL_PADDING = "horizontal_padding";
  private static final String KEY_PROGRESS_BAR_THEME = "progress_bar_theme";
  /**
   * Joins every key part, and the delete pattern relies on it too, so keys written with any other
   * separator would not match that pattern.
   */
  private static final char KEY_SEPARATOR = '.';

  public static final int PROGRESS_BAR_AUTO_ICONS = 0;
  public static final int MIN_PROGRESS_BAR_ICONS = 5;
  public static final int MAX_PROGRESS_BAR_ICONS = 50;
  public static final int PROGRESS_BAR_DEFAULT_ICONS = 10;

  /**
   * Names the provider's database file; a different string would point the provider at another
   * file, and settings saved under the old name would no longer be read.
   */
  @Override
  protected String getDatabaseFileName() {
    return "hud-app-widget.app-widgets-settings.09848c15-6506-4e68-a2e7-3b58372ca9de";
  }

  ////////////////
  // Progress bar
  ////////////////

  /**
   * Set user value for progress bar theme. This value must not be changed when application is updated.
   *
   * @param context
   *          context.
   * @param appWidgetId
   *          appWidgetId.
   * @param progressBarTheme
   *          theme.
   */
  public static void setProgressBarTheme(@NonNull final Context context, final int appWidgetId,
      @NonNull final ProgressBarTheme progressBarTheme) {
    SimpleSettings.setValue(
        context,
        CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR_THEME),
        progressBarTheme.ordinal());
  }

  /**
   * Get progress bar theme.
   *
   * @param context
   *          context.
   * @param appWidgetId
   *          appWidgetId.
   * @return the progress bar theme.
   */
  @NonNull
  public static ProgressBarTheme getProgressBarTheme(@NonNull final Context context, final int appWidgetId) {
    // A missing key gives the HEARTS ordinal as the default read value.
    int val = SimpleSettings.getInt(
        context,
        CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR_THEME),
        ProgressBarTheme.HEARTS.ordinal());
    // A stored ordinal outside the enum range, such as 5 with three themes or a negative value, is
    // mapped to HEARTS here, because indexing values() with it would throw
    // ArrayIndexOutOfBoundsException.
    if (val < 0 || val >= ProgressBarTheme.values().length) {
      val = ProgressBarTheme.HEARTS.ordinal();
    }
    return ProgressBarTheme.values()[val];
  }

  /**
   * Key is app_widget.<id>.progress_bar.percentage.visible; isProgressBarPercentageVisible returns
   * true while it is unset.
   */
  public static void setProgressBarPercentageVisible(@NonNull final Context context, final int appWidgetId,
      final boolean visible) {
    SimpleSettings.setValue(
        context,
        CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR, KEY_PERCENTAGE,
            KEY_VISIBLE), visible);
  }

  public static boolean isProgressBarPercentageVisible(@NonNull final Context context, final int appWidgetId) {
    return SimpleSettings.getBoolean(
        context,
        CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR, KEY_PERCENTAGE,
            KEY_VISIBLE), true);
  }

  /**
   * Stored per widget under app_widget.<id>.progress_bar.text, separately from its visibility
   * flag, so hiding the label keeps its content.
   */
  public static void setProgressBarText(@NonNull Context context, final int appWidgetId,
      @Nullable final CharSequence text) {
    SimpleSettings.setValue(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR, KEY_TEXT), text);
  }

  @Nullable
  public static String getProgressBarText(@NonNull final Context context, final int appWidgetId) {
    return SimpleSettings.getValue(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR, KEY_TEXT));
  }

  /**
   * Key is app_widget.<id>.progress_bar.text.visible; isProgressBarTextVisible defaults to true
   * when nothing is stored.
   */
  public static void setProgressBarTextVisible(@NonNull final Context context, final int appWidgetId,
      final boolean visible) {
    SimpleSettings.setValue(
        context,
        CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR, KEY_TEXT, KEY_VISIBLE),
        visible);
  }

  public static boolean isProgressBarTextVisible(@NonNull final Context context, final int appWidgetId) {
    return SimpleSettings.getBoolean(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR, KEY_TEXT, KEY_VISIBLE),
        true);
  }

  public static void setProgressBarData(@NonNull final Context context, final int appWidgetId,
      @NonNull final ProgressBarData progressBarData) {
    SimpleSettings.setValue(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR, KEY_DATA),
        progressBarData.ordinal());
  }

  @Nullable
  public static ProgressBarData getProgressBarData(@NonNull final Context context, final int appWidgetId,
      @Nullable final ProgressBarData defaultValue) {
    // Uses -1 as the "not stored" default because no ordinal is negative, so a missing value falls
    // through to the caller's defaultValue.
    int val =
        SimpleSettings.getInt(context, CLASS,
            Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_PROGRESS_BAR, KEY_DATA), -1);
    // With four constants, a stored 2 gives STORAGE_INTERNAL, while 4 or -1 fails the check and
    // returns defaultValue, which may be null.
    return (val >= 0 && val < ProgressBarData.values().length) ? ProgressBarData.values()[val] : defaultValue;
  }

  /////////////////
  // App widget //
  ////////////////

  /**
   * Set user value for horizontal padding. This value must not be changed when application is updated.
   *
   * @param context
   *          context.
   * @param appWidgetId
   *          appWidgetId.
   * @param userValue
   *          user value.
   */
  public static void setHorizontalPadding(@NonNull final Context context, final int appWidgetId, final int userValue) {
    // No range check: any int, including a negative one, is stored as given, and
    // getHorizontalPadding returns it unchanged.
    SimpleSettings.setValue(
        context,
        CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_HORIZONTAL_PADDING),
        userValue);
  }

  /**
   * Get horizontal padding.
   *
   * @param context
   *          context.
   * @param appWidgetId
   *          appWidgetId.
   * @return the horizontal padding, default to 0.
   */
  public static int getHorizontalPadding(@NonNull final Context context, final int appWidgetId) {
    return SimpleSettings.getInt(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, KEY_HORIZONTAL_PADDING), 0);

  }

  /**
   * Shared by all widgets: the key has no widget ID, so it is app_widget.update_interval, and
   * per-widget deletes never remove it.
   */
  public static void setUpdateInterval(@NonNull final Context context, final long millis) {
    SimpleSettings.setValue(context, CLASS, Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, KEY_UPDATE_INTERVAL),
        millis);
  }

  public static long getUpdateInterval(@NonNull final Context context) {
    // The 30000 ms default is a 30-second interval when no value was saved.
    return SimpleSettings.getLong(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, KEY_UPDATE_INTERVAL), 30000);
  }

  /**
   * Set user value for text effect. This value must not be changed when application is updated.
   *
   * @param context
   *          context.
   * @param textEffect
   *          the value.
   */
  public static void setTextEffect(@NonNull final Context context, @NonNull final TextEffect textEffect) {
    // A global setting like the update interval, stored as the ordinal under
    // app_widget.text_effect.
    SimpleSettings.setValue(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, KEY_TEXT_EFFECT), textEffect.ordinal());
  }

  /**
   * Get user value for text effect.
   *
   * @param context
   *          context.
   * @return the value, default to {@link TextEffect#BLACK_OUTLINE}
   */
  @NonNull
  public static TextEffect getTextEffect(@NonNull final Context context) {
    int val = SimpleSettings.getInt(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, KEY_TEXT_EFFECT), TextEffect.BLACK_OUTLINE.ordinal());
    if (val < 0 || val >= TextEffect.values().length) val = TextEffect.BLACK_OUTLINE.ordinal();
    return TextEffect.values()[val];
  }

  /**
   * Set user value for text size. This value must not be changed when application is updated.
   *
   * @param context
   *          context.
   * @param textSize
   *          the value.
   */
  public static void setTextSize(@NonNull final Context context, @NonNull final TextSize textSize) {
    SimpleSettings.setValue(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, KEY_TEXT_SIZE), textSize.ordinal());
  }

  /**
   * Get user value for text size.
   *
   * @param context
   *          context.
   * @return the value, default to {@link TextSize#SMALL}; {@link TextSize#NORMAL} if the stored value is invalid.
   */
  @NonNull
  public static TextSize getTextSize(@NonNull final Context context) {
    // Missing key reads as SMALL.
    int val = SimpleSettings.getInt(context, CLASS,
        Strings.joinWith(KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, KEY_TEXT_SIZE), TextSize.SMALL.ordinal());
    // With four sizes, a stored 3 reads as LARGE, while 4 or -1 fails this check.
    if (val < 0 || val >= TextSize.values().length) val = TextSize.NORMAL.ordinal();
    return TextSize.values()[val];
  }

  ////////////////////------------------------------------
  // Delete
  ////////////////////------------------------------------

  public static ContentProviderOperation getCpoToDeleteAppWidgetSettings(@NonNull final Context context, int appWidgetId) {
    // Builds one delete covering every per-widget key of a widget, with a selection of the form
    // key LIKE 'app_widget.<id>.%', quoted by sqlEscapeString.
    Uri uri = SimpleContract.getContentUri(context, CLASS, SimpleSettings.class);
    // The separator before % keeps widget 1 from matching widget 12's keys, because app_widget.1.%
    // needs a dot right after the 1. Global keys such as app_widget.text_effect have no ID segment
    // and are left in place.
    String selection = Strings.join("key", "LIKE",
        DatabaseUtils.sqlEscapeString(Strings.joinWith(AppWidgetsSettings.KEY_SEPARATOR, KEY_PREFIX_APP_WIDGET, appWidgetId, '%')));
    return CPOBuilder.newDelete(uri, selection).build();
  }

  /**
   * Delete app widgets settings in background.
   *
   * @param context the context.
   * @param appWidgetIds array of app widget IDs.
   */
  public static void deleteAppWidgetsSettingsAsync(@NonNull final Context context,
                                                   @NonNull final int[] appWidgetIds) {
    // One batch is created for the authorities of this provider. Each ID adds its own delete, so
    // the deletes go out together when start() is called.
    CPOExecutor.IntentBuilder builder = CPOExecutor.IntentBuilder
        .newBatchOperations(context, null, SimpleProvider.getAuthorities(context, AppWidgetsSettings.class));
    for (int appWidgetId : appWidgetIds) {
      builder.addOperations(getCpoToDeleteAppWidgetSettings(context, appWidgetId));
    }
    builder.start();
  }

  /**
   * Progress bar theme.
   */
  public enum ProgressBarTheme {
    /**
     * Each theme bundles a title string, an opaque text colour made with Color.rgb, and drawables
     * for the empty and full bar. Declaration order fixes the ordinals that setProgressBarTheme
     * saves, so new themes belong at the end.
     */
    HEARTS(R.string.nw__hud_app_widget__hearts, Color.rgb(254, 0, 0), R.drawable.nw__hud_app_widget__bgr__hearts_empty, R.drawable.nw__hud_app_widget__bgr__hearts_full), ARMOR(R.string.nw__hud_app_widget__armor, Color.rgb(255, 255, 255), R.drawable.nw__hud_app_widget__bgr__armor_empty, R.drawable.nw__hud_app_widget__bgr__armor_full), XP(R.string.nw__hud_app_widget__text__xp, Color.rgb(63, 254, 0), R.drawable.nw__hud_app_widget__bgr__xp_empty, R.drawable.nw__hud_app_widget__bgr__xp_full);

    @StringRes
    public final int resTitle;
    @DrawableRes
    public final int resEmptyBar;
    @DrawableRes
    public final int resFullBar;
    /**
     * Packed ARGB colour for the label text; the size, stroke size and stroke colour constants
     * below are the same for every theme.
     */
    public final int textColor;
    /**
     * Text size, in SP.
     */
    public static final float TEXT_SIZE_SP = 18f;
    /**
     * Stroke size.
     */
    public static final float TEXT_STROKE_SIZE_SP = 1.5f;
    /**
     * Stroke color.
     */
    public static final int TEXT_STROKE_COLOR = Color.rgb(15, 20, 16);

    private ProgressBarTheme(@StringRes final int resTitle, @ColorInt final int textColor,
        @DrawableRes final int resEmptyBar, @DrawableRes final int resFullBar) {
      this.resTitle = resTitle;
      this.textColor = textColor;
      this.resEmptyBar = resEmptyBar;
      this.resFullBar = resFullBar;
    }
  }// ProgressBarTheme

  public enum ProgressBarData {
    /**
     * setProgressBarData saves these ordinals, 0 to 3, so the order must stay stable for saved
     * values to keep their meaning.
     */
    BATTERY(R.string.nw__hud_app_widget__battery), RAM(R.string.nw__hud_app_widget__text__ram), STORAGE_INTERNAL(
        R.string.nw__hud_app_widget__text__storage_internal), STORAGE_SD_CARD(
        R.string.nw__hud_app_widget__text__storage_sd_card);

    @StringRes
    public final int resTitle;

    private ProgressBarData(@StringRes final int resTitle) {
      this.resTitle = resTitle;
    }
  }// ProgressBarData

  /**
   * Text effect.
   */
  public enum TextEffect {
    /**
     * Ordinals 0 and 1 are what setTextEffect saves; BLACK_OUTLINE is the fallback for missing or
     * out-of-range values.
     */
    BLACK_OUTLINE(R.string.nw__hud_app_widget__black_outline), SHADOW(R.string.nw__hud_app_widget__shadow);

    @StringRes
    public final int resTitle;

    private TextEffect(@StringRes final int resTitle) {
      this.resTitle = resTitle;
    }
  }// TextEffect

  /**
   * Text size.
   */
  public enum TextSize {
    /**
     * Ratio values run from 0.8 for SMALL to 1.5 for LARGE, and the saved ordinals 0 to 3 follow
     * this declaration order.
     */
    SMALL(R.string.nw__hud_app_widget__small, 0.8f), NORMAL(R.string.nw__hud_app_widget__normal, 1f), MEDIUM(
        R.string.nw__hud_app_widget__medium, 1.25f), LARGE(R.string.nw__hud_app_widget__large, 1.5f);

    @StringRes
    public final int resTitle;
    public final float ratio;

    private TextSize(@StringRes final int resTitle, final float ratio) {
      this.resTitle = resTitle;
      this.ratio = ratio;
    }
  }// TextSize

}
