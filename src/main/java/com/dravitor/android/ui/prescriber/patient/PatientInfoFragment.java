/*
 * Shows one patient's profile in a list: a header view with the patient's details and favorite
 * pharmacy, followed by one adapter row per active medication. Each resume starts a chain of
 * background requests: the patient by the id in the fragment arguments, then that patient's active
 * medications, then the default pharmacy when the patient has one. Each step stores its result in
 * a field and starts the next, and the last step calls setLayout. The progress bar replaces the
 * list until setLayout runs. A failure or timeout at any step shows a toast and pops the back
 * stack.
 */
package com.dravitor.android.ui.prescriber.patient;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Pharmacy;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

public class PatientInfoFragment extends RightLockedRoboFragment implements PatientDrugsAdapter.Callbacks {

    public static final String TAG = PatientInfoFragment.class.getSimpleName();

    /**
     * Argument key whose String value is the patient id sent to the first request; loadList reads
     * it, so the arguments bundle must contain it.
     */
    public static final String PATIENT_ID_KEY = "patient_id";

    @InjectView(R.id.patient_meds_listView)
    public ListView mListView;

    @InjectView(R.id.patient_progressBar)
    public RelativeLayout mProgressBar;

    @Inject
    public PreferenceUtil mPreferenceUtil;

    @Inject
    public NetworkClient mNetworkClient;

    /**
     * Filled in request order (patient, then drugs, then pharmacy); setLayout reads all three, so
     * it must run only after the chain has set mPatient and mDrugs.
     */
    private Patient mPatient;
    private List<Drug> mDrugs;
    private Pharmacy mPharmacy;
    /**
     * Copied from the header holder when the header is built, so that later loads can toggle the
     * no-medications label without rebuilding the header.
     */
    TextView mMedsListTextView;
    View mMedsDivider;

    private RightLockedRoboFragment.Callbacks mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement RightLockedRoboFragment.Callbacks; if it does not,
        // attaching fails at once with a ClassCastException.
        try {
            mCallback = (RightLockedRoboFragment.Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PatientsInfoFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_patient_info, container, false);
        // Binds mListView and mProgressBar before any lifecycle method touches them.
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume means returning to this screen fetches the patient and
        // medications again.
        loadList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the bound view fields once the fragment is destroyed.
        ButterKnife.reset(this);
    }

    @Override
    public void loadList() {
        showProgressBar();
        // getArguments() must be non-null and hold the id under PATIENT_ID_KEY; the id is passed
        // as the first and only task parameter.
        String id = getArguments().getString(PATIENT_ID_KEY);
        new GetPatientAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    private void setLayout() {
        setDrugList();
        showLayout();
    }

    /**
     * Needs mPatient and mDrugs set by the request chain; the header is created only on the first
     * load, and later loads only rebuild the adapter.
     */
    private void setDrugList() {
        Set<Drug> medsSet = new HashSet<>();

        // A header is added only when the list has none. Later loads keep the first header's
        // patient and pharmacy text and only toggle the no-medications label through the stored
        // references.
        if (mListView.getHeaderViewsCount() == 0) {
            mListView.addHeaderView(setupPatientHeader(!mDrugs.isEmpty()));
        } else {
            // With medications present, the label and divider are hidden; with an empty list, they
            // are shown in place of rows.
            if(!mDrugs.isEmpty()) {
                mMedsDivider.setVisibility(View.GONE);
                mMedsListTextView.setVisibility(View.GONE);
            } else {
                mMedsDivider.setVisibility(View.VISIBLE);
                mMedsListTextView.setVisibility(View.VISIBLE);
            }
        }

        if (!mDrugs.isEmpty()) {
            // Copying into a HashSet drops duplicate drugs as judged by Drug equality, and the
            // rows' order then follows the set rather than the server list.
            medsSet.addAll(mDrugs);
            PatientDrugsAdapter adapter = new PatientDrugsAdapter(getActivity(), medsSet, mNetworkClient, this);
            mListView.setAdapter(adapter);
        } else {
            // An empty set still gets an adapter, so a list that once had medications shows no
            // stale rows.
            mListView.setAdapter(new PatientDrugsAdapter(getActivity(), medsSet, mNetworkClient, this));
        }
    }

    /**
     * @param hasActiveMeds which header text to display
     * @return header view for patient profile
     */
    private View setupPatientHeader(boolean hasActiveMeds) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the view is handed to addHeaderView rather than attached
        // here.
        View view = inflater.inflate(R.layout.patient_info_header, null);
        PatientHeaderHolder holder = new PatientHeaderHolder(view);

        holder.mNameTextView.setText(mPatient.getFullName());
        holder.mBirthDateTextView.setText(getString(R.string.date_birth) + mPatient.getDateOfBirthString());
        holder.mEmailTextView.setText(mPatient.getEmail());
        holder.mPhoneTextView.setText(getString(R.string.phone_colon) + mPatient.getPhone());
        holder.mSSNTextView.setText(mPatient.getSsn());

        /*
         * Formats this to:
         *
         * <String street>
         * <String city>, <String state> <String zip>
         */

        String city = "", state = "", zip = "", street = "";
        if (mPatient.getAddress().getCity() != null) {
            city = mPatient.getAddress().getCity();
        }

        if (mPatient.getAddress().getState() != null) {
            state = mPatient.getAddress().getState();
        }

        if (mPatient.getAddress().getZip() != null) {
            zip = mPatient.getAddress().getZip();
        }

        if (mPatient.getAddress().getStreet() != null) {
            street = mPatient.getAddress().getStreet();
        }

        // Example: street "1 Main St" with no city, state or zip gives "1 Main St", a newline,
        // then the na string.
        if (TextUtils.isEmpty(city) && TextUtils.isEmpty(state) && TextUtils.isEmpty(zip)) {
            holder.mPatientAddress.setText(street + "\n" + getString(R.string.na));
        } else {
            // Example: city "Austin", state "TX", zip "78701" gives the street, a newline,
            // "Austin", the comma_space string, then "TX 78701". If only the zip is present, the
            // second line still starts with comma_space, followed by a space and the zip.
            holder.mPatientAddress.setText(street + "\n" + city + getString(R.string.comma_space) +
                    state + " " + zip);
        }

        // mPharmacy stays null when the patient has no default pharmacy, because GetMedsAsnyc then
        // skips the pharmacy request.
        if (mPharmacy != null) {
            holder.mPatientFavoritePharmacyAddress.setVisibility(View.VISIBLE);
            holder.mPatientFavoritePharmacyName.setText(mPharmacy.getName());
            holder.mPatientFavoritePharmacyAddress.setText(mPharmacy.getAddress().getStreet() + "\n" +
                    mPharmacy.getAddress().getCity() + ", " + mPharmacy.getAddress().getState() + " " + mPharmacy.getAddress().getZip());
        } else {
            holder.mPatientFavoritePharmacyName.setText(getString(R.string.no_favorite_pharmacy));
            holder.mPatientFavoritePharmacyAddress.setVisibility(View.GONE);
        }

        // Addresses become map links only when the preference reports a map app, and the links are
        // then colored teal.
        if (mPreferenceUtil.getMapAppExists()) {
            Linkify.addLinks(holder.mPatientAddress, Linkify.MAP_ADDRESSES);
            Linkify.addLinks(holder.mPatientFavoritePharmacyAddress, Linkify.MAP_ADDRESSES);
            holder.mPatientAddress.setLinkTextColor(getResources().getColor(R.color.teal));
            holder.mPatientFavoritePharmacyAddress.setLinkTextColor(getResources().getColor(R.color.teal));
        }

        // Kept so that setDrugList can change the label and divider on later loads, after this
        // holder is gone.
        mMedsListTextView = holder.mMedsListTextView;
        mMedsDivider = holder.mMedsDivider;

        // hasActiveMeds comes from the first load's drug list; setDrugList handles the same toggle
        // for later loads.
        if(hasActiveMeds) {
            holder.mMedsDivider.setVisibility(View.GONE);
            holder.mMedsListTextView.setVisibility(View.GONE);
        } else {
            holder.mMedsDivider.setVisibility(View.VISIBLE);
            holder.mMedsListTextView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * The progress bar and the list are shown in turn, never together; showLayout reverses this.
     */
    @Override
    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void showLayout() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the header's views; the constructor binds all of them through ButterKnife from the
     * given header view.
     */
    static class PatientHeaderHolder {

        @InjectView(R.id.patient_name)
        TextView mNameTextView;

        @InjectView(R.id.patient_birthdate)
        TextView mBirthDateTextView;

        @InjectView(R.id.patient_email)
        TextView mEmailTextView;

        @InjectView(R.id.patient_phone)
        TextView mPhoneTextView;

        @InjectView(R.id.patient_ssn)
        TextView mSSNTextView;

        @InjectView(R.id.patient_address)
        TextView mPatientAddress;

        @InjectView(R.id.patient_favorite_pharmacy_name)
        TextView mPatientFavoritePharmacyName;

        @InjectView(R.id.patient_favorite_pharmacy_address)
        TextView mPatientFavoritePharmacyAddress;

        @InjectView(R.id.patient_meds_listText)
        TextView mMedsListTextView;

        @InjectView(R.id.meds_divider)
        View mMedsDivider;

        PatientHeaderHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private class GetPatientAsync extends BaseRestAsync<String, Patient> {
        @Override
        protected Result<Patient> doInBackground(String... strings) {
            // strings[0] is the patient id from the fragment arguments.
            return mNetworkClient.getPatient(strings[0]);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get patient", error);
            // Callbacks are ignored once the fragment has no activity or is not visible, so no
            // toast or back-stack pop happens for a screen the user has left.
            if (getActivity() != null && PatientInfoFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.error_occurred_loading_patient_info),
                        Toast.LENGTH_SHORT).show();
                // Leaves the screen because no patient details can be shown without the patient.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onSuccess(Patient patient) {
            // Stores the patient first because GetMedsAsnyc.onSuccess reads its default pharmacy
            // id. The numeric id is turned into a String for the next request.
            if (getActivity() != null && PatientInfoFragment.this != null && isVisible()) {
                mPatient = patient;
                new GetMedsAsnyc().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + patient.getId());
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get patient");
            if (getActivity() != null && PatientInfoFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_load_patient_info),
                        Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onEmptyResult() {
            // Only logs, so the chain stops here and setLayout is not called.
            Log.w(TAG, "Empty result returned while trying to get patient");
        }
    }

    private class GetMedsAsnyc extends BaseRestAsync<String, List<Drug>> {
        @Override
        protected Result<List<Drug>> doInBackground(String... strings) {
            return mNetworkClient.getActiveMedicationsList(strings[0]);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get meds", error);
            if (getActivity() != null && PatientInfoFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.error_occurred_loading_patient_info),
                        Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onSuccess(List<Drug> drugs) {
            if (getActivity() != null && PatientInfoFragment.this != null && isVisible()) {
                mDrugs = drugs;
                // Without a default pharmacy, the layout is built right away with mPharmacy left
                // as it was.
                if (mPatient.getDefaultPharmacyId() != null) {
                    new GetPharmacyAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPatient.getDefaultPharmacyId());
                } else {
                    setLayout();
                }
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get meds");
            if (getActivity() != null && PatientInfoFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_load_patient_info),
                        Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result return while trying to get meds");
        }
    }

    private class GetPharmacyAsync extends BaseRestAsync<Integer, Pharmacy> {
        @Override
        protected Result<Pharmacy> doInBackground(Integer... integer) {
            // integer[0] is the patient's default pharmacy id passed from GetMedsAsnyc.
            return mNetworkClient.getPharmacyById(integer[0]);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get pharmacy", error);
            if (getActivity() != null && PatientInfoFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.error_occurred_loading_patient_info), Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onSuccess(Pharmacy pharmacy) {
            if (getActivity() != null && PatientInfoFragment.this != null && isVisible()) {
                // Last step of the chain; mPatient and mDrugs are already set, so setLayout can
                // build the header and rows.
                mPharmacy = pharmacy;
                setLayout();
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get pharmacy");
            if (getActivity() != null && PatientInfoFragment.this != null && isVisible()) {
                Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_load_patient_info),
                        Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onEmptyResult() {
            // Only logs, so setLayout does not run and the progress bar stays visible.
            Log.w(TAG, "Empty result returned while trying to get pharmacy");
        }
    }
}
