package my.card.lib.EcoGallery;

import android.view.View;
import android.widget.Adapter;

/**
 * The adapter view as a selection listener sees it. EcoGallery implements it, so the parent
 * handed to the listener is the gallery itself.
 */
public interface EcoGalleryAdapterView<T extends Adapter> {

    /**
     * The same signatures as AdapterView's, so the methods Gallery inherits already implement this
     * interface.
     */
    T getAdapter();

    int getCount();

    int getSelectedItemPosition();

    View getSelectedView();

    /**
     * Told when the page in the middle of the gallery changes. With callbacks during a fling
     * turned off, that is once the page has settled.
     */
    interface OnItemSelectedListener {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }
}
