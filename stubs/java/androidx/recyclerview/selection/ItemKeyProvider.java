// Stand-in for androidx.recyclerview:recyclerview-selection, which Maven Central does not serve:
// only the members this app calls.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Maps between adapter positions and selection keys.
 */
public abstract class ItemKeyProvider<K> {

    protected ItemKeyProvider(int scope) {
    }

    @Nullable
    public abstract K getKey(int position);

    public abstract int getPosition(@NonNull K key);
}
