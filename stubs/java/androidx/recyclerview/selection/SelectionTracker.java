// Stand-in for androidx.recyclerview:recyclerview-selection, which Maven Central does not serve:
// only the members this app calls.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the selected keys of a RecyclerView. A long press on an item selects it; while something
 * is selected, a tap on an item toggles it. A changed item is rebound with the payload
 * "Selection-Changed".
 */
public class SelectionTracker<K> {
    private static final String SELECTION_CHANGED_MARKER = "Selection-Changed";

    private final String selectionId;
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    private SelectionTracker(Builder<K> b) {
        selectionId = b.selectionId;
        recyclerView = b.recyclerView;
        keyProvider = b.keyProvider;
        storage = b.storage;
        predicate = b.predicate;
        final ItemDetailsLookup<K> lookup = b.detailsLookup;
        // Only single taps and long presses are handled here, with no check of
        // canSetStateAtPosition; the library also extends a selection by dragging after a long
        // press and by mouse band selection.
        final GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        K key = hasSelection() ? keyAt(lookup, e) : null;
                        if (key != null && !deselect(key))
                            select(key);
                        return key != null;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        K key = keyAt(lookup, e);
                        if (key != null)
                            select(key);
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }

    private K keyAt(ItemDetailsLookup<K> lookup, MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = lookup.getItemDetails(e);
        return details == null ? null : details.getSelectionKey();
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public boolean isSelected(K key) {
        return selection.keys.contains(key);
    }

    public boolean select(@NonNull K key) {
        if (selection.keys.contains(key) || !predicate.canSetStateForKey(key, true))
            return false;
        if (!predicate.canSelectMultiple())
            for (K old : new ArrayList<>(selection.keys))
                setState(old, false);
        setState(key, true);
        selectionChanged();
        return true;
    }

    private boolean deselect(@NonNull K key) {
        if (!selection.keys.contains(key) || !predicate.canSetStateForKey(key, false))
            return false;
        setState(key, false);
        selectionChanged();
        return true;
    }

    public boolean clearSelection() {
        if (selection.isEmpty())
            return false;
        for (K key : new ArrayList<>(selection.keys))
            setState(key, false);
        selectionChanged();
        return true;
    }

    public void onSaveInstanceState(@NonNull Bundle state) {
        storage.save(selection, state, stateKey());
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state == null)
            return;
        storage.restore(selection, state, stateKey());
        selectionChanged();
    }

    private String stateKey() {
        return "androidx.recyclerview.selection:" + selectionId;
    }

    private void setState(K key, boolean selected) {
        if (selected)
            selection.keys.add(key);
        else
            selection.keys.remove(key);
        int position = keyProvider.getPosition(key);
        if (position != RecyclerView.NO_POSITION && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyItemChanged(position, SELECTION_CHANGED_MARKER);
    }

    private void selectionChanged() {
        for (SelectionObserver<K> observer : observers)
            observer.onSelectionChanged();
    }

    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        /**
         * Unlike the library's Builder, which starts from a predicate that allows any selection,
         * this stub leaves the predicate null until withSelectionPredicate is called, so select
         * and deselect need it set.
         */
        private SelectionPredicate<K> predicate;

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                       @NonNull ItemKeyProvider<K> keyProvider, @NonNull ItemDetailsLookup<K> detailsLookup,
                       @NonNull StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(this);
        }
    }
}
