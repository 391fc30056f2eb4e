/*
 * Shows a list of Drug records as prescription_item rows, each filled with the drug's name (or its
 * notes when there is no name), the prescriber's full name and the formatted creation time. The
 * adapter reads the list passed to its constructor and holds two flags fixed at construction. A
 * tap on a row hands the row's drug and both flags to the owning fragment through Callbacks. The
 * constructor requires that fragment to implement Callbacks.
 */
package com.dravitor.android.ui.patient.refills;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.utils.TimeStampUtil;

import java.util.List;

public class PatientRefillAdapter extends BaseAdapter {

    /**
     * The owning fragment implements this to learn which drug was tapped, along with the two flags
     * this adapter was built with.
     */
    public interface Callbacks {
        void itemClicked(Drug drug, boolean selectPharmacy, boolean submittedToDoctor);
    }

    /**
     * Holds the caller's list by reference. Rows reflect changes the caller makes to it once the
     * view is rebound.
     */
    List<Drug> mDrugs;
    private Callbacks mCallback;
    private boolean selectPharmacy;
    private boolean submittedToDoctor;


    public PatientRefillAdapter(List<Drug> prescriptions, PatientRefillFragment f, boolean selectPharmacy, boolean submittedToDoctor){

        this.mDrugs = prescriptions;
        this.selectPharmacy = selectPharmacy;
        this.submittedToDoctor = submittedToDoctor;
        try {
            // A fragment that does not implement Callbacks fails here, at construction, rather
            // than on the first click.
            this.mCallback = (Callbacks) f;
        } catch (ClassCastException exception) {
            throw new ClassCastException("Does not implement RefillAdapterPatient.Callbacks");
        }   }

    @Override
    public int getCount() {
        return mDrugs.size();
    }

    @Override
    public Object getItem(int position) {
        return mDrugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A recycled row is reused and only missing rows are inflated. Inflating with attachToRoot
        // false leaves adding the row to the list itself.
        if(v == null){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescription_item, parent, false);
        }

        Drug drug = mDrugs.get(position);
        TimeStampUtil mTimeStampUtil = new TimeStampUtil();
        TextView mPrescriptionNameView = (TextView)v.findViewById(R.id.prescription_name);

        // Name wins when it is non-null and non-empty. For example, a name of "" with notes "see
        // doctor" shows "see doctor".
        if(drug.getName() != null && !drug.getName().isEmpty()){
            mPrescriptionNameView.setText(drug.getName());

        } else {
            mPrescriptionNameView.setText(drug.getNotes());

        }
        TextView drName = (TextView)v.findViewById(R.id.doctor_name);
        TextView date = (TextView)v.findViewById(R.id.prescription_date);

        drName.setText(drug.getPrescriber().getFullName());
        date.setText(mTimeStampUtil.getTimeLocalDrugAdapter(drug.getCreatedAt()));

        // The listener is replaced on every bind, so a recycled row reports the drug now shown,
        // not the one it held before.
        v.findViewById(R.id.prescription_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.itemClicked(drug, selectPharmacy, submittedToDoctor);
            }
        });

        return v;
    }
}
