package com.dravitor.android.ui.prescriber.message;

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
import com.dravitor.android.network.models.Doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests prescribers by name for a new message. The logged-in prescriber is left out, and a
 * placeholder row is shown when nothing matches. Tapping a row passes the matching Doctor to
 * Callbacks.doctorClick.
 */
public class PrescriberAutoCompleteAdapter extends BaseAdapter implements Filterable {

    public static final String TAG = PrescriberAutoCompleteAdapter.class.getSimpleName();
    private Callbacks mCallback;
    private Context mContext;
    private Fragment mFragment;
    private List<Doctor> mDoctors;
    private List<Doctor> mFilteredDoctors;
    private Integer mAuthPrescriberId;

    public interface Callbacks {
        void doctorClick(Doctor doctor);
    }

    /**
     * The fragment must implement Callbacks, or this throws ClassCastException. authDoctorId may
     * be null, and then no doctor is left out by id.
     */
    public PrescriberAutoCompleteAdapter(Context context, List<Doctor> doctors, Fragment fragment, Integer authDoctorId) {
        mContext = context;
        mDoctors = doctors;
        mAuthPrescriberId = authDoctorId;
        mFragment = fragment;

        try {
            mCallback = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement DoctorAutoCompleteAdapter.Callbacks");
        }
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // mFilteredDoctors stays null until the first filter run publishes, so the list is empty
        // until then.
        return mFilteredDoctors != null ? mFilteredDoctors.size() : 0;
    }

    @Override
    public Doctor getItem(final int position) {
        return mFilteredDoctors != null ? mFilteredDoctors.get(position) : null;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Doctor doctor = null;
        if (getItem(position) != null) {
            doctor = getItem(position);
        }

        // Layout is not cached
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.patient_item, parent, false);
        }

        TextView doctorName = ((TextView) convertView.findViewById(R.id.patient_item_name));

        // Rows with no doctor or no full name show an empty name.
        String name = "";
        if (doctor != null && doctor.getFullName() != null) {
            name = doctor.getFullName();
        }
        doctorName.setText(name);

        //If it is the no results or network error message, remove the click listener
        if (name.equals(mContext.getString(R.string.patient_auto_network_error_space))
                || name.contains("No prescribers found.")) {

            // Rows showing the network error text or the no-match text get no listener, so tapping
            // them does nothing.
            convertView.setOnClickListener(null);

        } else {

            //Set click listener
            convertView.setOnClickListener(new OnDoctorClick());

        }

        //Set email text
        TextView emailText = ((TextView) convertView.findViewById(R.id.patient_item_birthdate));
        if (doctor != null) {
            emailText.setText(doctor.getEmail());
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. performFiltering runs off the UI thread and
        // publishResults runs on it.
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<Doctor> filteredDoctors = new ArrayList<>();
                for (Doctor doctor : mDoctors) {
                    // Matching is a case-sensitive substring test. For example "Smi" matches "John
                    // Smith" but "smi" does not.
                    if (doctor.getFullName().contains(constraint.toString())) {
                        // If either id is null, the doctor cannot be compared with the logged-in
                        // one, so it is kept and a log line is written.
                        if (doctor.getId() == null || mAuthPrescriberId == null) {
                            Log.e(TAG, "The authorized doctor or doctor being compared to had a null id.  mAuthPrescriberId: " + mAuthPrescriberId
                                    + ", doctor.getId(): " + doctor.getId());
                            filteredDoctors.add(doctor);
                        } else {
                            //This doctor that you are typing is not the one logged in, therefore we will display them
                            //so you can choose them to send a message to
                            if (!doctor.getId().equals(mAuthPrescriberId)) {
                                filteredDoctors.add(doctor);
                            }
                        }
                    }
                }
                //This is for if no doctors are found and autocomplete cant display anything
                if (filteredDoctors.isEmpty()) {
                    // This placeholder keeps the dropdown from being empty. It also means
                    // performFiltering never returns zero results.
                    Doctor emptyDialog = new Doctor("No prescribers found.", "");
                    filteredDoctors.add(emptyDialog);
                }
                //End for no results empty list dialog
                filterResults.values = filteredDoctors;
                filterResults.count = filteredDoctors.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Results are stored before the visibility check, so a hidden fragment still gets
                // the new list when it is next drawn.
                mFilteredDoctors = (List<Doctor>) results.values;

                // Skip notifying when the context or fragment is gone or the fragment is not
                // visible.
                if (mContext == null || mFragment == null || !mFragment.isVisible()) {
                    return;
                }

                if (results != null && results.count > 0) {
                  /*Since this can only called when a search is executed, this will update the list with the search
                  results every time a search is executed.*/
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        return myFilter;
    }

    /**
     * Maps a tapped row back to a Doctor by comparing the displayed name and email text with
     * mDoctors, not with the filtered list. Every match fires the callback, so doctors with the
     * same name and email fire it more than once.
     */
    private class OnDoctorClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //Get the text view, give to callback.
            TextView patientNameTextView = ((TextView) v.findViewById(R.id.patient_item_name));
            String doctorName = patientNameTextView.getText().toString();
            //Also grab the email
            TextView emailTextView = ((TextView) v.findViewById(R.id.patient_item_birthdate));
            String email = emailTextView.getText().toString();

            //Now, go through the doctors list, and return the full doctor instance
            for (Doctor doctor : mDoctors) {
                // When a doctor has no email, the match uses the name alone. Only a doctor with
                // neither name nor email is logged and reported to Crashlytics.
                if (doctor.getFullName() == null || doctor.getEmail() == null) {
                    if (doctor.getFullName() != null && doctor.getFullName().equals(doctorName)) {
                        mCallback.doctorClick(doctor);
                    } else if (doctor.getFullName() == null && doctor.getEmail() == null) {
                        Log.wtf(TAG, "Why are both the full name and email for the doctor null??");
                        Crashlytics.logException(new NullPointerException("Doctor full name and doctor email were both null"));
                    }
                } else {
                    if (doctor.getFullName().equals(doctorName) && doctor.getEmail().equals(email)) {
                        mCallback.doctorClick(doctor);
                    }
                }

            }
        }
    }
}
