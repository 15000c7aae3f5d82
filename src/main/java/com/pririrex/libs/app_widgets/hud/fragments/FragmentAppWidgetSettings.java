/*
 * Edits the per-widget progress bar settings: the theme, the data source, whether percentage and
 * text are shown, and the text itself. Every control change writes into a pending settings bundle
 * obtained from getSettings and hands it to saveSettings. The static commitSettings, called by the
 * hosting activity on OK, reads the same bundle by class name and writes each present key to
 * AppWidgetsSettings for the widget. When the view is built, each control shows the pending value
 * if there is one, and otherwise the value stored for that widget.
 */
package com.pririrex.libs.app_widgets.hud.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.pririrex.libs.app_widgets.hud.R;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.ProgressBarData;
import com.pririrex.libs.app_widgets.hud.utils.AppWidgetsSettings.ProgressBarTheme;
import com.pririrex.libs.commons.fragments.BaseAppWidgetSettingsFragment;
import com.pririrex.libs.commons.utils.Spinners;

public class FragmentAppWidgetSettings extends BaseAppWidgetSettingsFragment {
    /**
     * Serves both as this fragment's settings id and as the key commitSettings uses, so the two
     * reach the same pending bundle.
     */
    private static final String CLASSNAME = FragmentAppWidgetSettings.class.getName();
    /**
     * Keys inside the pending bundle. The spinner keys hold positions, which equal enum ordinals
     * because items are listed in values() order.
     */
    private static final String EXTRA_SETTING_PROGRESS_BAR_THEME = "PROGRESS_BAR_THEME";
    private static final String EXTRA_SETTING_PROGRESS_BAR_DATA = "PROGRESS_BAR_DATA";
    private static final String EXTRA_SETTING_SHOW_PERCENTAGE = "SHOW_PERCENTAGE";
    private static final String EXTRA_SETTING_SHOW_TEXT = "SETTING_SHOW_TEXT";
    private static final String EXTRA_SETTING_TEXT = "TEXT";
    private Spinner mSpinnerBars;
    private Spinner mSpinnerData;
    private CompoundButton mSwitchShowPercentage;
    private CompoundButton mSwitchShowText;
    private EditText mEditText;
    /**
     * The checked state is stored under a key chosen by the switch's view id and saved at once.
     */
    private final CompoundButton.OnCheckedChangeListener mSwitchesOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final int id = buttonView.getId();
            final Bundle settings = getSettings();
            if (id == R.id.nw__hud_app_widget__switch__show_percentage) {
                settings.putBoolean(EXTRA_SETTING_SHOW_PERCENTAGE, isChecked);
            } else if (id == R.id.nw__hud_app_widget__switch__show_text) {
                settings.putBoolean(EXTRA_SETTING_SHOW_TEXT, isChecked);
            }
            saveSettings(settings);
        }
    };
    private AdapterView.OnItemSelectedListener mSpinnersOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final int spinnerId = parent.getId();
            final Bundle settings = getSettings();
            if (spinnerId == R.id.nw__hud_app_widget__spinner__bars) {
                // Positions are stored rather than enum values; commitSettings maps them back
                // through values().
                settings.putInt(EXTRA_SETTING_PROGRESS_BAR_THEME, position);
            } else if (spinnerId == R.id.nw__hud_app_widget__spinner__progress_bar_data) {
                settings.putInt(EXTRA_SETTING_PROGRESS_BAR_DATA, position);
                // Picking a data source replaces the text with that source's title. The text
                // watcher then stores that title as the pending text as well.
                mEditText.setText(ProgressBarData.values()[position].resTitle);
            }
            saveSettings(settings);
        }
    };

    @Override
    protected Object getSettingsId() {
        return CLASSNAME;
    }

    /**
     * Only keys present in the pending bundle are written, so settings the user never touched keep
     * their stored values. A null bundle commits nothing.
     */
    public static void commitSettings(@NonNull Activity activity, int appWidgetId) {
        final Bundle settings = BaseAppWidgetSettingsFragment.getSettings(activity, CLASSNAME);
        if (settings != null) {
            if (settings.containsKey(EXTRA_SETTING_PROGRESS_BAR_THEME)) {
                // values()[position] relies on the spinner listing ProgressBarTheme in ordinal
                // order, which is how onViewCreated builds it.
                AppWidgetsSettings.setProgressBarTheme(activity, appWidgetId, ProgressBarTheme.values()[settings.getInt(EXTRA_SETTING_PROGRESS_BAR_THEME)]);
            }
            if (settings.containsKey(EXTRA_SETTING_PROGRESS_BAR_DATA)) {
                AppWidgetsSettings.setProgressBarData(activity, appWidgetId, ProgressBarData.values()[settings.getInt(EXTRA_SETTING_PROGRESS_BAR_DATA)]);
            }
            if (settings.containsKey(EXTRA_SETTING_SHOW_PERCENTAGE)) {
                AppWidgetsSettings.setProgressBarPercentageVisible(activity, appWidgetId, settings.getBoolean(EXTRA_SETTING_SHOW_PERCENTAGE));
            }
            if (settings.containsKey(EXTRA_SETTING_SHOW_TEXT)) {
                AppWidgetsSettings.setProgressBarTextVisible(activity, appWidgetId, settings.getBoolean(EXTRA_SETTING_SHOW_TEXT));
            }
            if (settings.containsKey(EXTRA_SETTING_TEXT)) {
                AppWidgetsSettings.setProgressBarText(activity, appWidgetId, settings.getCharSequence(EXTRA_SETTING_TEXT));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are only looked up here; their contents and listeners are set in onViewCreated.
        final View view = inflater.inflate(R.layout.nw__hud_app_widget__fragment__app_widget_settings, container, false);
        mSwitchShowPercentage = (CompoundButton) view.findViewById(R.id.nw__hud_app_widget__switch__show_percentage);
        mSwitchShowText = (CompoundButton) view.findViewById(R.id.nw__hud_app_widget__switch__show_text);
        mSpinnerBars = (Spinner) view.findViewById(R.id.nw__hud_app_widget__spinner__bars);
        mSpinnerData = (Spinner) view.findViewById(R.id.nw__hud_app_widget__spinner__progress_bar_data);
        mEditText = (EditText) view.findViewById(R.id.nw__hud_app_widget__edit__text);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int appWidgetId = getAppWidgetId();
        // For every control below, a pending value wins over the stored one.
        final Bundle settings = getSettings();

        // progress bar theme
        {
            // The listener is detached while the adapter is replaced and the selection preset,
            // then reattached. The preset is laid out at once (setSelection without animation), so
            // the first layout reports no change and these programmatic changes are not handled as
            // user picks.
            mSpinnerBars.setOnItemSelectedListener(null);

            // build a list of items
            final String[] items = new String[ProgressBarTheme.values().length];
            for (int i = 0; i < items.length; i++) {
                items[i] = getString(ProgressBarTheme.values()[i].resTitle);
            }
            mSpinnerBars.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), items));

            // For example, a pending position 2 is preselected even if the widget stores a
            // different theme. Without a pending position, the ordinal of the stored theme is
            // used.
            final int progressBarTheme = settings.containsKey(EXTRA_SETTING_PROGRESS_BAR_THEME) ?
                    settings.getInt(EXTRA_SETTING_PROGRESS_BAR_THEME) : AppWidgetsSettings.getProgressBarTheme(getContext(), appWidgetId).ordinal();
            mSpinnerBars.setSelection(progressBarTheme, false);
            mSpinnerBars.setOnItemSelectedListener(mSpinnersOnItemSelectedListener);
        }

        // switches (percentage and text)
        {
            // setChecked runs before the listener is attached, so presetting the switches writes
            // nothing into the pending bundle.
            mSwitchShowPercentage.setChecked(settings.containsKey(EXTRA_SETTING_SHOW_PERCENTAGE) ?
                    settings.getBoolean(EXTRA_SETTING_SHOW_PERCENTAGE) :
                    AppWidgetsSettings.isProgressBarPercentageVisible(getContext(), appWidgetId));
            mSwitchShowText.setChecked(settings.containsKey(EXTRA_SETTING_SHOW_TEXT) ?
                    settings.getBoolean(EXTRA_SETTING_SHOW_TEXT) :
                    AppWidgetsSettings.isProgressBarTextVisible(getContext(), appWidgetId));

            // assign listener for both switches
            for (CompoundButton switchCheckbox : new CompoundButton[] { mSwitchShowPercentage, mSwitchShowText }) {
                switchCheckbox.setOnCheckedChangeListener(mSwitchesOnCheckedChangeListener);
            }
        }

        // progress bar data (progress info)
        {
            mSpinnerData.setOnItemSelectedListener(null);

            // build a list of items
            final String[] items = new String[ProgressBarData.values().length];
            for (int i = 0; i < items.length; i++) {
                items[i] = getString(ProgressBarData.values()[i].resTitle);
            }
            mSpinnerData.setAdapter(Spinners.newSimpleArrayAdapter(getContext(), items));

            // As with the theme, a pending position wins. Otherwise the stored source for this
            // widget is read, with BATTERY passed as the default.
            final int progressBarData = settings.containsKey(EXTRA_SETTING_PROGRESS_BAR_DATA) ?
                    settings.getInt(EXTRA_SETTING_PROGRESS_BAR_DATA) : AppWidgetsSettings.getProgressBarData(getContext(), appWidgetId, ProgressBarData.BATTERY).ordinal();
            mSpinnerData.setSelection(progressBarData, false);
            mSpinnerData.setOnItemSelectedListener(mSpinnersOnItemSelectedListener);
        }

        // edit text
        {
            // The watcher is attached before setText, so the preset text is itself written to the
            // pending bundle under EXTRA_SETTING_TEXT.
            mEditText.addTextChangedListener(mEditTextTextWatcher);
            // A pending text wins over the stored text of this widget.
            final CharSequence presetText = settings.containsKey(EXTRA_SETTING_TEXT) ?
                    settings.getCharSequence(EXTRA_SETTING_TEXT) : AppWidgetsSettings.getProgressBarText(getContext(), appWidgetId);
            // Null or empty text falls back to the title of the selected data source. A field the
            // user cleared shows that title again after recreation.
            if (TextUtils.isEmpty(presetText)) {
                // The data spinner's selection was preset just above, so this picks the matching
                // title. For example, with no text and BATTERY selected, BATTERY's title is shown.
                mEditText.setText(ProgressBarData.values()[mSpinnerData.getSelectedItemPosition()].resTitle);
            } else {
                mEditText.setText(presetText);
            }
        }
    }

    private final TextWatcher mEditTextTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            final Bundle settings = getSettings();
            // Each edit stores the whole current text, so the last state before OK is what
            // commitSettings writes.
            settings.putCharSequence(EXTRA_SETTING_TEXT, s);
            saveSettings(settings);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // use activity label as the title
        try {
            // Reads this activity's manifest entry to obtain its label resource.
            final ActivityInfo activityInfo = getContext().getPackageManager().getActivityInfo(getActivity().getComponentName(), 0);
            // A labelRes of 0 means there is no label resource, and the title is left unchanged.
            if (activityInfo.labelRes > 0) {
                getActivity().setTitle(activityInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing component only prints the stack trace; the title stays as it was.
            e.printStackTrace();
        }
    }
}
