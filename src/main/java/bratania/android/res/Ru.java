package bratania.android.res;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.util.TypedValue;

/**
 * Resource utilities.
 */
public final class Ru {

    /**
     * @return the id of the resource that the theme attribute {@code attr} of {@code context} points to,
     * or 0 if it points to none.
     */
    public static int resolveResourceId(@NonNull Context context, @AttrRes int attr) {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    private Ru() {}
}
