/*
 * Backs a prescriber autocomplete. The Filter fetches the doctors who have accepted the patient
 * once the typed text reaches three characters, keeps those whose full name contains that text,
 * and hands the list to the adapter. The adapter shows each one as a row with name and email. A
 * row click reads the shown name and email back from the row, finds the matching Doctor in the
 * same list and passes it to the host fragment's Callbacks. The field mDoctors is shared:
 * publishResults replaces it, and getCount, getItem, getView and the click handler all read it.
 * Error and empty outcomes arrive as placeholder Doctor rows rather than as an empty list.
 */
package com.dravitor.android.ui.patient.message;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.dravitor.android.R;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Result;

import java.util.ArrayList;
import java.util.List;

public class PresriberAutoCompleteAdapter extends BaseAdapter implements Filterable {

    public static final String TAG = PresriberAutoCompleteAdapter.class.getSimpleName();

    private Context mContext;
    private Fragment mFragment;
    private Callbacks mCallback;

    private NetworkClient mNetworkClient;

    /**
     * Current suggestions. This is null before the first filter run and after any run with fewer
     * than three characters, in which case getCount reports 0 and getItem returns null.
     */
    private List<Doctor> mDoctors;

    public interface Callbacks {
        void doctorClick(Doctor doctor);
    }

    /**
     * The fragment must implement Callbacks. Otherwise the cast fails and a ClassCastException
     * with its own message is thrown, so a wrong host fails at construction rather than on the
     * first click.
     */
    public PresriberAutoCompleteAdapter(Context context, NetworkClient networkClient, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
        mNetworkClient = networkClient;

        try {
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientAutoCompleteAdapter.Callbacks");
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids are not used to tell rows apart.
        return 0L;
    }

    @Override
    public int getCount() {
        return mDoctors != null ? mDoctors.size() : 0;
    }

    @Override
    public Doctor getItem(int position) {
        return mDoctors != null ? mDoctors.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Doctor doctor = null;
        if (getItem(position) != null) {
            doctor = getItem(position);
        }

        // A recycled convertView still carries the text and listener of an earlier row, which is
        // why the name and the click listener are set again on every call below.
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            view = vi.inflate(R.layout.patient_item, parent, false);
        }

        TextView doctorName = (TextView) view.findViewById(R.id.patient_item_name);
        String name = "";
        if (doctor != null && doctor.getFullName() != null) {
            name = doctor.getFullName();
        }
        doctorName.setText(name);
        // placeholder rows (network error / no results) are not clickable
        if (name.equals(mContext.getString(R.string.patient_auto_network_error_space)) || name.contains("No prescribers found")) {
            // Clearing is needed because convertView may come from a clickable doctor row.
            view.setOnClickListener(null);
        } else {
            view.setOnClickListener(new OnDoctorClick());
        }
        TextView emailText = (TextView) view.findViewById(R.id.patient_item_birthdate);
        if (doctor != null) {
            emailText.setText(doctor.getEmail());
        }

        return view;
    }

    /**
     * The listener holds no position. It identifies the doctor by comparing the row's displayed
     * name and email with each entry in mDoctors, so every entry that matches triggers
     * doctorClick.
     */
    private class OnDoctorClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView patientNameTextView = (TextView) v.findViewById(R.id.patient_item_name);
            String doctorName = patientNameTextView.getText().toString();
            TextView emailTextView = (TextView) v.findViewById(R.id.patient_item_birthdate);
            String email = emailTextView.getText().toString();
            for (Doctor doctor : mDoctors) {
                if (doctor.getFullName() != null && doctor.getEmail() != null) {
                    if (doctor.getFullName().equals(doctorName) && doctor.getEmail().equals(email)) {
                        mCallback.doctorClick(doctor);
                    }
                } else if (doctor.getFullName() != null && doctor.getFullName().equals(doctorName)) {
                    mCallback.doctorClick(doctor);
                } else {
                    Log.wtf(TAG, "Why are both the full name and email for the doctor null??");
                    Crashlytics.logException(new NullPointerException("Doctor full name" +
                            " and doctor email were both null"));
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // Below three characters nothing is fetched and the results stay empty, with
                // values null and count 0. Typing "ab" therefore clears the list, while "abc"
                // triggers a fetch.
                if (constraint.length() >= 3) {
                    // Fetches the prescribers the patient has been accepted by
                    Result<List<Doctor>> doctorsResult = mNetworkClient.getPatientsAcceptedDoctors();

                    if (doctorsResult.getError() != null) {
                        List<Doctor> error = new ArrayList<>();
                        // A failed request yields a single placeholder row whose name is the
                        // network error string and whose email is empty.
                        Doctor errorDialog = new Doctor(mContext.getString(R.string.patient_auto_network_error), "");
                        error.add(errorDialog);
                        filterResults.values = error;
                        filterResults.count = error.size();
                    } else {
                        List<Doctor> doctors = new ArrayList<>();
                        // keep the prescribers whose name contains the typed text
                        if (doctorsResult.getModel() != null && !doctorsResult.getModel().isEmpty()) {
                            for (Doctor doctor : doctorsResult.getModel()) {
                                // Match.
                                if (doctor.getFullName() != null &&
                                        doctor.getFullName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    doctors.add(doctor);
                                }
                            }

                            // Whether nothing matched or the server returned no doctors, one "No
                            // prescribers found." row is returned, so a completed fetch never
                            // produces an empty list.
                            if (doctors.isEmpty()) {
                                Doctor emptyDialog = new Doctor("No prescribers found.", "");
                                doctors.add(emptyDialog);
                            }
                        } else {
                            Doctor emptyDialog = new Doctor("No prescribers found.", "");
                            doctors.add(emptyDialog);
                        }
                        filterResults.values = doctors;
                        filterResults.count = doctors.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                mDoctors = (List<Doctor>) results.values;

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
}
