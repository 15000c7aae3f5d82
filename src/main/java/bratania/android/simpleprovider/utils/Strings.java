package bratania.android.simpleprovider.utils;

import android.support.annotation.NonNull;

/**
 * String helpers.
 */
public final class Strings {

    /**
     * Joins the string values of {@code parts} with {@code separator}.
     */
    @NonNull
    public static String joinWith(char separator, @NonNull Object... parts) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                builder.append(separator);
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * Joins the string values of {@code parts} with spaces.
     */
    @NonNull
    public static String join(@NonNull Object... parts) {
        return joinWith(' ', parts);
    }

    private Strings() {}
}
