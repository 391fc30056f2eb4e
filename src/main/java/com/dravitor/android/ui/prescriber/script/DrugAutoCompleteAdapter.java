/*
 * Supplies the suggestion rows for a drug search field. A Filter queries the network client on a
 * worker thread once the field holds at least three characters. It publishes either the returned
 * drugs or a single placeholder row, carrying a network-error or no-results message, into the
 * shared list mDrugs. getView shows each drug as brand name, bracketed generic name and dosage,
 * and attaches a click listener unless the row is a placeholder. Clicking a real drug finds three
 * sibling EditTexts above the search field and passes them, with the drug, to the hosting fragment
 * through Callbacks.
 */
package com.dravitor.android.ui.prescriber.script;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Result;

import java.util.ArrayList;
import java.util.List;

public class DrugAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private NetworkClient mNetworkClient;
    /**
     * Used twice: its current text decides whether filtering queries at all, and its grandparent
     * view is where the click handler looks up the amount, unit and count fields.
     */
    private AutoCompleteTextView mAutoCompleteTextView;
    private Callbacks mCallback;
    /**
     * Written only by publishResults; it stays null until the first filter result is published,
     * and getCount treats null as an empty list.
     */
    private List<Drug> mDrugs;
    private Context mContext;
    private Fragment mFragment;

    public DrugAutoCompleteAdapter(Context context, NetworkClient networkClient,
            AutoCompleteTextView autoCompleteTextView, Fragment fragment) {
        super();
        mContext = context;
        mFragment = fragment;
        mNetworkClient = networkClient;
        mAutoCompleteTextView = autoCompleteTextView;
        try {
            // The fragment must implement Callbacks; otherwise construction fails with a
            // ClassCastException whose message names the interface.
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement DrugAutoCompleteAdapter.Callbacks");
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell suggestions apart.
        return 0;
    }

    @Override
    public int getCount() {
        return mDrugs != null ? mDrugs.size() : 0;
    }

    @Override
    public Drug getItem(int position) {
        return mDrugs != null && !mDrugs.isEmpty() ? mDrugs.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, and a new row is inflated only when none is
        // supplied. For that reason the generic-name and info fields are cleared explicitly
        // whenever their data is missing.
        View v = convertView;
        Drug drug = getItem(position);
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.drug_lookup_item, parent, false);
        }
        TextView brandName = (TextView) v.findViewById(R.id.drugItem_brandName);
        TextView genericName = (TextView) v.findViewById(R.id.drugItem_genericName);
        TextView info = (TextView) v.findViewById(R.id.drugItem_infoTextView);
        if (drug != null) {
            if (drug.getProprietaryName() != null) {
                brandName.setText(drug.getProprietaryName());
            }
            if (drug.getGenericName() != null) {
                // The generic name is wrapped in the open_para and close_para resource strings,
                // for example around "ibuprofen".
                genericName.setText(parent.getResources().getString(R.string.open_para)
                        + drug.getGenericName() + parent.getResources()
                        .getString(R.string.close_para));
            } else {
                genericName.setText("");
            }
            if (drug.getDosage() != null && drug.getDosageUnits() != null) {
                // Dosage and units are joined with no separator, so 200 and "mg" display as
                // "200mg".
                info.setText(drug.getDosage() + drug.getDosageUnits());
            } else {
                info.setText("");
            }
            // Placeholder rows are recognised by comparing the proprietary name with the
            // network_error and no_drugs_error strings the filter used to build them. Clearing the
            // listener makes those rows do nothing when tapped.
            if (drug.getProprietaryName() != null && (drug.getProprietaryName()
                    .equals(parent.getResources().getString(R.string.network_error))
                    || drug.getProprietaryName()
                    .equals(parent.getResources().getString(R.string.no_drugs_error)))) {
                v.setOnClickListener(null);
            } else {
                v.setOnClickListener(new OnDrugClick(drug));
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // The three-character test reads the field's own text, not the constraint. A query
                // of two characters leaves FilterResults with null values and count 0, so no
                // request is sent.
                final String queryStringSoFar = mAutoCompleteTextView.getText().toString();
                if (queryStringSoFar.length() >= 3) {
                    // performFiltering runs on the Filter's background thread, so this blocking
                    // network call does not run on the UI thread.
                    Result<List<Drug>> drugResult = mNetworkClient
                            .queryDrugs(constraint.toString());
                    if (drugResult.getError() != null) {
                        ArrayList<Drug> error = new ArrayList<>();
                        // A network failure becomes a one-item list whose proprietary name is the
                        // network_error message, with a null second argument.
                        Drug errorDialog = new Drug(
                                mContext.getResources().getString(R.string.network_error), null);
                        error.add(errorDialog);
                        filterResults.values = error;
                        filterResults.count = error.size();
                    } else {
                        List<Drug> drugs = drugResult.getModel();
                        // A null or empty model is replaced by a one-item list holding the
                        // no_drugs_error message, so the dropdown still shows a row.
                        if (drugs == null || drugs.isEmpty()) {
                            drugs = new ArrayList<>();
                            Drug emptyDialog = new Drug(
                                    mContext.getResources().getString(R.string.no_drugs_error),
                                    null);
                            drugs.add(emptyDialog);
                        }
                        filterResults.values = drugs;
                        filterResults.count = drugs.size();
                    }
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // mDrugs is replaced even when the fragment is hidden. For short queries the
                // values are null, which makes getCount return 0.
                mDrugs = (List<Drug>) results.values;
                // In case filter gets returned after view change
                if (mContext != null && mFragment != null && mFragment.isVisible()) {
                    // A positive count redraws the dropdown. Otherwise the adapter reports its
                    // data as invalidated.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            }
        };
        return myFilter;
    }

    private class OnDrugClick implements View.OnClickListener {
        private Drug drug;

        public OnDrugClick(Drug drug) {
            this.drug = drug;
        }

        public void onClick(View view) {
            // The three inputs are searched for two parents above the search field. If the layout
            // moves them out of that ancestor, findViewById returns null and null is passed on to
            // the callback.
            EditText amount = (EditText) ((ViewGroup) mAutoCompleteTextView.getParent().getParent())
                    .findViewById(R.id.drug_amountEditText);
            EditText units = (EditText) ((ViewGroup) mAutoCompleteTextView.getParent().getParent())
                    .findViewById(R.id.drug_unitEditText);
            EditText number = (EditText) ((ViewGroup) mAutoCompleteTextView.getParent().getParent())
                    .findViewById(R.id.drug_numberTakenEditText);
            mCallback.drugClick(drug, mAutoCompleteTextView, amount, units, number);
        }
    }

    /**
     * Implemented by the hosting fragment, which receives the chosen drug together with the field
     * and the three inputs, and fills them itself.
     */
    public interface Callbacks {
        void drugClick(Drug drug, AutoCompleteTextView autoCompleteTextView, EditText amount,
                EditText units, EditText number);
    }
}
