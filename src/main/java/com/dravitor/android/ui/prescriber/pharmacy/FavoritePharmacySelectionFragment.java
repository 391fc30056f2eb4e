/*
 * Lists favorite pharmacies fetched from the server as cards, sends a prescription taken from the
 * fragment arguments to the pharmacy picked on a card, and lets the user add a pharmacy through a
 * dialog opened by the host activity's plus button. Each network call runs as a BaseRestAsync on
 * the thread pool and reports back through onSuccess, onFailure, onTimeout or onEmptyResult, which
 * swap the list and progress bar and show a toast. Adding a pharmacy refetches the list, and a
 * send pops the back stack and asks the host to load a page for the new prescription. The host
 * activity must implement Callbacks, and each result handler returns early once the fragment has
 * no activity or is not visible.
 */
package com.dravitor.android.ui.prescriber.pharmacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.AddPharmacyParams;
import com.dravitor.android.network.models.Address;
import com.dravitor.android.network.models.Pharmacy;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.SendPrescription;
import com.dravitor.android.ui.prescriber.script.ScriptFragment;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class FavoritePharmacySelectionFragment extends RightLockedRoboFragment implements PharmacyCardListAdapter.Callbacks {
    public static final String TAG = FavoritePharmacySelectionFragment.class.getSimpleName();
    /**
     * Argument key for an Address serialized as JSON. The prescription is read from the separate
     * key ScriptFragment.SEND_SCRIPT_KEY.
     */
    public static final String ADDRESS_KEY = "address";

    /**
     * Filled in by the dependency injector rather than by this class; only the doInBackground
     * methods of the three tasks call it.
     */
    @Inject
    private NetworkClient mNetworkClient;
    @Inject
    private PreferenceUtil mPreferenceUtil;
    /**
     * Set by the generated view injector in onCreateView and nulled in onDestroyView, so they may
     * only be touched while the view exists; this is why every task callback checks visibility
     * first.
     */
    ListView mFavoritePharmaciesListView;
    ProgressBar mFavoritePharmaciesProgressBar;

    private Callbacks mCallbacks;
    private Address mPatientAddress;
    /**
     * Latest server result, handed to the adapter by reference rather than copied.
     */
    private List<Pharmacy> mPharmacies;
    /**
     * Reused across refetches for as long as the same list view holds it.
     */
    private PharmacyCardListAdapter mPharmacyCardListAdapter;
    private Pharmacy mSelectedPharmacy;
    /**
     * Parsed from the arguments; the adapter receives whether it is non-null, and sendScript
     * writes the chosen pharmacy id into its prescription before posting it.
     */
    private SendPrescription mSendPrescription;

    /**
     * Hooks into the host activity for its plus and other buttons, its web view and the state of
     * the script being written; onAttach requires the activity to implement them.
     */
    public interface Callbacks {
        void hideOtherButtons();
        void loadWebViewFromURL(String url, boolean isLoggedIn);
        void setResetScript(boolean resetScript);
        void setRxViews(ArrayList<View> rxViews);
        void showPlusButton();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement Callbacks fails here, turning a later ClassCastException
        // into an immediate IllegalStateException with a clear message.
        try {
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Does not implement FavoritePharmacySelectionFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_pharmacy_selection, container, false);
        // Must run before anything touches the list view or progress bar, including the
        // onPreExecute of the fetch started in onViewCreated.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCallbacks.showPlusButton();

        // The fetch starts before the arguments are parsed below; its result handler builds the
        // adapter from mSendPrescription, so the parse has to be in place by the time a result is
        // delivered.
        new GetFavoritePharmaciesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Without arguments both the patient address and the prescription stay null, so the list
        // can still be shown but nothing can be sent.
        if (getArguments() != null) {
            Gson gson = GsonUtil.getGson();

            mPatientAddress = gson.fromJson(getArguments().getString(ADDRESS_KEY), Address.class);
            mSendPrescription = gson.fromJson(getArguments().getString(ScriptFragment.SEND_SCRIPT_KEY), SendPrescription.class);
        }

        // The plus button lives in the activity's layout, not the fragment's, so it outlives this
        // view and its listener is replaced each time the view is created.
        ImageButton addPharmacyButton = (ImageButton) getActivity().findViewById(R.id.mainActivity_plus_button);
        if (addPharmacyButton != null) {
            addPharmacyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button keeps this listener after the fragment leaves the screen, so
                    // clicks are ignored unless the fragment is attached and visible.
                    if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                        return;
                    }

                    showAddPharmacyAlertDialog();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; a task finishing later sees isVisible() false and returns
        // before using them.
        ButterKnife.reset(this);

        // Hide custom button
        mCallbacks.hideOtherButtons();
    }

    /**
     * Creates the adapter on the first call for a given list view and afterwards only swaps its
     * data. A recreated view has a fresh list view with no adapter, so it gets a new adapter
     * rather than the old one.
     */
    private void setupFavoritePharmaciesListView() {
        if (mFavoritePharmaciesListView.getAdapter() == null) {
            mPharmacyCardListAdapter = new PharmacyCardListAdapter(mPharmacies, this, mPreferenceUtil, mSendPrescription != null);
            mFavoritePharmaciesListView.setAdapter(mPharmacyCardListAdapter);
        } else {
            mPharmacyCardListAdapter.pharmacies = mPharmacies;
            mPharmacyCardListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after a successful send. A prescription whose state is exactly "approved" shows the
     * sent toast; any other state, a null state or a null prescription shows the queued toast. The
     * screen is then popped and, only if the server returned an id, the host loads a URL built
     * from two resource strings around that id, logged in.
     */
    private void afterSendScriptAction(Prescription prescription) {
        if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
            return;
        }

        if (prescription != null && prescription.getState() != null && prescription.getState().equals("approved")) {
            Toast.makeText(getActivity(), getString(R.string.prescription_sent), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.prescription_in_queue), Toast.LENGTH_SHORT).show();
        }

        getActivity().getSupportFragmentManager().popBackStack();
        if (prescription != null && prescription.getId() != null) {
            String rxURL = getString(R.string.api_prescriptions) + prescription.getId().toString() + getString(R.string.slash_fax);
            mCallbacks.loadWebViewFromURL(rxURL, true);
        }
    }

    /**
     * Called by the adapter when a pharmacy card is chosen. Assumes mSendPrescription was supplied
     * in the arguments, since its prescription is given the pharmacy id before posting.
     */
    @Override
    public void sendScript(Pharmacy pharmacy) {
        mSelectedPharmacy = pharmacy;

        mFavoritePharmaciesListView.setVisibility(View.GONE);
        mFavoritePharmaciesProgressBar.setVisibility(View.VISIBLE);

        mSendPrescription.getPrescription().setPharmacyId(mSelectedPharmacy.getId());

        new SendPrescriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSendPrescription);

        // These host resets run as soon as the request is queued, before the server answers, so
        // they apply whether the send later succeeds or fails.
        mCallbacks.setRxViews(null);
        mCallbacks.setResetScript(true);
    }

    /**
     * Builds a dialog for entering a new pharmacy and validates the fields before posting it to
     * the server.
     */
    private void showAddPharmacyAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_pharmacy, null);
        builder.setView(view);

        final EditText nameEditText = (EditText) view.findViewById(R.id.name);
        final EditText streetEditText = (EditText) view.findViewById(R.id.street);
        final EditText street2EditText = (EditText) view.findViewById(R.id.street2);
        final EditText cityEditText = (EditText) view.findViewById(R.id.city);
        final Spinner stateSpinner = (Spinner) view.findViewById(R.id.state);
        final EditText zipEditText = (EditText) view.findViewById(R.id.zip);
        final EditText phoneEditText = (EditText) view.findViewById(R.id.phone);
        final EditText faxEditText = (EditText) view.findViewById(R.id.fax);

        // The positive button gets no listener here because AlertDialog dismisses on any button
        // listener it owns; a listener attached in onShow can keep the dialog open when validation
        // fails.
        builder.setPositiveButton(getString(R.string.add), null)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button only exists once the dialog is shown, which is why this is done in
                // the show listener.
                Button addButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Verify that pharmacy details are valid
                        String name = nameEditText.getText().toString();
                        String street = streetEditText.getText().toString();
                        String street2 = street2EditText.getText().toString();
                        String city = cityEditText.getText().toString();
                        String state = stateSpinner.getSelectedItem().toString();
                        String zip = zipEditText.getText().toString();
                        String phone = phoneEditText.getText().toString();
                        String fax = faxEditText.getText().toString();

                        // Checks run in order and stop at the first failure, showing one toast
                        // while the dialog stays open. Name, street, city, state and zip must be
                        // non-blank after trimming, and street2 may be empty. Phone and fax must
                        // be exactly 10 characters, counted untrimmed: "5551234567" passes, while
                        // "555-123-4567" (12 characters) is rejected.
                        if (TextUtils.isEmpty(name.trim())) {
                            Log.d(TAG, "Name field is empty");
                            Toast.makeText(getActivity(), getString(R.string.invalid_pharmacy_name), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(street.trim()) || TextUtils.isEmpty(city.trim()) || TextUtils.isEmpty(state.trim()) || TextUtils.isEmpty(zip.trim())) {
                            Log.d(TAG, "An address field is empty");
                            Toast.makeText(getActivity(), getString(R.string.invalid_pharmacy_address), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(phone.trim()) || phone.length() != 10) {
                            Log.d(TAG, "Phone field is empty");
                            Toast.makeText(getActivity(), getString(R.string.invalid_pharmacy_phone), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(fax.trim()) || fax.length() != 10) {
                            Log.d(TAG, "Fax field is empty");
                            Toast.makeText(getActivity(), getString(R.string.invalid_pharmacy_fax), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d(TAG, "Pharmacy info: {name: " + name + "street:" + street + "street2:" + street2 + "city:" + city + ", state:" + state + ", zip:" + zip
                                    + "phone:" + phone + "fax:" + fax + "}");

                            // Values are stored untrimmed, so any leading or trailing spaces typed
                            // into the fields are sent as they are.
                            Address pharmacyAddress = new Address(street, street2, city, state, zip);
                            Pharmacy newPharmacy = new Pharmacy(null, name, phone, fax, pharmacyAddress);
                            AddPharmacyParams addPharmacyParams = new AddPharmacyParams(newPharmacy);

                            new AddPharmacyAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addPharmacyParams);
                            // Dismissed only after a valid entry has been handed to the task; the
                            // task's progress and toasts go to the fragment, not the dialog.
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Posts the prescription with its chosen pharmacy id; every outcome restores the list view
     * that sendScript hid.
     */
    private class SendPrescriptionAsync extends BaseRestAsync<SendPrescription, Prescription> {
        @Override
        protected Result<Prescription> doInBackground(SendPrescription... params) {
            return mNetworkClient.postPrescription(params[0]);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to send prescription", error);
            // Logging comes before the guard so failures are still recorded after the fragment has
            // gone.
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }
            mFavoritePharmaciesListView.setVisibility(View.VISIBLE);
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);

            // The user stays on this screen and can pick a pharmacy again.
            Toast.makeText(getActivity(), getString(R.string.script_failed_to_send), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Prescription result) {
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }
            mFavoritePharmaciesListView.setVisibility(View.VISIBLE);
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);

            afterSendScriptAction(result);
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to send prescription");
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }

            mFavoritePharmaciesListView.setVisibility(View.VISIBLE);
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);

            Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_send_prescription), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while sending prescription");
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }
            mFavoritePharmaciesListView.setVisibility(View.VISIBLE);
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the favorites; started from onViewCreated and again after a pharmacy is added.
     */
    private class GetFavoritePharmaciesAsync extends BaseRestAsync<Void, List<Pharmacy>> {
        @Override
        protected Result<List<Pharmacy>> doInBackground(Void... params) {
            return mNetworkClient.getFavoritePharamacies();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list until a result arrives.
            mFavoritePharmaciesListView.setVisibility(View.GONE);
            mFavoritePharmaciesProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get favorite pharmacies", error);
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }
            mFavoritePharmaciesListView.setVisibility(View.VISIBLE);
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);

            Toast.makeText(getActivity(), getString(R.string.an_error_occurred_trying_to_get_favorite_pharmacies), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(List<Pharmacy> result) {
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }
            mFavoritePharmaciesListView.setVisibility(View.VISIBLE);
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);

            // Replaces the list wholesale, so a refetch after an add shows the server's full
            // current list.
            mPharmacies = result;
            setupFavoritePharmaciesListView();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get favorite pharmacies");
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }

            mFavoritePharmaciesListView.setVisibility(View.VISIBLE);
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);

            Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_get_favorite_pharmacies), Toast.LENGTH_SHORT).show();
        }

        /**
         * Unlike the other outcomes, this hides only the progress bar, so the list set to GONE in
         * onPreExecute stays hidden.
         */
        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get favorite pharmacies");
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a new pharmacy entered in the dialog; the list stays visible under the progress bar
     * throughout.
     */
    private class AddPharmacyAsync extends BaseRestAsync<AddPharmacyParams, Pharmacy> {
        @Override
        protected Result<Pharmacy> doInBackground(AddPharmacyParams... params) {
            return mNetworkClient.addPharmacy(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFavoritePharmaciesProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to add pharmacy", error);
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);

            Toast.makeText(getActivity(), getString(R.string.an_error_occurred_trying_to_add_pharmacy), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(Pharmacy result) {
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);

            Toast.makeText(getActivity(), getString(R.string.pharmacy_added), Toast.LENGTH_SHORT).show();
            // A refetch rather than appending the returned pharmacy keeps the list in the server's
            // form and order.
            new GetFavoritePharmaciesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to add pharmacy");
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }

            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);

            Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_add_pharmacy), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to add pharmacy");
            if (getActivity() == null || FavoritePharmacySelectionFragment.this == null || !FavoritePharmacySelectionFragment.this.isVisible()) {
                return;
            }
            mFavoritePharmaciesProgressBar.setVisibility(View.GONE);
        }
    }
}
