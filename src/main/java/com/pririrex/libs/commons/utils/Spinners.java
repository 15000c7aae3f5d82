package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

/**
 * Spinner utilities.
 */
public final class Spinners {

    /**
     * @return an adapter of {@code items} with the platform's simple spinner layouts.
     */
    @NonNull
    public static ArrayAdapter<String> newSimpleArrayAdapter(@NonNull Context context, @NonNull String[] items) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private Spinners() {}
}
