/*
 * Edits settings shared by all HUD widgets: the update interval, text effect and text size.
 * Spinner picks go into a pending bundle through getSettings and saveSettings. The static
 * commitSettings, called on OK, writes each present key to AppWidgetsSettings without a widget id.
 * The view shows the pending pick when there is one, otherwise the stored value. The listener is
 * attached only after all spinners are preset.
 */
package com.pririrex.libs.app_widgets.hud.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.pririrex.libs.app_widgets.hud.R;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.TextEffect;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.TextSize;
import com.pririrex.libs.commons.fragments.BaseAppWidgetSettingsFragment;
import com.pririrex.libs.commons.utils.Spinners;

public class FragmentAppWidgetsExtraSettings extends BaseAppWidgetSettingsFragment {
    private static final String CLASSNAME = FragmentAppWidgetsExtraSettings.class.getName();
    /**
     * Holds the chosen interval in milliseconds, not a spinner position.
     */
    private static final String EXTRA_UPDATE_INTERVAL = "UPDATE_INTERVAL";
    /**
     * Spinner choices in milliseconds, from 10 seconds to 1 hour. The spinner lists them in this
     * order, so a position indexes this array directly.
     */
    private static final long[] UPDATE_INTERVALS = {
            10000,
            20000,
            30000,
            60000,
            300000,
            600000,
            1800000,
            3600000
    };
    private static final String EXTRA_TEXT_EFFECT = "TEXT_EFFECT";
    private static final String EXTRA_TEXT_SIZE = "TEXT_SIZE";
    /**
     * One listener serves all three spinners and tells them apart by view id.
     */
    private final AdapterView.OnItemSelectedListener mSpinnersOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final Bundle settings = getSettings();
            final int spinnerId = parent.getId();
            if (spinnerId == R.id.nw__hud_app_widget__spinner__update_intervals) {
                // For example, position 4 stores 300000, which is five minutes.
                settings.putLong(EXTRA_UPDATE_INTERVAL, UPDATE_INTERVALS[position]);
            } else if (spinnerId == R.id.nw__hud_app_widget__spinner__text_effects) {
                // Effect and size are stored as positions, which equal enum ordinals because items
                // are placed by ordinal.
                settings.putInt(EXTRA_TEXT_EFFECT, position);
            } else if (spinnerId == R.id.nw__hud_app_widget__spinner__text_sizes) {
                settings.putInt(EXTRA_TEXT_SIZE, position);
            }
            saveSettings(settings);
        }
    };
    private Spinner mSpinnerUpdateIntervals;
    private Spinner mSpinnerTextEffects;
    private Spinner mSpinnerTextSizes;

    /**
     * None of these setters takes a widget id, so the values apply to all widgets. The activity
     * compares the interval before and after this call to decide whether to reschedule.
     */
    public static void commitSettings(@NonNull Activity activity, int appWidgetId) {
        final Bundle settings = BaseAppWidgetSettingsFragment.getSettings(activity, CLASSNAME);
        if (settings != null) {
            if (settings.containsKey(EXTRA_UPDATE_INTERVAL)) {
                AppWidgetsSettings.setUpdateInterval(activity, settings.getLong(EXTRA_UPDATE_INTERVAL));
            }
            if (settings.containsKey(EXTRA_TEXT_EFFECT)) {
                AppWidgetsSettings.setTextEffect(activity, TextEffect.values()[settings.getInt(EXTRA_TEXT_EFFECT)]);
            }
            if (settings.containsKey(EXTRA_TEXT_SIZE)) {
                AppWidgetsSettings.setTextSize(activity, TextSize.values()[settings.getInt(EXTRA_TEXT_SIZE)]);
            }
        }
    }

    @Override
    protected Object getSettingsId() {
        return CLASSNAME;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.nw__hud_app_widget__fragment__app_widgets_extra_settings, container, false);
        mSpinnerUpdateIntervals = (Spinner) view.findViewById(R.id.nw__hud_app_widget__spinner__update_intervals);
        mSpinnerTextEffects = (Spinner) view.findViewById(R.id.nw__hud_app_widget__spinner__text_effects);
        mSpinnerTextSizes = (Spinner) view.findViewById(R.id.nw__hud_app_widget__spinner__text_sizes);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle settings = getSettings();

        // update intervals
        {
            // Without a pending pick, the stored interval is preselected (30 seconds if none).
            final long updateInterval = settings.getLong(EXTRA_UPDATE_INTERVAL, AppWidgetsSettings.getUpdateInterval(getContext()));
            // Stays -1 if the current interval is not one of the listed values; in that case no
            // preselection is made.
            int updateIntervalIndex = -1;

            // build a list of items
            final String[] items = new String[UPDATE_INTERVALS.length];
            for (int i = 0; i < items.length; i++) {
                // Each value is labelled in the largest unit it reaches: 3600000 gives 1 hour,
                // 1800000 gives 30 minutes and 10000 gives 10 seconds. Integer division drops
                // remainders, but none of the listed values leaves one.
                if (UPDATE_INTERVALS[i] >= AlarmManager.INTERVAL_HOUR) {
                    final int quantity = (int) (UPDATE_INTERVALS[i] / AlarmManager.INTERVAL_HOUR);
                    // The quantity is passed twice: once to choose the plural form and once as the
                    // format argument.
                    items[i] = getResources().getQuantityString(R.plurals.nw__hud_app_widget__ptext__x_hours, quantity, quantity);
                } else if (UPDATE_INTERVALS[i] >= DateUtils.MINUTE_IN_MILLIS) {
                    final int quantity = (int) (UPDATE_INTERVALS[i] / DateUtils.MINUTE_IN_MILLIS);
                    items[i] = getResources().getQuantityString(R.plurals.nw__hud_app_widget__ptext__x_minutes, quantity, quantity);
                } else {
                    final int quantity = (int) (UPDATE_INTERVALS[i] / DateUtils.SECOND_IN_MILLIS);
                    items[i] = getResources().getQuantityString(R.plurals.nw__hud_app_widget__ptext__x_seconds, quantity, quantity);
                }

                // Only an exact match counts. The matching index is found in the same pass that
                // builds the labels.
                if (updateInterval == UPDATE_INTERVALS[i]) {
                    updateIntervalIndex = i;
                }
            }

            mSpinnerUpdateIntervals.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), items));
            if (updateIntervalIndex != -1) {
                mSpinnerUpdateIntervals.setSelection(updateIntervalIndex, false);
            }
        }

        // text effect
        {
            // Without a pending pick, the stored effect is preselected. The same holds for text
            // size.
            final TextEffect textEffect = settings.containsKey(EXTRA_TEXT_EFFECT) ?
                    TextEffect.values()[settings.getInt(EXTRA_TEXT_EFFECT)] : AppWidgetsSettings.getTextEffect(getContext());

            // build a list of items
            final String[] items = new String[TextEffect.values().length];
            for (TextEffect item : TextEffect.values()) {
                // Items are placed by ordinal, which keeps spinner positions and enum ordinals
                // equal.
                items[item.ordinal()] = getString(item.resTitle);
            }
            mSpinnerTextEffects.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), items));
            // Presets use setSelection without animation, before the listener is attached, so they
            // are not taken as user picks.
            mSpinnerTextEffects.setSelection(textEffect.ordinal(), false);
        }

        // text size
        {
            final TextSize textSize = settings.containsKey(EXTRA_TEXT_SIZE) ?
                    TextSize.values()[settings.getInt(EXTRA_TEXT_SIZE)] : AppWidgetsSettings.getTextSize(getContext());

            // build a list of items
            final String[] items = new String[TextSize.values().length];
            for (TextSize item : TextSize.values()) {
                items[item.ordinal()] = getString(item.resTitle);
            }
            mSpinnerTextSizes.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), items));
            mSpinnerTextSizes.setSelection(textSize.ordinal(), false);
        }

        // assign on-item-selected listeners to all spinners
        for (Spinner spinner : new Spinner[] {
                mSpinnerUpdateIntervals,
                mSpinnerTextEffects,
                mSpinnerTextSizes
        }) {
            // Attached last, so presetting the spinners stores no pending values.
            spinner.setOnItemSelectedListener(mSpinnersOnItemSelectedListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // title
        getActivity().setTitle(R.string.nw__hud_app_widget__extras);
    }
}
