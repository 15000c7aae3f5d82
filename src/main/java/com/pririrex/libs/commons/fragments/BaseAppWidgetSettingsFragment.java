package com.pririrex.libs.commons.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A settings fragment of one app widget. Its pending settings are kept in the activity's intent, under
 * {@link #getSettingsId()}, so that they outlive the fragment and its view while the activity lives.
 */
public abstract class BaseAppWidgetSettingsFragment extends Fragment {

    public static final String EXTRA_APP_WIDGET_ID = BaseAppWidgetSettingsFragment.class.getName() + ".APP_WIDGET_ID";

    /**
     * @return the key of this fragment's pending settings.
     */
    protected abstract Object getSettingsId();

    public int getAppWidgetId() {
        final Bundle args = getArguments();
        return args == null ? AppWidgetManager.INVALID_APPWIDGET_ID
                : args.getInt(EXTRA_APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @NonNull
    public BaseAppWidgetSettingsFragment setAppWidgetId(int appWidgetId) {
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putInt(EXTRA_APP_WIDGET_ID, appWidgetId);
        setArguments(args);
        return this;
    }

    /**
     * @return the pending settings, empty when nothing is pending.
     */
    @NonNull
    protected Bundle getSettings() {
        final Bundle settings = getSettings(getActivity(), getSettingsId());
        return settings == null ? new Bundle() : settings;
    }

    protected void saveSettings(@NonNull Bundle settings) {
        getActivity().getIntent().putExtra(String.valueOf(getSettingsId()), settings);
    }

    /**
     * @return the pending settings of {@code settingsId} in {@code activity}, or {@code null}.
     */
    @Nullable
    public static Bundle getSettings(@NonNull Activity activity, @NonNull Object settingsId) {
        return activity.getIntent().getBundleExtra(String.valueOf(settingsId));
    }
}
