package bratania.android.simpleprovider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

/**
 * Base content provider. Its authority is the one that the manifest declares for it.
 */
public abstract class SimpleProvider extends ContentProvider {

    /**
     * @return the authority that the manifest declares for {@code providerClass}.
     */
    @NonNull
    public static String getAuthorities(@NonNull Context context,
                                        @NonNull Class<? extends SimpleProvider> providerClass) {
        try {
            return context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, providerClass), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(providerClass.getName() + " is not declared in the manifest", e);
        }
    }
}
