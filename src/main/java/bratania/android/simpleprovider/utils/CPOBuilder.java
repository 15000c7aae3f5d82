package bratania.android.simpleprovider.utils;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Builders of {@link ContentProviderOperation}s.
 */
public final class CPOBuilder {

    /**
     * @return a builder of an operation that deletes the rows of {@code uri} that match {@code selection}.
     */
    @NonNull
    public static ContentProviderOperation.Builder newDelete(@NonNull Uri uri, @Nullable String selection) {
        return ContentProviderOperation.newDelete(uri).withSelection(selection, null);
    }

    private CPOBuilder() {}
}
