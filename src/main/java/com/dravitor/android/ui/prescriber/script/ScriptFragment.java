/*
 * Builds and sends a one-drug prescription from a form: the prescriber picks or types a patient,
 * fills the drug fields (typed, autocompleted or taken from favorites), signs, and sendScript
 * checks the form, builds mPrescription and opens a pharmacy dialog. From that dialog the
 * prescription is sent to the patient's default pharmacy, handed to a pharmacy selection screen,
 * left for the patient to choose, or posted and printed. The hosting activity supplies the doctor,
 * a prescription being changed and a reset flag through Callbacks, and this fragment fills the
 * activity's scripts drawer with the selected patient's active prescriptions. mPrescription,
 * mSelectedPatient, mBitmap and mDialog are set by sendScript and showDialog and read later by the
 * dialog click handlers, so those handlers rely on showDialog having run first. Network work runs
 * in BaseRestAsync subclasses on the thread pool executor, and their callbacks touch views only
 * while the fragment is visible.
 */
package com.dravitor.android.ui.prescriber.script;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.EnvironmentConfig;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.Address;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.DoctorResponse;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.FavoriteMedicationParams;
import com.dravitor.android.network.models.FavoriteMedicationsResponse;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Pharmacy;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.SendPrescription;
import com.dravitor.android.ui.prescriber.PrescriberMainActivity;
import com.dravitor.android.ui.prescriber.pharmacy.FavoritePharmacySelectionFragment;
import com.dravitor.android.ui.prescriber.pharmacy.PharmacySelectionFragment;
import com.dravitor.android.ui.views.LimitedEditText;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.ComparatorUtil;
import com.dravitor.android.utils.GoogleAnalyticsUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

/**
 * The drug and patient autocomplete adapters report picks through drugClick and patientClick, and
 * the notes field calls focusNext, which is why the fragment implements those three callback
 * interfaces.
 */
public class ScriptFragment extends RightLockedRoboFragment implements DrugAutoCompleteAdapter.Callbacks, PatientAutoCompleteAdapter.Callbacks, LimitedEditText.Callbacks {

	public static final String TAG = ScriptFragment.class.getSimpleName();

    /**
     * Joined around a prescription id to form the printable page path, e.g. base URL +
     * "/api/prescriptions/" + 42 + "/fax.html".
     */
    public static final String API_DESTINATION_KEY = "/api/prescriptions/";
    public static final String FAX_DESTINATION_KEY = "/fax.html";
    /**
     * "MM/dd/yyyy" always gives 10 characters, which is the birth date length sendScript demands.
     */
    public static final String DATE_FORMAT_KEY = "MM/dd/yyyy";

    /**
     * Hidden while a send or print request is running and shown again by the request's callbacks.
     */
    public LinearLayout mMainLayout;
    public LinearLayout mHeader;
    /**
     * When this is visible, sendScript resets the form for a new script instead of sending.
     */
    public TextView mSentTextView;
    public Button mButton;

    /**
     * Holds the birth date being picked; the date picker opens at its current fields, which are
     * today's date until a date is set.
     */
    private Calendar mCalendar;

    /**
     * Injected; every async task and both autocomplete adapters go through this client.
     */
    @Inject
    private NetworkClient mNetworkClient;

    public LinearLayout signatureLayout;
    public LinearLayout signButtonLayout;
    public ImageView mImageView;
    public LinearLayout mRxLayout;
    public CheckBox mDispenseAsWrittenCheckbox;
    public AutoCompleteTextView mDrugNameEditText;
    public AutoCompleteTextView mFrequencyEditText;
    public AutoCompleteTextView mRouteEditText;
    public EditText mDosage;
    public EditText mUnits;
    public EditText mNumberTaken;
    public EditText mTotalNumber;
    public EditText mRefills;
    public LimitedEditText mNotesTextView;
    public ProgressBar mProgressBar;
    /**
     * Holds the chosen medication's id as text; it is filled by fillDrugInfo, cleared by
     * resetScript, and parsed when building the sent drug and a new favorite.
     */
    public TextView mDrugId;
    public CheckBox mAddFavoriteMedicationCheckbox;

    public EditText mBirthDateEditText;
    public AutoCompleteTextView mPatientNameEditText;

    public TextView mAddressTextView;
    public EditText mPatientCity;
    public EditText mPatientState;
    public EditText mPatientZip;

    public TextView mDoctorNameTextView;
    public TextView mDoctorAddressTextView;
    public TextView deaTextView;
    public TextView npiTextView;
    public TextView doctorPhoneTextView;
    public TextView doctorFaxTextView;
    public TextView dateTodayTextView;
    public TextView mErrorText;
    public LinearLayout mPrescribinSupervisorLayout;
    public Spinner mPrescribingSupervisorSpinner;
    public ListView mFavoriteMedsListView;
    public ImageView mFavoriteMedsButton;

    private Callbacks mCallback;
    /**
     * Built by sendScript and then changed and sent by whichever pharmacy dialog button is
     * clicked.
     */
    private Prescription mPrescription;
    /**
     * Set only by GetPharmacyAsync, either to the fetched pharmacy or to a Pharmacy flagged with
     * an error.
     */
    private Pharmacy mSelectedPharmacy;
    /**
     * Set by patientClick, by sendScript for a typed patient, or from the host in onResume; any
     * edit of the patient name clears it through PatientNameTextWatcher.
     */
    private Patient mSelectedPatient;
    private Doctor mDoctor;
    private List<Doctor> mSupervisors;
    /**
     * The pharmacy dialog from the latest showDialog call; the dialog helpers and GetPharmacyAsync
     * look its views up on it.
     */
    private Dialog mDialog;
    /**
     * The signature image that the dialog handlers write to a PNG for upload; set from the signing
     * screen or from the doctor's stored signature URL.
     */
    private Bitmap mBitmap;
    /**
     * Becomes true after the signing screen returns OK, so later onResume calls stop reloading the
     * stored signature over the newly drawn one.
     */
    private boolean mFromSignature;
    /**
     * The patient address of a prescription being changed; set by fillScript and cleared in
     * onStop.
     */
    private String mPatientAddress;
    /**
     * Null until the favorites are fetched; setupFavoriteMedicationsListView fetches whenever it
     * is null.
     */
    private List<Drug> mFavoriteMeds;

    private static final String PATIENT_RETAINED_DATA_KEY = "patient_retained_data";
    public static final String CHANGE_SCRIPT_KEY = "change";

    public WebView mWebView;

    /**
     * Start of the current analytics timing interval; each timing hit reports the time since it
     * and then resets it to now.
     */
    private Long mTrackerTime;
    /**
     * Kept in a field so the image loader's target stays reachable for the life of the fragment.
     */
    private BitmapTarget mBitmapTarget;

    private ListView mScriptsMenuListView;
    private TextView mScriptsMenuTextView;
    private ProgressBar mScriptsProgressBar;

    /**
     * mPatientDrugs backs the drawer list; it is emptied on each resume and on each patient name
     * edit, and filled by collectAndSortDrugs.
     */
    private PatientDrugsAdapter mPatientDrugsAdapter;
    private List<Drug> mPatientDrugs;
    private ArrayList<Integer> mDrugIds;

    @Inject
    private PreferenceUtil mPreferenceUtil;

    @Inject
    private GoogleAnalyticsUtil mGoogleAnalyticsUtil;

    /**
     * Supplies the base URL for the printable prescription page.
     */
    private static final EnvironmentConfig CONFIG = new EnvironmentConfig();

    /**
     * The host activity must implement Callbacks; otherwise attaching fails with a
     * ClassCastException naming the missing interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement ScriptFragment.Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrugIds = new ArrayList<>();
        mBitmapTarget = new BitmapTarget();
        mFromSignature = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife injects the annotated view fields here, so every view field is usable only
        // between this point and the reset in onDestroyView.
        View view = inflater.inflate(R.layout.fragment_script, container, false);
        ButterKnife.inject(this, view);

        mCalendar = Calendar.getInstance();
        mPatientNameEditText.setOnEditorActionListener(new OnEditActionListener());

        // Writes the picked date into mCalendar and then shows it in the birth date field through
        // updateLabel.
        date = new DatePickerDialog.OnDateSetListener() {
            DateFormat yearFormat = new SimpleDateFormat(getString(R.string.patient_profile_year_format));

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        
        mBirthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens at whatever mCalendar holds, so a second pick starts from the first.
                new DatePickerDialog(getActivity(), date, mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        return view;
    }

    private DatePickerDialog.OnDateSetListener date;

    /**
     * Unbinds the injected views, detaches the drawer adapter, and clears the host's change
     * prescription so a later visit does not refill the old script.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);

        mScriptsMenuListView.setAdapter(null);
        mCallback.hideOtherButtons();
        mCallback.setChangePrescription(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These drawer views live in the activity's layout rather than this fragment's, so they
        // are looked up on the activity.
        mScriptsMenuListView = (ListView) getActivity().findViewById(R.id.scripts_menu_list_view);
        mScriptsMenuTextView = (TextView) getActivity().findViewById(R.id.scripts_menu_text_view);
        mScriptsProgressBar = (ProgressBar) getActivity().findViewById(R.id.scripts_menu_progress_bar);

        mScriptsMenuTextView.setText(getString(R.string.please_select_a_patient_to_see_their_active_prescriptions));
        mScriptsProgressBar.setVisibility(View.GONE);
        mScriptsMenuListView.setVisibility(View.GONE);
        mScriptsMenuTextView.setVisibility(View.VISIBLE);

        // The drawer starts with its hint text, hidden list and hidden progress bar, and is filled
        // only after a patient is picked.
        mCallback.showScriptsDrawer();

        setClickListeners();
        setUpPatientEditText();

        // The name watcher is added after the autocomplete adapter, and every edit of the name,
        // including a pick from the list, drops the selected patient.
        mPatientNameEditText.addTextChangedListener(new PatientNameTextWatcher(mPatientNameEditText));
        mBirthDateEditText.addTextChangedListener(new DateTextWatcher(mBirthDateEditText));

        // Starts the first analytics interval, measured until the first timing hit in sendScript.
        mTrackerTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hand the selected patient to the activity.
        if (mSelectedPatient != null) {
            mCallback.setPatient(mSelectedPatient);
        }
    }

    /**
     * Only the "midlevel" and "scribe" roles prescribe under a supervisor. The supervisor list is
     * fetched once; GetSupervisorInformation stores it and calls back into this method, which then
     * fills the spinner with full names. setSuperVisingPrescriber later matches the chosen name
     * back to a Doctor.
     */
    private void setupPrescribingPartySpinner() {
        if ("midlevel".equals(mDoctor.getRole()) || "scribe".equals(mDoctor.getRole())) {
            if (mSupervisors != null) {
                List<String> doctorList = new ArrayList<String>();
                for (Doctor doctor : mSupervisors) {
                    doctorList.add(doctor.getFullName());
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, doctorList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                mPrescribinSupervisorLayout.setVisibility(View.VISIBLE);
                mPrescribingSupervisorSpinner.setAdapter(dataAdapter);
            } else {
                new GetSupervisorInformation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            mPrescribinSupervisorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same lazy pattern as the supervisor spinner: with no list yet it fetches, and
     * GetFavoriteMedications stores the list and calls back here to build the adapter from each
     * favorite's name.
     */
    private void setupFavoriteMedicationsListView() {
        if (mFavoriteMeds != null) {
            List<String> medsList = new ArrayList<String>();
            for (Drug medication : mFavoriteMeds) {
                medsList.add(medication.getName());
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.instruction_textview, medsList);
            mFavoriteMedsListView.setAdapter(dataAdapter);

            // Listen for when a favorite medication is selected.
            mFavoriteMedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position indexes the list the adapter was built from; the check skips a
                    // position the current mFavoriteMeds no longer has.
                    if (mFavoriteMeds.size() > position) {
                        fillDrugInfo(mFavoriteMeds.get(position));
                        mFavoriteMedsListView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            new GetFavoriteMedications().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

	@Override
	public void onResume() {
		super.onResume();

        // The drawer list is emptied on each resume and refilled only when a patient is picked
        // again.
        if (mPatientDrugs == null) {
            mPatientDrugs = new ArrayList<Drug>();
        } else {
            mPatientDrugs.clear();
        }

        setupDrugListViewAdapter();

        mHeader.setVisibility(View.VISIBLE);

        // The doctor comes from the host on every resume; when the host has none,
        // GetMissingDoctorByIdAsync fetches it, stores it in the host, and calls onResume again.
        mDoctor = mCallback.getDoctor();

        if (mCallback.getPatient() != null) {
            mSelectedPatient = mCallback.getPatient();
        }

		if (mDoctor != null) {
            // Skipped after a fresh signature so the stored signature URL does not replace it; the
            // loaded image lands in mBitmap through mBitmapTarget.
            if (mCallback.getDoctor().getSignatureUrl() != null && !mFromSignature) {
                Picasso.with(getActivity()).load(mCallback.getDoctor().getSignatureUrl()).into(mBitmapTarget);

                signatureLayout.setVisibility(View.VISIBLE);
                signButtonLayout.setVisibility(View.GONE);
            }

			// The reset flag is consumed once. resetScript also clears the host's change
			// prescription, so when both are set the change check below finds nothing and the form
			// stays empty.
			if (mCallback.getResetScript()) {
				resetScript();
				mCallback.setResetScript(false);
			}

			if (mCallback.getChangePrescription() != null) {
				fillScript();
			}

			mDoctorNameTextView.setText(mDoctor.getFullName());
			if(mDoctor.getClinic()!=null && mDoctor.getClinic().getAddress()!=null){
				mDoctorAddressTextView.setText(mDoctor.getStreetAndStreetTwo() +
						"\n" +
						mDoctor.getCityAndStateAndZip());
			}
            // Addresses become map links only when the preferences record that a map app exists.
            if (mPreferenceUtil.getMapAppExists()) {
                Linkify.addLinks(mDoctorAddressTextView, Linkify.MAP_ADDRESSES);
                mDoctorAddressTextView.setLinkTextColor(getResources().getColor(R.color.teal));
            }
            if (mDoctor.getDea() != null) {
                deaTextView.setText(getString(R.string.dea_colon) + " " + mDoctor.getDea());
			}
            if (mDoctor.getNpi() != null) {
                npiTextView.setText(getString(R.string.npi_colon) + " " + mDoctor.getNpi());
			}
            if (mDoctor.getPhone() != null) {
                doctorPhoneTextView.setText(getString(R.string.phone_colon) + " " + mDoctor.getPhone());
			}
            if (mDoctor.getFax() != null) {
                doctorFaxTextView.setText(getString(R.string.fax_colon) + " " + mDoctor.getFax());
			}

            // Today's date in MM/dd/yyyy using the default locale.
            dateTodayTextView.setText(new SimpleDateFormat(ScriptFragment.DATE_FORMAT_KEY).format(System.currentTimeMillis()));

            setupPrescribingPartySpinner();
            setupFavoriteMedicationsListView();
		} else {
			new GetMissingDoctorByIdAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// A changed prescription's address lasts only until the fragment stops; fillScript sets it
		// again when the change prescription is still present on resume.
		mPatientAddress = null;
	}

	/**
	 * Reads the form into one Drug and returns it in a one-item list, so a script always carries
	 * exactly one medication. Empty text fields become "N/A", except the notes, which may go out
	 * empty.
	 */
	private ArrayList<Drug> getPrescribedDrugs() {
		ArrayList<Drug> drugs = new ArrayList<Drug>();
        Drug drug = new Drug(null);

		drug.setName(mDrugNameEditText.getText().toString());
		drug.setDosage(mDosage.getText().toString());
		drug.setDosageUnits(mUnits.getText().toString());
		drug.setNumberTaken(mNumberTaken.getText().toString());
		drug.setRoute(mRouteEditText.getText().toString());
		drug.setFrequency(mFrequencyEditText.getText().toString());
		drug.setNumberOfPills(mTotalNumber.getText().toString());

        String noteString =  mNotesTextView.getText().toString();
        // Drops at most one trailing newline, e.g. "take with food\n" becomes "take with food"
        // while "a\n\n" becomes "a\n".
        if (noteString.length() > 0 && noteString.charAt(noteString.length() - 1) == '\n') {
            noteString = noteString.substring(0, noteString.length() - 1);
        }

		drug.setNotes(noteString);
		drug.setNumberOfRefills(mRefills.getText().toString());

		// Dispense as written and substitution allowed are always set to opposite values.
		if (mDispenseAsWrittenCheckbox.isChecked()) {
			drug.setDispenseAsWritten(true);
			drug.setSubstitutionAllowed(false);
		} else {
			drug.setDispenseAsWritten(false);
			drug.setSubstitutionAllowed(true);
		}

		if (mDrugNameEditText.getText().toString().isEmpty()) {
			drug.setName("N/A");
		}
		if (mDosage.getText().toString().isEmpty()) {
			drug.setDosage("N/A");
		}
		if (mUnits.getText().toString().isEmpty()) {
			drug.setDosageUnits("N/A");
		}
		if (mNumberTaken.getText().toString().isEmpty()) {
			drug.setNumberTaken("N/A");
		}
		if (mTotalNumber.getText().toString().isEmpty()) {
			drug.setNumberOfPills("N/A");
		}
		if (mRouteEditText.getText().toString().isEmpty()) {
			drug.setRoute("N/A");
		}
		if (mFrequencyEditText.getText().toString().isEmpty()) {
			drug.setFrequency("N/A");
		}
		if (mRefills.getText().toString().isEmpty()) {
			drug.setNumberOfRefills("N/A");
		}
		if (!mDrugId.getText().toString().isEmpty()) {
			// Integer.decode reads the id text, e.g. "42" gives 42; text that is not a number
			// throws NumberFormatException.
			drug.setMedicationId(Integer.decode(mDrugId.getText().toString()));
		}

		drugs.add(drug);

		return drugs;
	}

	private void setUpPatientEditText() {
        // Patient suggestions start after three typed characters.
        mPatientNameEditText.setThreshold(3);
        mPatientNameEditText.setAdapter(new PatientAutoCompleteAdapter(getActivity(), mNetworkClient, this));
    }

	public void loadSignActivity(){

		Intent intent = new Intent(getActivity(), ScriptSignatureActivity.class);
		// Request code 1 is the only code onActivityResult handles.
		startActivityForResult(intent, 1);
	}
	
	public void retryButtonClicked(){
		// Clearing the stored bitmap first means only a newly drawn signature is read back when
		// the signing screen returns OK.
		mPreferenceUtil.setBitmap(null);
		loadSignActivity();
	}

    public void favoriteMedsClicked() {
        // Toggle showing/hiding favorite list view.
        if (mFavoriteMedsListView.getVisibility() == View.VISIBLE) {
            mFavoriteMedsListView.setVisibility(View.GONE);
        } else {
            mFavoriteMedsListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when the box has just been checked. The dialog asks for a nickname and saves the
     * current drug fields as a favorite. Notes, refills and dispense as written are not saved with
     * it. Cancel unchecks the box, and a successful save refetches the favorites list.
     */
    public void addFavoriteMedicationChecked() {
        if (mAddFavoriteMedicationCheckbox.isChecked()) {
            // Display an alert dialog when adding a favorite
            // medication to name it.
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    getActivity());
            alert.setTitle(getString(R.string.nickname_for_this_favorite));

            final EditText nicknameEditText = new EditText(getActivity());
            alert.setView(nicknameEditText);

            alert.setPositiveButton(getString(R.string.save_favorite),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (nicknameEditText.getText() != null) {
                                String nickname = nicknameEditText.getText().toString();
                                // An empty id text gives -1; otherwise parseInt reads the decimal
                                // id, e.g. "42" gives 42.
                                Integer medicationId = mDrugId.getText().toString().isEmpty() ? -1 : Integer.parseInt(mDrugId.getText().toString());
                                Drug favoriteMedication = new Drug(medicationId);

                                // The nickname goes into name and the real drug name into
                                // medication name; fillDrugInfo prefers the medication name when
                                // refilling the form.
                                favoriteMedication.setName(nickname);
                                favoriteMedication.setMedicationName(mDrugNameEditText.getText().toString());
                                favoriteMedication.setDosage(mDosage.getText().toString());
                                favoriteMedication.setDosageUnits(mUnits.getText().toString());
                                favoriteMedication.setNumberTaken(mNumberTaken.getText().toString());
                                favoriteMedication.setRoute(mRouteEditText.getText().toString());
                                favoriteMedication.setFrequency(mFrequencyEditText.getText().toString());
                                favoriteMedication.setNumberOfPills(mTotalNumber.getText().toString());

                                new AddFavoriteMedicationAsync().executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR,
                                                new FavoriteMedicationParams(favoriteMedication));
                            }
                        }
                    });

            alert.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            mAddFavoriteMedicationCheckbox.setChecked(false);
                        }
                    });
            alert.show();
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sending is gated on signing: sendScript refuses while the sign button is visible, and
		// this handler hides that button only when the signing screen returns OK.
		switch (requestCode) {
			case 1:
				switch (resultCode) {
					case Activity.RESULT_OK:
						signatureLayout.setVisibility(View.VISIBLE);
						mImageView.setImageBitmap(mPreferenceUtil.getBitmap());
						// Kept for sending: the send paths upload mBitmap, which else still holds the
						// stored signature.
						mBitmap = mPreferenceUtil.getBitmap();
						signButtonLayout.setVisibility(View.GONE);
						mFromSignature = true;
						break;
					default:
						// A cancel or any other result shows the sign button again and clears the
						// stored signature, so the script cannot be sent unsigned.
						signatureLayout.setVisibility(View.GONE);
						signButtonLayout.setVisibility(View.VISIBLE);
						mPreferenceUtil.setBitmap(null);
						break;

				}

				break;
		}
	}

	/**
	 * Has two modes: after a sent script (sent text visible) it resets the form for a new one,
	 * otherwise it validates and builds mPrescription. Checks run in order: drug, patient name
	 * plus a 10-character birth date, then signature. Building then takes one of three branches: a
	 * typed patient, a prescription being changed, or a patient picked from suggestions. Each
	 * branch ends by showing the pharmacy dialog.
	 */
	public void sendScript() {
		if (mSentTextView.getVisibility() == View.VISIBLE) {
			mButton.setText(getResources().getString(R.string.send_script));
			resetScript();
			mSentTextView.setVisibility(View.GONE);
			mMainLayout.setVisibility(View.VISIBLE);
            setupPrescribingPartySpinner();
            setupFavoriteMedicationsListView();
		} else {
			if (getPrescribedDrugs() == null) {
				Toast.makeText(getActivity(), getString(R.string.please_fill_drug_completely), Toast.LENGTH_SHORT).show();
			} else {
				// The length test matches MM/dd/yyyy, e.g. "01/02/1990" passes and "1/2/1990" (8
				// characters) is refused.
				if (mPatientNameEditText.getText().toString().equals("") || mBirthDateEditText.getText().length() != 10) {
					Toast.makeText(getActivity(), getString(R.string.please_enter_patient_info), Toast.LENGTH_SHORT).show();
				} else {
					if (signButtonLayout.getVisibility() == View.VISIBLE) {
						Toast.makeText(getActivity(), getString(R.string.please_sign), Toast.LENGTH_SHORT).show();
					} else {
						if (mSelectedPatient == null && mCallback.getChangePrescription() == null) {
							// The typed name is split on single spaces: "Ann Lee" gives first Ann
							// and last Lee, "Ann Marie Lee" adds middle Marie, and any words after
							// the third are dropped. A double space counts as a word, so "Ann
							// Lee" gives an empty middle name. A single word is refused.
							String[] strings = mPatientNameEditText.getText().toString().split(" ");
							if (strings.length > 1) {
								String firstName = null;
								String middleName = null;
								String lastName = null;

								if (strings.length > 2) {
									firstName = strings[0].trim();
									middleName = strings[1].trim();
									lastName = strings[2].trim();
								} else if (strings.length == 2) {
									firstName = strings[0].trim();
									lastName = strings[1].trim();
								}

								mSelectedPatient = new Patient(firstName, middleName, lastName, mBirthDateEditText.getText().toString());
								
								// The typed street, city, state and zip become the new patient's
								// address, which the pharmacy selection handlers send on as JSON.
								Address address = new Address(mAddressTextView.getText().toString(), null, mPatientCity.getText().toString(),mPatientState.getText().toString(), mPatientZip.getText().toString());
								mSelectedPatient.setAddress(address);

								mPrescription = new Prescription(null, mSelectedPatient.getFullName(),
                                        mSelectedPatient.getDateOfBirthDate(), mDoctor.getFullName(),
                                        mDoctor.getFullAddress(), mSelectedPatient.getFullAddress(),
                                        getPrescribedDrugs());

                                // The drawn signature has already been copied into mBitmap, so the
                                // stored copy can be cleared here.
                                mPreferenceUtil.setBitmap(null);
                                setSuperVisingPrescriber();
								showDialog();
                                sendScriptToDialog();
							} else {
								Toast.makeText(getActivity(), getString(R.string.please_enter_patient_info_2), Toast.LENGTH_SHORT).show();
							}
						} else {
							if(mCallback.getChangePrescription() != null){
								Date birthday = null;
								SimpleDateFormat formatter = new SimpleDateFormat(ScriptFragment.DATE_FORMAT_KEY, Locale.getDefault());
								try {
									birthday = mCallback.getChangePrescription().getPatientDateOfBirth();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// A changed prescription keeps the typed name, the original birth
								// date and the address saved by fillScript, and carries the
								// modified prescription id so the request names the script it
								// changes.
								mPrescription = new Prescription(null, mPatientNameEditText.getText().toString(),
                                        birthday, mDoctor.getFullName(), mDoctor.getFullAddress(),
                                        mPatientAddress, getPrescribedDrugs());

								mPrescription.setModifiedPrescriptionId(mCallback.getChangePrescription().getModifiedPrescriptionId());
								// Built from the change prescription's pharmacy and patient ids so
								// that showDialog has a patient whose ids decide which pharmacy
								// buttons appear.
								mSelectedPatient = new Patient(mCallback.getChangePrescription().getPharmacyId(), mCallback.getChangePrescription().getPatientId());
                                setSuperVisingPrescriber();
								showDialog();
                                sendScriptToDialog();
								
							}
							else {

								mPrescription = new Prescription(null, mSelectedPatient.getFullName(),
                                        mSelectedPatient.getDateOfBirthDate(), mDoctor.getFullName(),
                                        mDoctor.getFullAddress(), mSelectedPatient.getFullAddress(),
                                        getPrescribedDrugs());
                                mPreferenceUtil.setBitmap(null);
                                setSuperVisingPrescriber();
								showDialog();
                                sendScriptToDialog();
							}
						}
					}
				}
			}
		}
	}

    /**
     * Only when the supervisor spinner is shown: the chosen full name is matched against
     * mSupervisors, and the first doctor with an equal name gives the id. With duplicate names the
     * first one wins; with no match nothing is set.
     */
    private void setSuperVisingPrescriber() {
        if(mPrescribinSupervisorLayout.getVisibility()==View.VISIBLE){
            final String supervisingPrescriberName = (String) mPrescribingSupervisorSpinner.getSelectedItem();
            for (Doctor doctor : mSupervisors) {
                if (doctor.getFullName().equals(supervisingPrescriberName)) {
                    mPrescription.setSupervisingPrescriberId(doctor.getId().toString());
                    return;
                }
            }
        }
    }

    private void updateLabel() {
        String myFormat = getString(R.string.scripts_date_format);
        // The birth date text uses a format string from resources with Locale.US, so the digits do
        // not depend on the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        mBirthDateEditText.setText(sdf.format(mCalendar.getTime()));
    }

	/**
	 * Clears the drug fields and the patient name, birth date and street. Setting the name also
	 * fires PatientNameTextWatcher, which drops mSelectedPatient, sets city, state and zip to N/A
	 * and empties the drawer. The signature is shown again from mBitmap, or reloaded from the
	 * doctor's URL when there is none, and the sign button is hidden.
	 */
	private void resetScript() {
        mFavoriteMedsListView.setVisibility(View.GONE);
		mDispenseAsWrittenCheckbox.setChecked(false);
        mAddFavoriteMedicationCheckbox.setChecked(false);
        mDrugId.setText(null);
		mNumberTaken.setText(null);
		mDosage.setText(null);
		mUnits.setText(null);
		mRefills.setText(null);
		mTotalNumber.setText(null);
		mNotesTextView.setText(null);
		mDrugNameEditText.setText(null);
		mRouteEditText.setText(null);
		mFrequencyEditText.setText(null);
		if (mBitmap != null) {
			mImageView.setImageBitmap(mBitmap);
		} else {
			Picasso.with(getActivity()).load(mCallback.getDoctor().getSignatureUrl()).into(mBitmapTarget);
		}
		signatureLayout.setVisibility(View.VISIBLE);
		signButtonLayout.setVisibility(View.GONE);

		mPatientNameEditText.setText(null);
		mBirthDateEditText.setText(null);
		mAddressTextView.setText(null);

		// Clearing the change prescription makes the next sendScript build a new script rather
		// than a change.
		mCallback.setChangePrescription(null);
	}

	private void fillScript() {
		Prescription prescription = mCallback.getChangePrescription();
		// Only the first prescribed medication is loaded, matching the one drug per script that
		// getPrescribedDrugs builds.
		Drug drug = prescription.getPrescribedMedications().get(0);

		// Text name
		mPatientNameEditText.setText(prescription.getPatientName());

		// Birthdate
		SimpleDateFormat sdf = new SimpleDateFormat(ScriptFragment.DATE_FORMAT_KEY);
		String strDate = sdf.format(prescription.getPatientDateOfBirth());
		// The birth date is set after the name because the name watcher empties the birth date
		// field; the watcher also clears mSelectedPatient, which sends sendScript into its change
		// branch.
		mBirthDateEditText.setText(strDate);

        fillDrugInfo(drug);

		mPatientAddress = drug.getPatientAddress();
	}

    /**
     * Fills the drug fields from a favorite or a changed prescription. A null dispense-as-written
     * value leaves the box unchecked, and the medication name takes priority over the name.
     */
    private void fillDrugInfo(Drug drug) {
        // Dispense as written
        if (drug.getDispenseAsWritten() != null && drug.getDispenseAsWritten()) {
            mDispenseAsWrittenCheckbox.setChecked(true);
        } else {
            mDispenseAsWrittenCheckbox.setChecked(false);
        }

        // Medication name
        if (drug.getMedicationName() != null) {
            mDrugNameEditText.setText(drug.getMedicationName());
        } else {
            mDrugNameEditText.setText(drug.getName());
        }

        // The id is stored as text, e.g. 42 becomes "42", for getPrescribedDrugs to parse when
        // sending.
        mDrugId.setText("" + drug.getId());
        mRouteEditText.setText(drug.getRoute());
        mFrequencyEditText.setText(drug.getFrequency());
        mNotesTextView.setText(drug.getNotes());
        mRefills.setText(drug.getNumberOfRefills());
        mNumberTaken.setText(drug.getNumberTaken());
        mTotalNumber.setText(drug.getNumberOfPills());
        mDosage.setText(drug.getDosage());
        mUnits.setText(drug.getDosageUnits());
    }

	/**
	 * With zero prescriptions left the buy dialog replaces the pharmacy dialog. Otherwise the
	 * dialog is built with Keep, Change, Patient and Print hidden, and the patient's ids choose
	 * the case. A known patient without a default pharmacy gets every button but Keep. A typed
	 * patient with no id gets only Change and Print. A known patient with a default pharmacy gets
	 * every button while that pharmacy is fetched.
	 */
	private void showDialog(){
		if (mDoctor.getClinic().getSubscription().getPrescriptionsRemaining().intValue() == 0) {
			showBuyScriptsDialog();
		} else {
			mDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
			mDialog.setContentView(R.layout.dialog_pharmacy);
			mDialog.show();

			TextView pharmAddressTextView = (TextView) mDialog.findViewById(R.id.pharmacyDialog_pharmacyAddress);

			setAllDialogButtonsGone();
			setDialogClickListeners();
			// The add-favorite box is unchecked each time the dialog opens, so it never stays
			// checked into the next script.
			mAddFavoriteMedicationCheckbox.setChecked(false);

			if (mSelectedPatient.getDefaultPharmacyId() == null && mSelectedPatient.getId() != null) {
				pharmAddressTextView.setText(getString(R.string.no_default_pharmacy));
				setAllDialogButtonsVisibleButKeep();
				showAddress();
				sendDialogToSendScript();
			} else {
				if (mSelectedPatient.getId() == null) {
					pharmAddressTextView.setText(getString(R.string.no_default_pharmacy));
					Button pharmChangeButton = (Button) mDialog.findViewById(R.id.pharmacyDialog_changeButton);
					LinearLayout printButton = (LinearLayout) mDialog.findViewById(R.id.pharmacyDialog_printButton);
					pharmChangeButton.setVisibility(View.VISIBLE);
					printButton.setVisibility(View.VISIBLE);

					showAddress();
					sendDialogToSendScript();
				} else {
					setAllDialogButtonsVisible();
					showDialogProgressBar();
					// The address stays hidden behind the progress bar until this returns. Success
					// shows Keep. Failure or timeout stores an error pharmacy and hides Keep, and an
					// empty reply hides it too, so OnKeepClick only ever runs with a fetched pharmacy
					// and a patient id.
					new GetPharmacyAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSelectedPatient.getDefaultPharmacyId());

                    // Reports the time since the last interval start under "Dialog to Pharmacy
                    // Screen". sendScriptToDialog runs right after this in sendScript and measures
                    // from the reset below, e.g. a view created 30 s ago yields 30000 ms here and
                    // about 0 ms there.
                    Tracker tracker = mGoogleAnalyticsUtil.getTracker(getActivity().getApplicationContext());
                    if (tracker != null) {
                        tracker.send(new HitBuilders.TimingBuilder().setCategory("Scripts Test").setValue(System.currentTimeMillis() - mTrackerTime).setVariable("Dialog to Pharmacy Screen").build());
                    }

                    mTrackerTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Offers two purchase sizes through the host, which must be a PrescriberMainActivity for the
	 * cast to succeed; No simply closes the alert.
	 */
	private void showBuyScriptsDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(getString(R.string.no_prescriptions_remaining));
		alertDialogBuilder.setMessage(getString(R.string.would_you_like_to_buy_more));

		alertDialogBuilder.setPositiveButton(getString(R.string.buy_100_prescriptions), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((PrescriberMainActivity) getActivity()).purchasePrescriptions("100_prescriptions");
			}
		});

		alertDialogBuilder.setNeutralButton(getString(R.string.buy_20_prescriptions), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((PrescriberMainActivity) getActivity()).purchasePrescriptions("20_prescriptions");
			}
		});

		alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
	}
	
	@Override
	public void patientClick(Patient patient){
		// The name is set first because its watcher clears the selected patient, the birth date
		// and the address fields; everything below refills them and assigns mSelectedPatient last
		// so the pick survives.
		mPatientNameEditText.setText(patient.getFullName());
		mBirthDateEditText.setText(patient.getDateOfBirthString());

		if (patient.getAddress() != null) {
			mAddressTextView.setText(patient.getAddress().getStreet());
			mPatientCity.setText(patient.getAddress().getCity());
			mPatientState.setText(patient.getAddress().getState());
			mPatientZip.setText(patient.getAddress().getZip());
		} else {
			// With no address on file, all four address fields read N/A.
			mAddressTextView.setText(getString(R.string.na));
			mPatientCity.setText(getString(R.string.na));
			mPatientState.setText(getString(R.string.na));
			mPatientZip.setText(getString(R.string.na));
		}

		mSelectedPatient = patient;
		mDrugNameEditText.requestFocus();
		mPatientNameEditText.dismissDropDown();

        // Fills the drawer with this patient's active prescriptions; a null id is sent as the text
        // "null".
        new GetActivePrescriptionsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(patient.getId()));
    }

    @Override
    public void drugClick(Drug drug, AutoCompleteTextView autoCompleteTextView, EditText amount, EditText units, EditText number) {
        // The displayed name is "Brand (generic)" when both names exist, either name alone
        // otherwise, and the text is left unchanged when neither exists.
        if (drug.getProprietaryName() != null && drug.getGenericName() != null) {
            autoCompleteTextView.setText(drug.getProprietaryName() + " (" + drug.getGenericName() + ")");
        } else if (drug.getProprietaryName() != null) {
            autoCompleteTextView.setText(drug.getProprietaryName());
        } else if (drug.getGenericName() != null) {
            autoCompleteTextView.setText(drug.getGenericName());
        }

        amount.setText(drug.getDosage());
        units.setText(drug.getDosageUnits());

        autoCompleteTextView.dismissDropDown();
        // Dosage and units come from the picked drug, and focus moves to the amount field for the
        // next entry.
        amount.requestFocus();
    }

    /**
     * Sends the script on to favorite pharmacy selection: the patient address and the
     * SendPrescription go into a bundle as JSON, and the host opens the selection screen. A
     * patient without an id is sent with the zero string resource as its id.
     */
    private class OnFavoritesClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            final Gson gson = GsonUtil.getGson();
            final Address address = mSelectedPatient.getAddress();
            String jsonAddress = gson.toJson(address);

            final Bundle bundle = new Bundle();
            bundle.putString(FavoritePharmacySelectionFragment.ADDRESS_KEY, jsonAddress);
            SendPrescription sendPrescription = null;
            if (mSelectedPatient.getId() != null) {
                sendPrescription = new SendPrescription(mPrescription, mSelectedPatient.getId() + "");
            } else {
                sendPrescription = new SendPrescription(mPrescription, getString(R.string.zero));
            }
            try {

                // The signature bitmap is written as a PNG into app-private storage and attached
                // by path. Without a bitmap, the path still points at whatever file an earlier
                // send wrote. Any failure is logged and the bundle goes out without a signature.
                if (mBitmap != null) {

                    final FileOutputStream fos = getActivity().openFileOutput(getString(R.string.temp_png), Context.MODE_PRIVATE);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    final File filePath = new File(getActivity().getFilesDir() + getString(R.string.slash_temp_png));

                    final TypedFile typedFile = new TypedFile(getString(R.string.type), filePath);
                    sendPrescription.setSignature(typedFile);
                } else {
                    final File filePath = new File(getActivity().getFilesDir() + getString(R.string.slash_temp_png));
                    final TypedFile typedFile = new TypedFile(getString(R.string.type), filePath);
                    sendPrescription.setSignature(typedFile);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred when trying to select favorite pharmacy pharmacy", e);
            }

            // The same variable now holds the prescription JSON rather than the address JSON.
            jsonAddress = gson.toJson(sendPrescription);

            bundle.putString(SEND_SCRIPT_KEY, jsonAddress);
            mCallback.loadFavoritePharmacySelectionFragment(bundle);
            mDialog.cancel();
        }
    }

    /**
     * Same flow as the favorites button, but the host opens the general pharmacy selection screen
     * instead.
     */
    private class OnChangeClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            final Gson gson = GsonUtil.getGson();
            final Address address = mSelectedPatient.getAddress();
            String jsonAddress = gson.toJson(address);

            final Bundle bundle = new Bundle();
            bundle.putString(PharmacySelectionFragment.ADDRESS_KEY, jsonAddress);
            SendPrescription sendPrescription = null;
            if (mSelectedPatient.getId() != null) {
                sendPrescription = new SendPrescription(mPrescription, mSelectedPatient.getId() + "");
            } else {
                sendPrescription = new SendPrescription(mPrescription, getString(R.string.zero));
            }
            try {

                if (mBitmap != null) {

                    final FileOutputStream fos = getActivity().openFileOutput(getString(R.string.temp_png), Context.MODE_PRIVATE);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    final File filePath = new File(getActivity().getFilesDir() + getString(R.string.slash_temp_png));

                    final TypedFile typedFile = new TypedFile(getString(R.string.type), filePath);
                    sendPrescription.setSignature(typedFile);
                } else {
                    final File filePath = new File(getActivity().getFilesDir() + getString(R.string.slash_temp_png));
                    final TypedFile typedFile = new TypedFile(getString(R.string.type), filePath);
                    sendPrescription.setSignature(typedFile);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred when trying to change pharmacy", e);
            }

            jsonAddress = gson.toJson(sendPrescription);

            bundle.putString(SEND_SCRIPT_KEY, jsonAddress);
            mCallback.loadPharmacySelectionFragment(bundle);
            mDialog.cancel();
        }
    }

    /**
     * Sends at once with no pharmacy, marking the script to wait for the patient's choice; the
     * signature file is prepared as in the other handlers. The form is hidden behind the progress
     * bar until SendPrescriptionAsync reports back.
     */
    private class OnPatientChooseClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mPrescription.setPharmacyId(null);
            mPrescription.setWaitForPatientToChoosePharmacy(true);
            SendPrescription sendPrescription = null;
            if (mSelectedPatient.getId() != null) {
                sendPrescription = new SendPrescription(mPrescription, mSelectedPatient.getId() + "");
            } else {
                sendPrescription = new SendPrescription(mPrescription, getString(R.string.zero));
            }
            try {

                if (mBitmap != null) {

                    final FileOutputStream fos = getActivity().openFileOutput(getString(R.string.temp_png), Context.MODE_PRIVATE);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    final File filePath = new File(getActivity().getFilesDir() + getString(R.string.slash_temp_png));

                    final TypedFile typedFile = new TypedFile(getString(R.string.type), filePath);
                    sendPrescription.setSignature(typedFile);
                } else {
                    final File filePath = new File(getActivity().getFilesDir() + getString(R.string.slash_temp_png));
                    final TypedFile typedFile = new TypedFile(getString(R.string.type), filePath);
                    sendPrescription.setSignature(typedFile);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred when selecting let the patient choose", e);
            }

            SendPrescriptionAsync sendPrescriptionAsync = new SendPrescriptionAsync();
            mDialog.cancel();
            mMainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            sendPrescriptionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendPrescription);
        }
    }

    private class OnContinueClick implements View.OnClickListener{
        /**
         * This field hides the fragment's mDialog, so Continue closes the web check dialog it was
         * given, not the pharmacy dialog.
         */
        Dialog mDialog;
        public OnContinueClick(Dialog dialog){
            mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            mDialog.cancel();
        }
    }

    /**
     * Posts the script with no pharmacy and the "print" action, and attaches no signature file.
     * PrintPrescriptionAsync then loads the printable page into mWebView, and WebViewPrinting
     * prints it once loaded.
     */
    private class OnPrintClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mPrescription.setPharmacyId(null);
            mPrescription.setWaitForPatientToChoosePharmacy(false);
            mPrescription.setWhatDo("print");
            SendPrescription sendPrescription = null;

            if (mSelectedPatient.getId() != null) {
                sendPrescription = new SendPrescription(mPrescription, mSelectedPatient.getId() + "");
            } else {
                sendPrescription = new SendPrescription(mPrescription, getString(R.string.zero));
            }

            PrintPrescriptionAsync printPrescriptionAsync = new PrintPrescriptionAsync();
            mDialog.cancel();
            mMainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            printPrescriptionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendPrescription);
		}
	}

    private class OnKeepClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses the default pharmacy fetched for the dialog; the patient id is always present
            // on this path.
            mPrescription.setPharmacyId(mSelectedPharmacy.getId());
            SendPrescription sendPrescription = null;
            sendPrescription = new SendPrescription(mPrescription, mSelectedPatient.getId() + "");

            try {

                if (mBitmap != null) {

                    final FileOutputStream fos = getActivity().openFileOutput(getString(R.string.temp_png), Context.MODE_PRIVATE);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    final File filePath = new File(getActivity().getFilesDir() + getString(R.string.slash_temp_png));

                    final TypedFile typedFile = new TypedFile(getString(R.string.type), filePath);
                    sendPrescription.setSignature(typedFile);
                } else {
                    final File filePath = new File(getActivity().getFilesDir() + getString(R.string.slash_temp_png));
                    final TypedFile typedFile = new TypedFile(getString(R.string.type), filePath);
                    sendPrescription.setSignature(typedFile);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while selecting on keep", e);
            }

            // Closes the dialog and shows the progress bar; SendPrescriptionAsync restores the
            // form on every outcome except an empty reply.
            mDialog.cancel();
            mMainLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            new SendPrescriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendPrescription);
        }
    }

    //region Listeners
    private void setClickListeners() {
        // Wires the notes callback and the drug autocomplete, and gives frequency and route fixed
        // suggestion lists from array resources that drop down as soon as the field gains focus.
        mNotesTextView.setCallback(this);
        setDrugEditText(mDrugNameEditText);

        final ArrayAdapter<String> frequency = new ArrayAdapter<String>(getActivity(), R.layout.instruction_textview, Arrays.asList(getResources().getStringArray(R.array.instructions)));
        final ArrayAdapter<String> route = new ArrayAdapter<String>(getActivity(), R.layout.instruction_textview, Arrays.asList(getResources().getStringArray(R.array.routes)));

        mFrequencyEditText.setThreshold(0);
        mFrequencyEditText.setOnFocusChangeListener(new OnRouteFocus());
        mFrequencyEditText.setAdapter(frequency);

        mRouteEditText.setThreshold(0);
        mRouteEditText.setOnFocusChangeListener(new OnRouteFocus());
        mRouteEditText.setAdapter(route);
    }

    private void setDrugEditText(AutoCompleteTextView autoCompleteTextView) {
        // Drug suggestions start after three characters; the adapter keeps this field so drugClick
        // can write the chosen name into it.
        autoCompleteTextView.setThreshold(3);
        autoCompleteTextView.setAdapter(new DrugAutoCompleteAdapter(getActivity(), mNetworkClient, autoCompleteTextView, this));
    }

    /**
     * Adds the slashes of MM/dd/yyyy while typing. Typing "1" then "2" gives s="12" with start 1,
     * so "12/" is written; "12/31" with start 4 becomes "12/31/". The setText call re-enters with
     * start 0 and matches neither test, so there is no loop. Deleting back to "12" has start 2, so
     * no slash is added again.
     */
    private class DateTextWatcher implements TextWatcher {

        private EditText editText;

        public DateTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() == 2 && start == 1){
                editText.setText(editText.getText() + getString(R.string.slash));
                editText.setSelection(editText.getText().length());
            }
            else if(s.length() == 5 && start == 4){
                editText.setText(editText.getText() + getString(R.string.slash));
                editText.setSelection(editText.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

	private class PatientNameTextWatcher implements TextWatcher{

		private EditText editText;

		public PatientNameTextWatcher(EditText editText){
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit, including the setText calls made by patientClick, fillScript and
			// resetScript, drops the picked patient and blanks the dependent fields, so those
			// callers set the name before everything else.
			mSelectedPatient = null;
			mBirthDateEditText.setText("");
			mAddressTextView.setText(getString(R.string.na));
			mPatientCity.setText(getString(R.string.na));
			mPatientState.setText(getString(R.string.na));
			mPatientZip.setText(getString(R.string.na));
            mScriptsMenuListView.setVisibility(View.GONE);
            mScriptsMenuTextView.setVisibility(View.VISIBLE);
            mScriptsMenuTextView.setText(getString(R.string.please_select_a_patient_to_see_their_active_prescriptions));

            // The drawer list is emptied and rebound so it never shows the previous patient's
            // prescriptions.
            if (mPatientDrugs != null) {
                mPatientDrugs.clear();
            } else {
                mPatientDrugs = new ArrayList<Drug>();
            }
            setupDrugListViewAdapter();
        }

		@Override
		public void afterTextChanged(Editable s) {

			if(editText.getText().length() == 0){
				mSelectedPatient = null;
			}

		}
	}
	
	private class OnEditActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
			// Next on the name field opens the birth date picker; returning false lets the
			// keyboard action continue as normal.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				mBirthDateEditText.performClick();
			}
			
			return false;
		}
	}

	//endregion

	//region Deal with dialog
	private void setAllDialogButtonsVisible(){
		// Turns on Keep, Change, Patient and Print; the favorites button is never changed by these
		// helpers.
		final Button pharmChangeButton = (Button) mDialog.findViewById(R.id.pharmacyDialog_changeButton);
		final Button pharmKeepButton = (Button) mDialog.findViewById(R.id.pharmacyDialog_keepButton);
		final Button pharmPatient = (Button) mDialog.findViewById(R.id.pharmacyDialog_patientButton);
		final LinearLayout printButton = (LinearLayout) mDialog.findViewById(R.id.pharmacyDialog_printButton);

		pharmKeepButton.setVisibility(View.VISIBLE);
		pharmChangeButton.setVisibility(View.VISIBLE);
		pharmPatient.setVisibility(View.VISIBLE);
		printButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the same four buttons; showDialog then turns on the ones its case allows.
	 */
	private void setAllDialogButtonsGone(){
		final Button pharmChangeButton = (Button) mDialog.findViewById(R.id.pharmacyDialog_changeButton);
		final Button pharmKeepButton = (Button) mDialog.findViewById(R.id.pharmacyDialog_keepButton);
		final Button pharmPatient = (Button) mDialog.findViewById(R.id.pharmacyDialog_patientButton);
		final LinearLayout printButton = (LinearLayout) mDialog.findViewById(R.id.pharmacyDialog_printButton);

		pharmKeepButton.setVisibility(View.GONE);
		pharmChangeButton.setVisibility(View.GONE);
		pharmPatient.setVisibility(View.GONE);
		printButton.setVisibility(View.GONE);

	}

	/**
	 * Used whenever there is no pharmacy to keep: no default pharmacy, or a failed, timed-out or
	 * empty fetch.
	 */
	private void setAllDialogButtonsVisibleButKeep(){
		setAllDialogButtonsVisible();
		final Button pharmKeepButton = (Button) mDialog.findViewById(R.id.pharmacyDialog_keepButton);
		pharmKeepButton.setVisibility(View.GONE);
	}

	/**
	 * The address and the progress bar replace each other; this shows the address.
	 */
	private void showAddress(){
		final RelativeLayout progressBarLayout = (RelativeLayout) mDialog.findViewById(R.id.pharmacyDialog_progressBarLayout);
		final LinearLayout addressLayout = (LinearLayout) mDialog.findViewById(R.id.pharmacyDialog_addressLayout);

		progressBarLayout.setVisibility(View.GONE);
		addressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the spinner in place of the address while GetPharmacyAsync runs.
	 */
	private void showDialogProgressBar(){
		final RelativeLayout progressBarLayout = (RelativeLayout) mDialog.findViewById(R.id.pharmacyDialog_progressBarLayout);
		final LinearLayout addressLayout = (LinearLayout) mDialog.findViewById(R.id.pharmacyDialog_addressLayout);

		addressLayout.setVisibility(View.GONE);
		progressBarLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Each showDialog call inflates new dialog views, so new listeners are attached each time.
	 */
	private void setDialogClickListeners(){
        final Button myFavoritesButton = (Button) mDialog.findViewById(R.id.pharmacyDialog_myFavoritesButton);
		final Button pharmChangeButton = (Button) mDialog.findViewById(R.id.pharmacyDialog_changeButton);
		final Button pharmKeepButton = (Button) mDialog.findViewById(R.id.pharmacyDialog_keepButton);
		final Button pharmPatient = (Button) mDialog.findViewById(R.id.pharmacyDialog_patientButton);
		final LinearLayout printButton = (LinearLayout) mDialog.findViewById(R.id.pharmacyDialog_printButton);

		pharmPatient.setOnClickListener(new OnPatientChooseClick());
		printButton.setOnClickListener(new OnPrintClick());
		pharmChangeButton.setOnClickListener(new OnChangeClick());
		pharmKeepButton.setOnClickListener(new OnKeepClick());
        myFavoritesButton.setOnClickListener(new OnFavoritesClick());
	}
	//endregion

	//region Async Methods
	private class GetFavoriteMedications extends BaseRestAsync<Void, FavoriteMedicationsResponse> {

		@Override
		public void onTimeout() {
			Log.e(TAG, "Timed out while trying to get favorite medications");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_load_favorite_medications), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEmptyResult() {
			Log.w(TAG, "Empty result returned while trying to get favorite medications");
		}

		@Override
		public void onFailure(RetrofitError error) {
			Log.e(TAG, "An error occurred while loading favorite medications", error);
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				Toast.makeText(getActivity(), getString(R.string.an_error_occurred_while_loading_favorite_medications), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Stores the list and re-enters the setup, which now builds the adapter. On failure or
		 * timeout the list stays null, so the next setup call fetches again.
		 */
		@Override
		public void onSuccess(FavoriteMedicationsResponse favoriteMedicationsResponse) {
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mFavoriteMeds = favoriteMedicationsResponse.getFavoriteMedications();
				setupFavoriteMedicationsListView();
			}
		}

		@Override
		protected Result<FavoriteMedicationsResponse> doInBackground(Void... params) {
			return mNetworkClient.getFavoriteMedications();
		}
	}

	private class GetSupervisorInformation extends BaseRestAsync<Void, DoctorResponse> {

		@Override
		public void onTimeout() {
			Log.e(TAG, "Timed out while trying to get supervisor pharmacy");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_load_supervisors), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEmptyResult() {
			Log.w(TAG, "Empty result returned while trying to get supervisor pharmacy");
		}

		@Override
		public void onFailure(RetrofitError error) {
			Log.e(TAG, "An error occurred while loading supervisors", error);
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				Toast.makeText(getActivity(), getString(R.string.an_error_occurred_while_loading_supervisors), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onSuccess(DoctorResponse doctorResponse) {
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				// Keeps the doctors named as direct supervisors, in the order of the id list, e.g.
				// ids [7, 3] over doctors [3, 5, 7] give [7, 3]. An id with no matching doctor is
				// skipped. A null id list leaves mSupervisors null, so the next setup fetches
				// again.
				if (doctorResponse.getDirectSupervisorIds() != null) {
					mSupervisors = new ArrayList<Doctor>();
					for (Integer doctorId : doctorResponse.getDirectSupervisorIds()) {
						for (Doctor doctor : doctorResponse.getDoctors()) {
							if (doctor.getId().intValue() == doctorId.intValue()) {
								mSupervisors.add(doctor);
							}
						}
					}
					setupPrescribingPartySpinner();
				}
			}
		}

		@Override
		protected Result<DoctorResponse> doInBackground(Void... params) {
			return mNetworkClient.getAcceptedDoctors();
		}
	}

	private class GetMissingDoctorByIdAsync extends BaseRestAsync<Void, Doctor> {

		@Override
        public void onTimeout() {
			Log.e(TAG, "Timed out while trying to get doctor");
            if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
                // A missing doctor hides the whole form and header behind the error text; a later
                // successful fetch shows the header again through onResume.
                mErrorText.setVisibility(View.VISIBLE);
                mMainLayout.setVisibility(View.GONE);
                mHeader.setVisibility(View.GONE);
            }
        }

		@Override
        public void onEmptyResult() {
			Log.w(TAG, "Empty result returned while trying to get doctor");
        }

		@Override
		public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get doctor", error);
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mErrorText.setVisibility(View.VISIBLE);
                mMainLayout.setVisibility(View.GONE);
                mHeader.setVisibility(View.GONE);
            }
		}

            @Override
            public void onSuccess(Doctor doctor) {
                if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
                    // The doctor is stored in the host first, because the onResume call that
                    // follows reads it from there.
                    mCallback.setDoctor(doctor);
                    onResume();
                }
            }

		@Override
		protected Result<Doctor> doInBackground(Void... params) {
			return mNetworkClient.getDoctorInfo(mPreferenceUtil.getDoctorId());
		}
	}

	private class GetPharmacyAsync extends BaseRestAsync<Integer, Pharmacy> {

		@Override
		protected Result<Pharmacy> doInBackground(Integer... params) {
			// params[0] is the patient's default pharmacy id passed by showDialog.
			return mNetworkClient.getPharmacyById(params[0]);
		}

		@Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get pharmacy", error);
            if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
                mSelectedPharmacy = new Pharmacy();
                mSelectedPharmacy.setError(true);
                TextView pharmAddressTextView = (TextView) mDialog.findViewById(R.id.pharmacyDialog_pharmacyAddress);
                pharmAddressTextView.setText(getString(R.string.pharmacy_not_found));
                setAllDialogButtonsVisibleButKeep();
                showAddress();
            }
        }

		@Override
		public void onSuccess(Pharmacy pharmacy) {
			if(getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mSelectedPharmacy = pharmacy;
				final TextView pharmAddressTextView = (TextView) mDialog.findViewById(R.id.pharmacyDialog_pharmacyAddress);
				// Shows the name, then the street, then city, state and zip on separate lines; the
				// address must be present.
				pharmAddressTextView.setText(mSelectedPharmacy.getName() + "\n" + mSelectedPharmacy.getAddress().getStreet() + "\n" + mSelectedPharmacy.getAddress().getCity() + getString(R.string.comma_space) + mSelectedPharmacy.getAddress().getState() + " " + mSelectedPharmacy.getAddress().getZip());
				setAllDialogButtonsVisible();
				showAddress();
			}
		}

		@Override
		public void onTimeout() {
			Log.e(TAG, "Timed out while trying to get pharmacy");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mSelectedPharmacy = new Pharmacy();
				mSelectedPharmacy.setError(true);
				TextView pharmAddressTextView = (TextView) mDialog.findViewById(R.id.pharmacyDialog_pharmacyAddress);
				pharmAddressTextView.setText(getString(R.string.timed_out_while_trying_to_find_pharmacy));
				setAllDialogButtonsVisibleButKeep();
				showAddress();
			}
		}

		@Override
		public void onEmptyResult() {
			Log.w(TAG, "Empty result returned while trying to get pharmacy");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				TextView pharmAddressTextView = (TextView) mDialog.findViewById(R.id.pharmacyDialog_pharmacyAddress);
				pharmAddressTextView.setText(getString(R.string.pharmacy_not_found));
				setAllDialogButtonsVisibleButKeep();
				showAddress();
			}
		}
	}

	private class SendPrescriptionAsync extends BaseRestAsync<SendPrescription, Prescription> {

		@Override
		protected Result<Prescription> doInBackground(SendPrescription... params) {
			return mNetworkClient.postPrescription(params[0]);
		}

		@Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to send prescription", error);
            if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
				mMainLayout.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), getString(R.string.script_failed_to_send), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onSuccess(Prescription prescription) {
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				// resetScript runs last, so its choice wins: the signature is shown and the sign
				// button hidden, and the form is empty for the next script.
				mProgressBar.setVisibility(View.GONE);
				afterSendScriptAction(prescription);
				mMainLayout.setVisibility(View.VISIBLE);
				signButtonLayout.setVisibility(View.VISIBLE);
				signatureLayout.setVisibility(View.GONE);
				mPreferenceUtil.setBitmap(null);
				resetScript();
			}
		}

		@Override
		public void onTimeout() {
			Log.d(TAG, "Timed out while trying to send prescription");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
				mMainLayout.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_send_prescription), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEmptyResult() {
			Log.w(TAG, "Empty result returned while trying to send prescription");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	private class PrintPrescriptionAsync extends BaseRestAsync<SendPrescription, Prescription> {

		@Override
		protected Result<Prescription> doInBackground(SendPrescription... params) {
			return mNetworkClient.postPrescription(params[0]);
		}

		@Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to print prescription", error);
            if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
				mMainLayout.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), getString(R.string.script_failed_to_send), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onSuccess(Prescription prescription) {
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
				mMainLayout.setVisibility(View.VISIBLE);
				// Only a reply with an id has a printable page.
				if (prescription != null && prescription.getId() != null) {
					// The printed prescription's page goes to the print manager once WebViewPrinting
					// sees it loaded.
					Map<String, String> headers = new HashMap<>();
					// The doctor id and auth token from preferences travel as headers on the page
					// request.
					headers.put(getString(R.string.account_tag), getString(R.string.doctor_slash) + mPreferenceUtil.getDoctorId());
					headers.put(getString(R.string.authorization_tag), getString(R.string.token_tag) + mPreferenceUtil.getAuthToken());
					mWebView.setWebViewClient(new WebViewPrinting());
					mWebView.loadUrl(CONFIG.getBaseUrl() + API_DESTINATION_KEY + prescription.getId() + FAX_DESTINATION_KEY, headers);
				}
				// Also shows the result toast and asks the host to show the page, as the send path
				// does.
				afterSendScriptAction(prescription);
				signButtonLayout.setVisibility(View.VISIBLE);
				signatureLayout.setVisibility(View.GONE);
				mPreferenceUtil.setBitmap(null);
				resetScript();
			}
		}

		@Override
		public void onTimeout() {
			Log.e(TAG, "Timed out while trying to print prescription");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
				mMainLayout.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_print_prescription), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEmptyResult() {
			Log.w(TAG, "Empty result returned while trying to print prescription");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	private class AddFavoriteMedicationAsync extends BaseRestAsync<FavoriteMedicationParams, Object> {
		@Override
		protected Result<Object> doInBackground(FavoriteMedicationParams... params) {
			return mNetworkClient.addFavoriteMedication(params[0]);
		}

		@Override
		public void onFailure(RetrofitError error) {
			Log.e(TAG, "An error occurred while trying to add favorite medication", error);
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
                mAddFavoriteMedicationCheckbox.setChecked(false);
				Toast.makeText(getActivity(), getString(R.string.add_favorite_medication_failed), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onSuccess(Object object) {
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
				// A successful save refetches the favorites, which replaces mFavoriteMeds and
				// rebuilds the list so the new nickname appears.
				new GetFavoriteMedications().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		public void onTimeout() {
			Log.e(TAG, "Timed out while trying to add favorite medication");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
                mAddFavoriteMedicationCheckbox.setChecked(false);
				Toast.makeText(getActivity(), getString(R.string.timed_out_while_trying_to_add_favorite_medication), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEmptyResult() {
			Log.w(TAG, "Empty result returned while trying to add favorite medication");
			if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

    private class GetActivePrescriptionsAsync extends BaseRestAsync<String, List<Drug>> {

        @Override
        protected Result<List<Drug>> doInBackground(String... params) {
            // params[0] is the picked patient's id as text.
            return mNetworkClient.getActiveMedicationsList(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the fetch, swapping the drawer's text and list for
            // the progress bar.
            mScriptsProgressBar.setVisibility(View.VISIBLE);
            mScriptsMenuTextView.setVisibility(View.GONE);
            mScriptsMenuListView.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred trying to get active prescriptions for the selected patient", error);
            if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
                mScriptsProgressBar.setVisibility(View.GONE);
                mScriptsMenuTextView.setVisibility(View.VISIBLE);
                mScriptsMenuTextView.setText(getString(R.string.an_error_occurred_trying_to_get_active_prescriptions_for_the_selected_patient));
                mScriptsMenuListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(List<Drug> drugs) {
            if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
                // Remove the progress bar once everything has finished.
                mScriptsProgressBar.setVisibility(View.GONE);

                if (drugs != null && drugs.size() > 0) {
                    mScriptsMenuTextView.setVisibility(View.GONE);
                    mScriptsMenuListView.setVisibility(View.VISIBLE);

                    collectAndSortDrugs(drugs);
                } else {
                    mScriptsMenuTextView.setVisibility(View.VISIBLE);
                    mScriptsMenuTextView.setText(getString(R.string.no_active_prescriptions_were_found_for_the_selected_patient));
                    mScriptsMenuListView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out trying to get active prescriptions for the selected patient");
            if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
                mScriptsProgressBar.setVisibility(View.GONE);
                mScriptsMenuTextView.setVisibility(View.VISIBLE);
                mScriptsMenuTextView.setText(getString(R.string.timed_out_while_trying_to_get_active_prescriptions_for_the_selected_patient));
                mScriptsMenuListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get active prescriptions");
            if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
                mScriptsProgressBar.setVisibility(View.GONE);
                mScriptsMenuTextView.setVisibility(View.VISIBLE);
                mScriptsMenuTextView.setText(getString(R.string.an_error_occurred_trying_to_get_prescriptions));
                mScriptsMenuListView.setVisibility(View.GONE);
            }
        }
    }

	private class WebViewPrinting extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			long time = System.currentTimeMillis();
			// The current time in the job name keeps each print job's name different.
			final String jobName = getString(R.string.getrx_prescriber) + time;
			// The page's own view: mWebView is reset once the prescription page replaces this screen.
			print(jobName, view, getActivity());
		}
	}

	private class BitmapTarget implements Target {

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Stored even when the image view is gone, since the send handlers upload mBitmap.
            mBitmap = bitmap;

			// mImageView is null after ButterKnife.reset, so a late load updates only mBitmap.
			if (bitmap != null && mImageView != null) {
                mImageView.setImageBitmap(bitmap);
            }
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			// A failed load leaves no bitmap, so the send handlers attach the path of an earlier
			// file instead.
			mBitmap = null;
            mCallback.getDoctor();
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {}
	}

    private class OnRouteFocus implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Opens the suggestion list as soon as frequency or route gains focus, without typing.
            if(hasFocus){
                final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) v;
                autoCompleteTextView.showDropDown();
            }
        }
    }

	//endregion
	
	private void print(String jobName, WebView webview, Context context) {
		// KitKat and later print the page through PrintManager with default attributes; older
		// versions show a dialog whose button just closes it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
			PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter();
			printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
		} else{
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_check_web);
				final Button button = (Button) dialog.findViewById(R.id.check_web_button);
				dialog.show();
				button.setOnClickListener(new OnContinueClick(dialog));
		}
	}

    /**
     * Reports the time since the last interval start under "Dialog to Send Script", then starts a
     * new interval.
     */
    private void sendDialogToSendScript() {
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getActivity().getApplicationContext());
        if (tracker != null) {
            tracker.send(new HitBuilders.TimingBuilder().setCategory("Scripts Test").setValue(System.currentTimeMillis() - mTrackerTime).setVariable("Dialog to Send Script").build());
        }

        mTrackerTime = System.currentTimeMillis();
    }

    /**
     * Reports the time since the last interval start under "Script to Dialog", then starts a new
     * interval.
     */
    private void sendScriptToDialog() {
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getActivity().getApplicationContext());
        if (tracker != null) {
            tracker.send(new HitBuilders.TimingBuilder().setCategory("Scripts Test").setValue(System.currentTimeMillis() - mTrackerTime).setVariable("Script to Dialog").build());
        }

        mTrackerTime = System.currentTimeMillis();
    }

	/**
	 * Only the state "approved" counts as sent; any other state, including null, gets the queued
	 * message. With an id, the host shows the prescription's page and is told to warn about losing
	 * data.
	 */
	private void afterSendScriptAction(Prescription prescription) {
		if (getActivity() != null && ScriptFragment.this != null && ScriptFragment.this.isVisible()) {
			if (prescription != null && prescription.getState() != null && prescription.getState().equals("approved")) {
				Toast.makeText(getActivity(), getString(R.string.prescription_sent), Toast.LENGTH_SHORT).show();
            } else {
				Toast.makeText(getActivity(), getString(R.string.prescription_in_queue), Toast.LENGTH_SHORT).show();
			}

			if (prescription != null && prescription.getId() != null) {
				mCallback.loadWebViewFromURL(getString(R.string.api_prescriptions) + prescription.getId().toString() + getString(R.string.slash_fax), true);
			}
		}
	}

    private void collectAndSortDrugs(List<Drug> drugsToSort) {
        if (drugsToSort == null || drugsToSort.isEmpty()) {
            mScriptsMenuTextView.setVisibility(View.VISIBLE);
            mScriptsMenuTextView.setText(getString(R.string.no_prescriptions_were_found));
            mScriptsMenuListView.setVisibility(View.GONE);
        } else {
            // Keeps drugs in the requested or approved states (compared with string resources).
            // Other states are logged and drugs with no state are skipped. contains relies on
            // Drug's equals to avoid duplicates. The list builds up across calls until a resume or
            // a name edit empties it.
            for (Drug drug : drugsToSort) {
                if (drug.getPrescriptionState() != null) {
                    if (drug.getPrescriptionState().equals(getString(R.string.requested))
                            || drug.getPrescriptionState().equals(getString(R.string.approved))) {
                        if (!mPatientDrugs.contains(drug)) {
                            mPatientDrugs.add(drug);
                        }
                    }
                    else {
                        Log.w(TAG, "Unhandled prescription state: " + drug.getPrescriptionState());
                    }
                }
            }
        }

        // Sorted with the shared date comparator, then a new adapter is bound over the sorted
        // list.
        Collections.sort(mPatientDrugs, ComparatorUtil.DRUG_DATE_COMPARATOR);

        setupDrugListViewAdapter();
    }

    private void setupDrugListViewAdapter() {
        // A new adapter over the shared list on each call; callers change mPatientDrugs first and
        // then call this.
        mPatientDrugsAdapter = new PatientDrugsAdapter(getActivity(), mPatientDrugs);
        mScriptsMenuListView.setAdapter(mPatientDrugsAdapter);
    }

	@Override
	public void focusNext(View v) {
		// Called by the notes field; focus moves to the refills field found within the same parent
		// as the calling view.
		ViewGroup parent = (ViewGroup) v.getParent();
		((EditText) parent.findViewById(R.id.drug_numbRefillsTextView)).requestFocus();
	}

    /**
     * Bundle key under which the serialized SendPrescription goes to the pharmacy selection
     * screens.
     */
    public static final String SEND_SCRIPT_KEY = "script";

	/**
	 * The host keeps the doctor, the selected patient, the change prescription and the reset flag,
	 * so they outlive this fragment's view. It also opens the pharmacy selection and web page
	 * screens and manages the drawer and extra buttons.
	 */
	public interface Callbacks {
		void loadWebViewFromURL(String url, boolean showDataLoss);
		void hideOtherButtons();
		void loadPharmacySelectionFragment(Bundle scriptBundle);
        void loadFavoritePharmacySelectionFragment(Bundle scriptBundle);
        void setChangePrescription(Prescription prescription);
		Prescription getChangePrescription();
		void setPatient(Patient patient);
		Patient getPatient();
        ArrayList<View> getRxViews();
        void setRxViews(ArrayList<View> rxViews);
		Doctor getDoctor();
		void setDoctor(Doctor doctor);
		boolean getResetScript();
		void setResetScript(boolean resetScript);
        void showScriptsDrawer();
    }
}
