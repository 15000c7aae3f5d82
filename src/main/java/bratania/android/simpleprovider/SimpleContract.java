package bratania.android.simpleprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Content URIs of the tables that a {@link SimpleProvider} serves.
 */
public final class SimpleContract {

    /**
     * @return {@code content://<authority of provider>/<simple name of table>}.
     */
    @NonNull
    public static Uri getContentUri(@NonNull Context context, @NonNull Class<? extends SimpleProvider> provider,
                                    @NonNull Class<?> table) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(SimpleProvider.getAuthorities(context, provider))
                .appendPath(table.getSimpleName()).build();
    }

    private SimpleContract() {}
}
