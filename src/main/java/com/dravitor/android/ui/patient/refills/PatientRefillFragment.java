/*
 * Shows a patient's prescriptions in three lists (submitted to the doctor, awaiting a pharmacy
 * choice, and current), each with a counter and a panel that opens in place of its button.
 * onAttach takes the host activity as Callbacks, onCreate reads the patient from it, and onResume
 * either fetches the patient first with GetUpdatedPatient or resets the counters and calls
 * loadList. Both loadList and a swipe refresh start GetRefillAsyncPatient, whose success path runs
 * clearAll and then showList, which sorts drugs by state into the lists, increments the counters
 * and installs adapters. Each list is then sized to the full height of its rows, and three flags
 * keep at most one panel open.
 */
package com.dravitor.android.ui.patient.refills;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.ComparatorUtil;
import com.dravitor.android.utils.GoogleAnalyticsUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;

/**
 * The host activity must implement Callbacks, which onAttach checks. This class implements the
 * refresh listener and the adapter's item-click callback, and forwards the clicks to the host.
 */
public class PatientRefillFragment extends RightLockedRoboFragment implements SwipeRefreshLayout.OnRefreshListener, PatientRefillAdapter.Callbacks {

    public static final String TAG = PatientRefillFragment.class.getSimpleName();

    public static final String PATIENT_ITEM_KEY = "patient_item";
    public static final String PRESCRIPTION_KEY = "patient";
    public static final String SINGLE_USER_KEY = "only_one_account";
    public static final String DRUG_KEY = "drugName";

    public ListView submittedToDoctorListview;
    public ListView approvePharmacyListview;
    public ListView currentRxListview;
    public TextView mErrorTextView;
    public ProgressBar mProgressBar;
    public LinearLayout mScrollView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout submittedToDoctorSubmenu;
    LinearLayout approvePharmacySubmenu;
    LinearLayout currentSubmenu;
    LinearLayout submittedToDoctorButton;
    LinearLayout approvePharmacyButton;
    LinearLayout currentButton;
    TextView submittedToDoctorSubmenuTextview;
    TextView approvePharmacySubmenuTextview;
    TextView currentTextView;
    TextView submittedToDoctor;
    TextView approvePharmacy;
    TextView current;
    /**
     * Open-submenu flags. Each show method sets its own flag and closes whichever other one is
     * set, and each hide method clears its own. Starting from all false, at most one is true.
     */
    private boolean submittedToD;
    private boolean approvePh;
    private boolean currentR;
    /**
     * Set in onAttach, which runs before onCreate, where it is first read.
     */
    private PatientRefillFragment.Callbacks mCallback;
    public TextView mPatientTextView;
    /**
     * Null means the patient is not known yet; onResume then fetches it with GetUpdatedPatient
     * instead of loading refills.
     */
    private Patient mPatient;

    @Inject
    public PreferenceUtil mPreferenceUtil;

    @Inject
    private GoogleAnalyticsUtil mGoogleAnalyticsUtil;

    @Inject
    private NetworkClient mNetworkClient;

    /**
     * This interfaces defines the functions that must be implemented by the parent activity
     */
    public interface Callbacks {
        /**
         * Called when the scripts fragment is attached to the parent activity
         */
        void showScriptsDrawer();



        /**
         * Hide the other buttons
         */
        void hideOtherButtons();

        /**
         * Called when a prescription is clicked in the list
         */
        void itemClicked(Drug drug, boolean approvePharmacy, boolean doctor);

        public String getPatientName();
        public void setPatient(Patient patient);
        public Patient getPatient();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        try {
            // A host lacking Callbacks fails here with a ClassCastException carrying a clearer
            // message, before any lifecycle method dereferences mCallback.
            mCallback = (PatientRefillFragment.Callbacks) activity;
        } catch (final ClassCastException e){
            throw new ClassCastException("Does not implement RefillFragmentPatient.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_patient_refill, container, false);

        // Fills every view field through the view injector; all later view access, starting with
        // the next statement, depends on this having run.
        ButterKnife.inject(this, v);

        // Add the listener for the SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(this);

        return v;

    }

    @Override
/**
 * Describe how to initialize our object
 * This code runs before onCreateView is actually called
 *
 *  @param savedInstanceState A mapping from String keys to various Parcelable values.
 */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A new instance starts with no submenu marked open.
        submittedToD = false;
        approvePh = false;
        currentR = false;


        // May be null; onResume handles that case by fetching the patient.
        mPatient = mCallback.getPatient();

    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so mPatientTextView is already bound.
        mCallback.showScriptsDrawer();
        mPatientTextView.setText(mCallback.getPatientName());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPatient == null) {
            // Its onSuccess stores the patient, then resets the counters and loads the refills, so
            // the refill load waits for the patient.
            new GetUpdatedPatient().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Stores the id that GetUpdatedPatient reads, so a later fetch asks for this patient.
            mPreferenceUtil.setPatientId(mPatient.getId());

            mPatientTextView.setText(mCallback.getPatientName());
            // Counters must be reset before loadList, since showList adds to the numbers already
            // on the labels.
            clearAll();
            loadList();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the host to hide its other buttons each time this view is torn down.
        mCallback.hideOtherButtons();
    }

    /**
     * Hides the ProgressBar and the scroll view
     */
    private void hideAllViews() {
        mProgressBar.setVisibility(LinearLayout.GONE);
        mScrollView.setVisibility(LinearLayout.GONE);
    }

    /**
     * Shows the ProgressBar
     */
    public void showProgressBar() {
        mProgressBar.setVisibility(LinearLayout.VISIBLE);
    }


    public void hideProgressBar() {
        mProgressBar.setVisibility(LinearLayout.GONE);
    }

    /**
     * Resets the prescription counters and collapses each submenu
     */
    public void clearAll() {
        // Skips the reset when there is no activity or the fragment is not visible, so a late
        // callback touches no views; the counters then keep their old values.
        if (getActivity() == null || this == null || !isVisible()) return;

        // addDrugToView parses these labels with Integer.parseInt, so the zero string must stay a
        // plain integer.
        submittedToDoctor.setText(getActivity().getString(R.string.zero));
        approvePharmacy.setText(getActivity().getString(R.string.zero));
        current.setText(getActivity().getString(R.string.zero));

        // Collapses each submenu back to its button.
        submittedToDoctorButton.setVisibility(LinearLayout.VISIBLE);
        submittedToDoctorSubmenu.setVisibility(LinearLayout.GONE);

        approvePharmacyButton.setVisibility(LinearLayout.VISIBLE);
        approvePharmacySubmenu.setVisibility(LinearLayout.GONE);

        currentButton.setVisibility(LinearLayout.VISIBLE);
        currentSubmenu.setVisibility(LinearLayout.GONE);
    }

    /**
     * 1. Indicates that we are loading the list of refills.
     * 2. Spawns an Async task to get a list of refills in the background.
     */
    public void loadList() {
        // Replaces the content with the progress bar until the fetch reports back; the task's
        // callbacks restore the views.
        hideAllViews();
        showProgressBar();

        // Fetch the refills in the background
        new GetRefillAsyncPatient().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Code to display when there are no prescriptions
     */

    public void showFieldsForNoPrescriptions() {

        // Empty adapters replace those of an earlier load, so no old row is left showing.
        submittedToDoctorListview.setAdapter(new PatientRefillAdapter(new ArrayList<Drug>(), this, false, true));
        // These are the same selection and submitted flags that showList uses for these lists, so
        // empty and filled loads build the lists alike.
        approvePharmacyListview.setAdapter(new PatientRefillAdapter(new ArrayList<Drug>(), this, true, false));
        currentRxListview.setAdapter(new PatientRefillAdapter(new ArrayList<Drug>(), this, false, false));
        submittedToDoctorListview.setVisibility(View.VISIBLE);
        // With no rows the height works out to 0: totalHeight stays 0, and the dividers use max(0,
        // 0 - 1) = 0.
        setListViewHeightBasedOnChildren(submittedToDoctorListview);
        approvePharmacyListview.setVisibility(View.VISIBLE);
        setListViewHeightBasedOnChildren(approvePharmacyListview);
        currentRxListview.setVisibility(View.VISIBLE);
        setListViewHeightBasedOnChildren(currentRxListview);

        mScrollView.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        hideProgressBar();
    }

    /**
     * Adds drug to list and bumps the counter shown in viewToUse, which must be a TextView holding
     * an integer. For example, a label of "2" parses to 2, which is not 0, so it becomes "3"; a
     * label at 0 becomes the one string instead.
     */
    private void addDrugToView(Drug drug, ArrayList<Drug> list, View viewToUse) {
        list.add(drug);
        if(Integer.parseInt(((TextView) viewToUse).getText().toString()) == 0) {
            ((TextView) viewToUse).setText(getActivity().getString(R.string.one));
        }

        else {
            int currentvalue = Integer.parseInt(((TextView) viewToUse).getText().toString());
            ((TextView) viewToUse).setText(String.valueOf(++currentvalue));
        }
        viewToUse.invalidate();
    }
    /**
     * Sorts the prescriptions then adds them to the list views defined above.
     *
     * @param drugs List of all patient refills
     */
    private void showList(List<Drug> drugs) {
        // A null list arrives from onEmptyResult through onSuccess(null); both null and an empty
        // list show empty lists.
        if (drugs == null || drugs.isEmpty()) {
            // No prescriptions have been returned
            showFieldsForNoPrescriptions();
        } else {

            ArrayList<Drug> submittedToDoctor = new ArrayList<Drug>();
            ArrayList<Drug> approvePharmacy = new ArrayList<Drug>();
            ArrayList<Drug> currentRx = new ArrayList<Drug>();

            // Sort prescriptions into categories based on their status
            for (Drug drug : drugs) {
                // A drug with no state is skipped: it is neither counted nor shown in any list.
                if (drug.getPrescriptionState() != null) {
                    // drug has been requested from the doctor
                    if (drug.getPrescriptionState().equals(getString(R.string.requested))) {
                        // A requested drug is counted and listed twice, under submitted-to-doctor
                        // and under current.
                        addDrugToView(drug, submittedToDoctor, this.submittedToDoctor);
                        addDrugToView(drug, currentRx, current);
                    } else if (drug.getPrescriptionState().equals(getString(R.string.approved))) {
                        // An approved drug goes to exactly one list: the pharmacy list while the
                        // patient must still choose one, otherwise current.
                        if (drug.getWaitForPatientToChoosePharmacy()) {
                            // The patient still needs to choose a pharmacy
                            addDrugToView(drug, approvePharmacy, this.approvePharmacy);
                        } else {
                            // The drug has already been approved
                            addDrugToView(drug, currentRx, current);
                        }
                    } else {
                        // Any other state is only logged; such drugs are neither counted nor
                        // shown.
                        Log.w(TAG, "Unhandled prescription state: " + drug.getPrescriptionState());
                    }
                }
            }

            // Sort the lists
            Collections.sort(submittedToDoctor, ComparatorUtil.DRUG_DATE_COMPARATOR);
            Collections.sort(approvePharmacy, ComparatorUtil.DRUG_DATE_COMPARATOR);
            Collections.sort(currentRx, ComparatorUtil.DRUG_DATE_COMPARATOR);

            // Show the lists
            addAdapterToViewWithList(submittedToDoctor, submittedToDoctorListview, false, true);
            addAdapterToViewWithList(approvePharmacy, approvePharmacyListview, true, false);
            addAdapterToViewWithList(currentRx, currentRxListview, false, false);
            // Hides the progress bar along with the content, then shows the content again, leaving
            // only the lists visible.
            hideAllViews();
            mScrollView.setVisibility(LinearLayout.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            hideProgressBar();

            //update patient
            mPatient = mCallback.getPatient();

        }
    }

    /**
     * Adds the list of prescriptions to the xml defined ListView and initialize the adapter
     *
     * @param list   List of prescriptions to add to the ListView
     * @param listView     The ListView to which the list of prescriptions are added
     * @param selectionsAllowed True if selections are allowed, false otherwise
     */

    public void addAdapterToViewWithList(ArrayList<Drug> list, ListView listView, boolean selectionsAllowed, boolean isInSubmitted) {
        // A fresh adapter for each load replaces the old one, so rows from a previous result are
        // dropped.
        PatientRefillAdapter adapter = new PatientRefillAdapter(list, this, selectionsAllowed, isInSubmitted);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        // Must follow setAdapter, since the height is taken from the adapter's rows.
        setListViewHeightBasedOnChildren(listView);

    }

    /**
     * Gives listView a fixed height equal to all its rows plus the dividers between them, so it
     * shows every row without scrolling. For example, 3 rows of 100 px with a 2 px divider give
     * 300 + 2 × 2 = 304 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the height is left as it is.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Rows wrap at the list's width, which it has only once it has been laid out.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView, so an adapter that reuses it can
            // measure every row in one view.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An UNSPECIFIED height lets each row report its full content height.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so there are count - 1 of them; max keeps an empty list
        // from getting a negative term.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        // The rerun after layout normally sees a real width and skips this, but a list still 0
        // wide registers another one-shot listener.
        if (listView.getWidth() == 0) {
            // Not laid out yet, so its rows could not wrap: measured again once it has its width.
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed at once, so each registration recomputes the height only a single
                    // time.
                    v.removeOnLayoutChangeListener(this);
                    // After this layout pass, as a layout asked for during one is dropped.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            setListViewHeightBasedOnChildren((ListView) v);
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens the doctor submenu in place of its button and copies the current count into its
     * header.
     */
    public void showDoctorSubmenu() {
        submittedToDoctorButton.setVisibility(LinearLayout.GONE);
        submittedToDoctorSubmenu.setVisibility(LinearLayout.VISIBLE);
        submittedToDoctorSubmenuTextview.setText(submittedToDoctor.getText());
        submittedToD = true;

        // Hide other submenu
        if (approvePh) {
            hideApprovePharmacySubmenu();
        } else if (currentR) {
            hideCurrentSubmenu();
        }
    }

    /**
     * Also runs when the submenu itself is tapped, through the injector's click listener.
     */
    public void hideDoctorSubmenu() {
        submittedToDoctorButton.setVisibility(LinearLayout.VISIBLE);
        submittedToDoctorSubmenu.setVisibility(LinearLayout.GONE);
        submittedToD = false;
    }

    /**
     * Follows the same pattern as showDoctorSubmenu, for the pharmacy list.
     */
    public void showApprovePharmacySubmenu() {
        approvePharmacyButton.setVisibility(LinearLayout.GONE);
        approvePharmacySubmenu.setVisibility(LinearLayout.VISIBLE);
        approvePharmacySubmenuTextview.setText(approvePharmacy.getText());
        approvePh = true;

        // Hide other submenu
        if (submittedToD) {
            hideDoctorSubmenu();
        } else if (currentR) {
            hideCurrentSubmenu();
        }
    }

    public void hideApprovePharmacySubmenu() {
        approvePharmacyButton.setVisibility(LinearLayout.VISIBLE);
        approvePharmacySubmenu.setVisibility(LinearLayout.GONE);
        approvePh = false;
    }

    /**
     * Follows the same pattern, for the current list.
     */
    public void showCurrentSubmenu() {
        currentButton.setVisibility(LinearLayout.GONE);
        currentSubmenu.setVisibility(LinearLayout.VISIBLE);
        currentTextView.setText(current.getText());
        currentR = true;

        // Hide other submenu
        if (submittedToD) {
            hideDoctorSubmenu();
        } else if (approvePh) {
            hideApprovePharmacySubmenu();
        }
    }

    public void hideCurrentSubmenu() {
        currentButton.setVisibility(LinearLayout.VISIBLE);
        currentSubmenu.setVisibility(LinearLayout.GONE);
        currentR = false;
    }

    /**
     * Runs when the SwipeRefreshLayout is swiped down
     */
    @Override
    public void onRefresh() {
        // Unlike loadList, this keeps the current lists on screen and shows only the swipe spinner
        // until the fetch answers.
        mSwipeRefreshLayout.setRefreshing(true);
        // Fetch the refills
        new GetRefillAsyncPatient().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void itemClicked(Drug drug, boolean approvePharmacy, boolean doctor) {
        // Passes the adapter's click to the host with the list flags unchanged.
        mCallback.itemClicked(drug, approvePharmacy, doctor);
    }

    /**
     * Loads the patient's medications on a worker thread. Each callback that updates views first
     * checks that the fragment still has an activity and is visible.
     */
    private class GetRefillAsyncPatient extends BaseRestAsync<Void, List<Drug>> {

        @Override
        protected Result<List<Drug>> doInBackground(Void... params) {
            return mNetworkClient.getAllMedicationsAsPatient();
        }

        @Override
        public void onFailure(RetrofitError error) {
            // An error occurred getting prescriptions
            Log.e(TAG, "An error occurred while trying to get patient prescriptions", error);

            // The error is logged before the check, so it is recorded even when the fragment has
            // gone.
            if (getActivity() == null || (PatientRefillFragment.this == null) || !PatientRefillFragment.this.isVisible())
                return;

            // Hides the lists as well as the progress bar, leaving only the error text, and ends
            // the swipe spinner.
            hideAllViews();
            mErrorTextView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
        }

        @Override
        public void onSuccess(List<Drug> prescriptions) {
            // Resets the counters before showList adds to them; without it, a refresh would add to
            // the previous totals. clearAll runs its own visibility check.
            clearAll();
            if (getActivity() == null || (PatientRefillFragment.this == null) || !PatientRefillFragment.this.isVisible())
                return;
            showList(prescriptions);
            mSwipeRefreshLayout.setRefreshing(false);
            // Clears any error left by an earlier failed load.
            mErrorTextView.setVisibility(View.GONE);
        }

        @Override
        public void onTimeout() {
            // The API call timed out
            Log.e(TAG, "Timed out while trying to get patient prescriptions");

            if (getActivity() == null || (PatientRefillFragment.this == null) || !PatientRefillFragment.this.isVisible())
                return;

            // Unlike onFailure, this leaves lists from an earlier load visible under the error
            // text.
            mErrorTextView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
        }

        @Override
        public void onEmptyResult() {
            // Log the fact that the API call returned an empty result
            Log.w(TAG, "Empty result returned while trying to get patient prescriptions");

            // An empty result shows as no prescriptions, as an empty list does, and ends the
            // refresh.
            if (getActivity() == null || (PatientRefillFragment.this == null) || !PatientRefillFragment.this.isVisible()) return;

            // showList treats null as no prescriptions.
            onSuccess(null);
        }
    }

    /**
     * Fetches the patient whose id is stored in preferences; onResume uses it when no patient is
     * known.
     */
    private class GetUpdatedPatient extends BaseRestAsync<Void, Patient> {

        @Override
        protected Result<Patient> doInBackground(Void... params) {
            return mNetworkClient.getPatientAsPatient(mPreferenceUtil.getPatientId());
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get updated patient", error);

            if (getActivity() == null || (PatientRefillFragment.this == null) || !PatientRefillFragment.this.isVisible())
                return;

            // mPatient stays null, so the next onResume tries again.
            mErrorTextView.setVisibility(View.VISIBLE);
            hideProgressBar();
        }

        @Override
        public void onSuccess(Patient result) {
            if (getActivity() == null || (PatientRefillFragment.this == null) || !PatientRefillFragment.this.isVisible())
                return;

            // Handing the patient to the host makes getPatientName, read next, return this
            // patient's name.
            mPatient = result;
            mCallback.setPatient(mPatient);

            mPatientTextView.setText(mCallback.getPatientName());
            clearAll();
            loadList();
            showProgressBar();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get updated patient");

            if (getActivity() == null || (PatientRefillFragment.this == null) || !PatientRefillFragment.this.isVisible())
                return;

            mErrorTextView.setVisibility(View.VISIBLE);
            hideProgressBar();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get updated patient");

            if (getActivity() == null || (PatientRefillFragment.this == null) || !PatientRefillFragment.this.isVisible()) return;

            // No error text is shown here, and mPatient stays null, so the next onResume fetches
            // again.
            hideProgressBar();
        }
    }

}
