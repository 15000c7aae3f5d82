package bratania.android.simpleprovider.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * String helpers.
 */
public final class Strings {

    /**
     * Joins the string values of {@code parts} with {@code separator}.
     */
    @NonNull
    public static String joinWith(char separator, @NonNull Object... parts) {
        return TextUtils.join(String.valueOf(separator), parts);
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
