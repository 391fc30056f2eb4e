/*
 * Lists a patient's drugs. Each row shows the drug name, "Prescriber: " followed by the
 * prescriber's full name, and the prescription date formatted by TimeStampUtil. Rows are recycled
 * through a ViewHolder kept in the view's tag. The list comes from the constructor, and it is
 * later swapped by addAll or emptied in place by clear.
 */
package com.dravitor.android.ui.prescriber.script;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.utils.TimeStampUtil;

import java.util.List;

public class PatientDrugsAdapter extends BaseAdapter {

    public static final String TAG = PatientDrugsAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;
    private List<Drug> mDrugs;

    public PatientDrugsAdapter(Context context, List<Drug> drugs) {
        mDrugs = drugs;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        final Drug scriptItem = getItem(position);
        if (view == null) {
            // Inflated with no parent, so the row is not attached here; a new holder is created
            // and stored as the tag for later reuse.
            view = mLayoutInflater.inflate(R.layout.item_drug, null);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            // A recycled row already carries its holder, and resetViews looks up its TextViews
            // again from that view.
            vh = (ViewHolder) view.getTag();
            vh.resetViews(view);
        }
        vh.drugName.setText(scriptItem.getName());
        // Each drug must have a non-null prescriber, because its full name is read directly.
        vh.prescriber.setText("Prescriber: " + scriptItem.getPrescriber().getFullName());
        vh.datePrescribed
                .setText(new TimeStampUtil().getTimeLocalDrugAdapter(scriptItem.getCreatedAt()));

        return view;
    }

    @Override
    public Drug getItem(int i) {
        return mDrugs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        // Unlike clear, this does not guard against a null list.
        return mDrugs.size();
    }

    /**
     * Replaces the list reference instead of appending to it, and calls no notify method. The rows
     * change only when something else notifies the adapter.
     */
    public void addAll(List<Drug> drugs) {
        mDrugs = drugs;
    }

    public void clear() {
        // Empties the same list object that was passed in, so the caller's list is emptied too.
        if (mDrugs != null)
            mDrugs.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the three TextViews of one row so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {

        TextView drugName;
        TextView prescriber;
        TextView datePrescribed;

        public ViewHolder(View view) {
            setupViews(view);
        }

        private void setupViews(View view) {
            this.drugName = (TextView) view.findViewById(R.id.drug_name);
            this.prescriber = (TextView) view.findViewById(R.id.prescriber);
            this.datePrescribed = (TextView) view.findViewById(R.id.date_prescribed);
        }

        /**
         * Drops the cached references and finds them again in the given view.
         */
        public void resetViews(View view) {
            this.drugName = null;
            this.prescriber = null;
            this.datePrescribed = null;
            setupViews(view);
        }
    }
}
