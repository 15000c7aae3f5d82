/*
 * Checks AppWidgetsSettings as a store. Per-widget values written under one id read back unchanged
 * and separate from another id, and global values read back with no id. Missing stored values, and
 * several out-of-range ones, fall back to defaults. Asynchronous deletion clears one widget's
 * values through CPOExecutor, while other widgets and the global values survive. store and
 * assertStored write and check the same six per-widget values, so the tests call them as a pair.
 */
package com.pririrex.libs.app_widgets.hud.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pririrex.libs.app_widgets.hud.TestServices;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.ProgressBarData;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.ProgressBarTheme;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.TextEffect;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.TextSize;

import bratania.android.simpleprovider.services.CPOExecutor;
import bratania.android.simpleprovider.simplesettings.SimpleSettingsProvider.SimpleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One visible flag sets both the percentage and the text visibility, matching the single flag
     * that assertStored checks for both.
     */
    private void store(int id, ProgressBarTheme theme, ProgressBarData data, boolean visible, String text, int padding) {
        AppWidgetsSettings.setProgressBarTheme(context, id, theme);
        AppWidgetsSettings.setProgressBarData(context, id, data);
        AppWidgetsSettings.setProgressBarPercentageVisible(context, id, visible);
        AppWidgetsSettings.setProgressBarTextVisible(context, id, visible);
        AppWidgetsSettings.setProgressBarText(context, id, text);
        AppWidgetsSettings.setHorizontalPadding(context, id, padding);
    }

    private void assertStored(int id, ProgressBarTheme theme, ProgressBarData data, boolean visible, String text, int padding) {
        assertEquals(theme, AppWidgetsSettings.getProgressBarTheme(context, id));
        assertEquals(data, AppWidgetsSettings.getProgressBarData(context, id, null));
        assertEquals(visible, AppWidgetsSettings.isProgressBarPercentageVisible(context, id));
        assertEquals(visible, AppWidgetsSettings.isProgressBarTextVisible(context, id));
        assertEquals(text, AppWidgetsSettings.getProgressBarText(context, id));
        assertEquals(padding, AppWidgetsSettings.getHorizontalPadding(context, id));
    }

    @Test
    public void settingsRoundTripPerWidgetAndGlobally() {
        store(4, ProgressBarTheme.ARMOR, ProgressBarData.RAM, false, "four", 8);
        store(42, ProgressBarTheme.XP, ProgressBarData.STORAGE_SD_CARD, true, "forty-two", 3);
        AppWidgetsSettings.setUpdateInterval(context, 3600000L);
        AppWidgetsSettings.setTextEffect(context, TextEffect.SHADOW);
        AppWidgetsSettings.setTextSize(context, TextSize.LARGE);
        // A second write replaces the first.
        AppWidgetsSettings.setProgressBarText(context, 4, "4");

        assertStored(4, ProgressBarTheme.ARMOR, ProgressBarData.RAM, false, "4", 8);
        assertStored(42, ProgressBarTheme.XP, ProgressBarData.STORAGE_SD_CARD, true, "forty-two", 3);
        assertEquals(3600000L, AppWidgetsSettings.getUpdateInterval(context));
        assertEquals(TextEffect.SHADOW, AppWidgetsSettings.getTextEffect(context));
        assertEquals(TextSize.LARGE, AppWidgetsSettings.getTextSize(context));

        // Writing null clears the text, and reading it back gives null, the same as a text that
        // was never set.
        AppWidgetsSettings.setProgressBarText(context, 4, null);
        assertNull(AppWidgetsSettings.getProgressBarText(context, 4));
    }

    @Test
    public void missingAndInvalidValuesFallBack() {
        // The defaults with nothing stored are HEARTS, the caller's fallback for data, both flags
        // visible, no text, padding 0, a 30000 ms interval, BLACK_OUTLINE and SMALL.
        assertEquals(ProgressBarTheme.HEARTS, AppWidgetsSettings.getProgressBarTheme(context, 4));
        assertEquals(ProgressBarData.BATTERY, AppWidgetsSettings.getProgressBarData(context, 4, ProgressBarData.BATTERY));
        assertNull(AppWidgetsSettings.getProgressBarData(context, 4, null));
        assertTrue(AppWidgetsSettings.isProgressBarPercentageVisible(context, 4));
        assertTrue(AppWidgetsSettings.isProgressBarTextVisible(context, 4));
        assertNull(AppWidgetsSettings.getProgressBarText(context, 4));
        assertEquals(0, AppWidgetsSettings.getHorizontalPadding(context, 4));
        assertEquals(30000L, AppWidgetsSettings.getUpdateInterval(context));
        assertEquals(TextEffect.BLACK_OUTLINE, AppWidgetsSettings.getTextEffect(context));
        assertEquals(TextSize.SMALL, AppWidgetsSettings.getTextSize(context));

        // Raw numbers are written straight under the stored keys. Per-widget keys carry the id, as
        // in "app_widget.4.", and global keys have none.
        SimpleSettings.setValue(context, AppWidgetsSettings.class, "app_widget.4.progress_bar_theme", 7);
        SimpleSettings.setValue(context, AppWidgetsSettings.class, "app_widget.4.progress_bar.data", 9);
        SimpleSettings.setValue(context, AppWidgetsSettings.class, "app_widget.text_effect", 5);
        SimpleSettings.setValue(context, AppWidgetsSettings.class, "app_widget.text_size", 9);
        // The results differ by value. Theme 7 falls back to HEARTS, data 9 to the caller's RAM
        // and effect 5 to BLACK_OUTLINE, while size 9 reads as NORMAL instead of the SMALL
        // default.
        assertEquals(ProgressBarTheme.HEARTS, AppWidgetsSettings.getProgressBarTheme(context, 4));
        assertEquals(ProgressBarData.RAM, AppWidgetsSettings.getProgressBarData(context, 4, ProgressBarData.RAM));
        assertEquals(TextEffect.BLACK_OUTLINE, AppWidgetsSettings.getTextEffect(context));
        assertEquals(TextSize.NORMAL, AppWidgetsSettings.getTextSize(context));
    }

    @Test
    public void deleteRemovesOnlyThatWidgetsSettings() throws Exception {
        store(4, ProgressBarTheme.ARMOR, ProgressBarData.RAM, false, "four", 8);
        store(42, ProgressBarTheme.XP, ProgressBarData.STORAGE_SD_CARD, false, "forty-two", 3);
        AppWidgetsSettings.setUpdateInterval(context, 60000L);

        // The delete call only starts CPOExecutor, and running that service is what removes the
        // values.
        AppWidgetsSettings.deleteAppWidgetsSettingsAsync(context, new int[] { 4 });
        TestServices.runNextStartedService(CPOExecutor.class);

        // Afterwards widget 4 reads back every default, while widget 42 and the global interval
        // keep their values.
        assertStored(4, ProgressBarTheme.HEARTS, null, true, null, 0);
        assertStored(42, ProgressBarTheme.XP, ProgressBarData.STORAGE_SD_CARD, false, "forty-two", 3);
        assertEquals(60000L, AppWidgetsSettings.getUpdateInterval(context));
    }
}
