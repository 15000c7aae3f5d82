package com.pririrex.libs.commons.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * Paths of common resources.
 */
public final class CommonRes {

    /**
     * @return the asset folder of an application id: its dots become slashes.
     */
    @NonNull
    public static String applicationIdToAssetPathRoot(@NonNull String applicationId) {
        return applicationId.replace('.', '/');
    }

    /**
     * @return {@code paths} joined with '/'.
     */
    @NonNull
    public static String joinPaths(@NonNull String... paths) {
        return TextUtils.join("/", paths);
    }

    private CommonRes() {}
}
