package com.pririrex.libs.commons.utils;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * File utilities.
 */
public final class Files {

    /**
     * @return the bytes free for this application on the volume of {@code file}.
     */
    public static long getFreeSpace(@NonNull File file) {
        return file.getUsableSpace();
    }

    /**
     * @return the size in bytes of the volume of {@code file}.
     */
    public static long getTotalSpace(@NonNull File file) {
        return file.getTotalSpace();
    }

    private Files() {}
}
