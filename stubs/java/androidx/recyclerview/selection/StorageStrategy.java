// Stand-in for androidx.recyclerview:recyclerview-selection, which Maven Central does not serve:
// only the members this app calls.
package androidx.recyclerview.selection;

import android.os.Bundle;

/**
 * Saves a selection into a Bundle and reads it back. Only long keys are served.
 */
public abstract class StorageStrategy<K> {

    abstract void save(Selection<K> selection, Bundle bundle, String name);

    abstract void restore(Selection<K> selection, Bundle bundle, String name);

    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<Long>() {
            @Override
            void save(Selection<Long> selection, Bundle bundle, String name) {
                long[] ids = new long[selection.keys.size()];
                int n = 0;
                for (Long key : selection.keys)
                    ids[n++] = key;
                bundle.putLongArray(name, ids);
            }

            @Override
            void restore(Selection<Long> selection, Bundle bundle, String name) {
                long[] ids = bundle.getLongArray(name);
                if (ids != null)
                    for (long id : ids)
                        selection.keys.add(id);
            }
        };
    }
}
