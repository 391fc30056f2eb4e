/*
 * Adapts a list of drugs to rows that show a nickname, a medication name and a remove button.
 * getView inflates a row only when no recycled view is offered, and keeps the row's ViewHolder in
 * its tag. It then binds the drug at that position on every call. A tap on the remove button is
 * passed through the Callbacks interface to the owning fragment, which does the actual removal.
 */
package com.dravitor.android.ui.prescriber.medications;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Drug;

import java.util.List;

public class FavoriteMedicationsListAdapter extends BaseAdapter {

    /**
     * Caches the row's views so that binding a recycled row needs no further lookups.
     */
    public class ViewHolder {

        /* ---------------------------------------------------------------------------------------------------------------------------------------------
         *  UI elements
         * -------------------------------------------------------------------------------------------------------------------------------------------*/

        Button removeButton;

        TextView medicationNickNameTextView;

        TextView medicationNameTextView;

        /* ---------------------------------------------------------------------------------------------------------------------------------------------
         *  Constructor
         * -------------------------------------------------------------------------------------------------------------------------------------------*/

        ViewHolder(View itemView) {
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Implemented by the owner passed to the constructor; the adapter only reports which drug's
     * button was tapped.
     */
    public interface Callbacks {
        void removeMedication(Drug whitelistedMedication);
    }

    /**
     * Each listener is tied to one drug, so a tap reports the drug bound to the row at that time.
     */
    private class OnListButtonClick implements View.OnClickListener {
        private Drug medication;

        public OnListButtonClick(Drug medication) {
            this.medication = medication;
        }

        @Override
        public void onClick(View view) {

            // The null check covers an adapter built with a null owner, since casting null does
            // not throw.
            if (mCallbacks != null) {
                mCallbacks.removeMedication(this.medication);
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------------------------------------------------------
     *  Private members and constants
     * -------------------------------------------------------------------------------------------------------------------------------------------*/

    private List<Drug> mFavoriteMedications;
    private Callbacks mCallbacks;

    /* ---------------------------------------------------------------------------------------------------------------------------------------------
     *  Constructor
     * -------------------------------------------------------------------------------------------------------------------------------------------*/

    public FavoriteMedicationsListAdapter(List<Drug> favoriteMedications, Fragment owner) {
        // The reference is stored, not copied, so the caller's later changes to this list show up
        // after notifyDataSetChanged.
        mFavoriteMedications = favoriteMedications;

        // The owner must implement Callbacks; if it does not, construction fails right away
        // instead of on the first tap.
        try {
            mCallbacks =  (Callbacks) owner;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Does not implement DoctorCardListAdapter.Callbacks");
        }
    }

    /* ---------------------------------------------------------------------------------------------------------------------------------------------
     *  Adapter implemented methods
     * -------------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public int getCount() {
        // The count always follows the current list, so removing an item and notifying the adapter
        // shortens the list view.
        return mFavoriteMedications.size();
    }

    @Override
    public Drug getItem(int position) {
        return mFavoriteMedications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /* ---------------------------------------------------------------------------------------------------------------------------------------------
     *  Public methods
     * -------------------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * Updates the data in the list view.
     */
    public void setFavoriteMedications(List<Drug> favoriteMedications) {
        // Swaps in the new list reference and redraws. The fragment passes its own list, so both
        // sides then share one object.
        mFavoriteMedications = favoriteMedications;
        notifyDataSetChanged();
    }

    /* ---------------------------------------------------------------------------------------------------------------------------------------------
     *  View creation methods
     * -------------------------------------------------------------------------------------------------------------------------------------------*/

    private View createView(int position, View v, ViewGroup parent) {
        // Inflates with the parent for layout parameters but does not attach the row, since the
        // ListView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_medication_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    private View bindView(int position, View view, ViewGroup parent) {
        Drug favoriteMedication = getItem(position);

        // Only rows made by createView carry a ViewHolder tag; the null checks skip binding for a
        // missing holder or a null drug.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null && favoriteMedication != null) {
            holder.medicationNickNameTextView.setText(favoriteMedication.getName());
            holder.medicationNameTextView.setText(favoriteMedication.getMedicationName());
            // A new listener is set on each bind, because a recycled row may now show a different
            // drug.
            holder.removeButton.setOnClickListener(new OnListButtonClick(favoriteMedication));
        }
        return view;
    }

    /* ---------------------------------------------------------------------------------------------------------------------------------------------
     *  Adapter implemented views
     * -------------------------------------------------------------------------------------------------------------------------------------------*/
    @Override
    public View getView(final int position, View v, final ViewGroup parent) {

        // create new
        if (v == null) {
            // A view is inflated only when the list offers none to reuse; otherwise the recycled
            // row is simply rebound below.
            v = createView(position, v, parent);
        }

        // bind new
        bindView(position, v, parent);

        return v;
    }
}
