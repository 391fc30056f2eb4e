/*
 * Supplies the suggestion rows for a patient search field. A Filter sends the typed text to the
 * network client once it reaches three characters. It publishes the patients, or a single
 * placeholder row with a network-error or no-match message, into mPatients. Each row shows a full
 * name and a birth date. A click recovers the chosen patient by matching the row's displayed name
 * and birth date against mPatients, then reports each match to the hosting fragment through
 * Callbacks.
 */
package com.dravitor.android.ui.prescriber.script;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Result;

import java.util.ArrayList;
import java.util.List;

public class PatientAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private NetworkClient mNetworkClient;
    private Callbacks mCallback;
    /**
     * Null until the first published filter result; getCount treats null as zero rows.
     */
    private List<Patient> mPatients;
    private Context mContext;
    private Fragment mFragment;

    public PatientAutoCompleteAdapter(Context context, NetworkClient networkClient,
            Fragment fragment) {
        super();
        mContext = context;
        mFragment = fragment;
        mNetworkClient = networkClient;
        try {
            // Construction fails with a ClassCastException naming the interface unless the
            // fragment implements Callbacks.
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientAutoCompleteAdapter.Callbacks");
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mPatients != null ? mPatients.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns Object, so getView casts the result back to Patient.
        return mPatients != null ? mPatients.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Patient myPatient = null;
        if (getItem(position) != null) {
            myPatient = (Patient) getItem(position);
        }
        // A recycled row is reused and only a missing one is inflated.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.patient_item, parent, false);
        }
        TextView patientName = (TextView) v.findViewById(R.id.patient_item_name);
        if (myPatient != null) {
            patientName.setText(myPatient.getFullName());
        }
        myPatient.getFullName();
        // Rows whose full name equals one of these message strings get no click listener. Every
        // other row gets a fresh OnPatientClick.
        if (myPatient.getFullName().equals(mContext.getString(R.string.patient_auto_network_error_space))
                || myPatient.getFullName()
                .equals("No patients found matching this name. ")) { // TODO :: move to string res
            v.setOnClickListener(null);
        } else {
            v.setOnClickListener(new OnPatientClick());
        }
        // The birth date text is what the click handler later matches on, together with the name.
        final TextView birthDate = (TextView) v.findViewById(R.id.patient_item_birthdate);
        if (myPatient != null) {
            birthDate.setText(myPatient.getDateOfBirthString());
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Unlike the drug adapter, this test uses the constraint itself. "Jo" returns an
                // empty FilterResults and sends no request.
                if (constraint.length() >= 3) {
                    Result<List<Patient>> patientsResult = mNetworkClient
                            .queryPatients(constraint.toString());
                    if (patientsResult.getError() != null) {
                        ArrayList<Patient> error = new ArrayList<>();
                        // A failed query becomes one placeholder Patient whose first argument is
                        // the network-error message and whose other two arguments are empty
                        // strings.
                        Patient errorDialog = new Patient(
                                mContext.getString(
                                        R.string.patient_auto_network_error), "", "");
                        error.add(errorDialog);
                        filterResults.values = error;
                        filterResults.count = error.size();
                    } else {
                        List<Patient> patients = patientsResult.getModel();
                        // A null or empty model becomes one placeholder Patient carrying the
                        // no-match text, so the dropdown is not left blank.
                        if (patients == null || patients.isEmpty()) {
                            patients = new ArrayList<>();
                            Patient emptyDialog = new Patient(
                                    "No patients found matching this name.", "", "");
                            patients.add(emptyDialog);
                        }
                        filterResults.values = patients;
                        filterResults.count = patients.size();
                    }
                }
                return filterResults;
            }
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaced even when the fragment is not visible; for queries under three
                // characters it becomes null.
                mPatients = (List<Patient>) results.values;
                // In case filter gets returned after view change
                if (mContext != null && mFragment != null && mFragment.isVisible()) {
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

    private class OnPatientClick implements View.OnClickListener {
        public void onClick(View view) {
            // The patient is found by the row's visible text rather than by position. It reads the
            // name and birth date shown in the clicked view.
            final TextView patientNameTxtView = (TextView) view.findViewById(R.id.patient_item_name);
            final String patientName = patientNameTxtView.getText().toString();
            final TextView birthDateTxtView = (TextView) view.findViewById(R.id.patient_item_birthdate);
            final String birthDate = birthDateTxtView.getText().toString();
            // Patients with a birth date must match both name and date. Patients without one match
            // on name alone. Every match fires patientClick, so two undated patients with the same
            // name produce two callbacks.
            for (Patient myPatient : mPatients) {
                if (myPatient.getDateOfBirthString() != null) {
                    if (myPatient.getFullName().equals(patientName) && myPatient.getDateOfBirthString().equals(birthDate)) {
                        mCallback.patientClick(myPatient);
                    }
                } else if (myPatient.getFullName().equals(patientName)) {
                    mCallback.patientClick(myPatient);
                }
            }
        }
    }

    /**
     * Implemented by the hosting fragment to receive the patient picked from the suggestions.
     */
    public interface Callbacks {
        void patientClick(Patient patient);
    }

}
