/*
 * Hosts the patient side of the app: a toolbar, a start-side navigation drawer, an end-side drawer
 * listing current prescriptions, and one fragment container whose content the load methods swap.
 * onCreate decodes the patient from a JSON launch extra and picks the first screen from the other
 * extras. onResume reloads the prescriptions on a background thread and, when needed, resets the
 * patient's badge count on the server. Hosted fragments and adapters call back through the
 * Callbacks interfaces to switch screens, read or replace the shared patient and pharmacy flags,
 * and toggle toolbar views. Most screen loads also send a screen-name hit to analytics when a
 * tracker is available.
 */
package com.dravitor.android.ui.patient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.BadgeCountHolder;
import com.dravitor.android.network.models.BadgeCountParams;
import com.dravitor.android.network.models.Conversation;
import com.dravitor.android.network.models.Drug;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Recipient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.patient.history.PatientHistoryFragment;
import com.dravitor.android.ui.patient.history.PatientRefillHistoryAdapter;
import com.dravitor.android.ui.patient.message.PatientComposeMessageFragment;
import com.dravitor.android.ui.patient.message.PatientConversationFragment;
import com.dravitor.android.ui.patient.message.PatientMessageFragment;
import com.dravitor.android.ui.patient.pharmacy.PatientDefaultPharmacySelectionActivity;
import com.dravitor.android.ui.patient.prescriber.PatientMyPrescriberFragment;
import com.dravitor.android.ui.patient.prescriber.PrescriberSelectionFragment;
import com.dravitor.android.ui.patient.profile.PatientProfileFragment;
import com.dravitor.android.ui.patient.refills.PatientRefillFragment;
import com.dravitor.android.ui.patient.refills.PrescriptionInformationFragment;
import com.dravitor.android.ui.patient.web.PatientWebViewFragment;
import com.dravitor.android.ui.prescriber.script.PatientDrugsAdapter;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.BadgeCountUtil;
import com.dravitor.android.utils.ComparatorUtil;
import com.dravitor.android.utils.GoogleAnalyticsUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.MapsUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;

import roboguice.activity.RoboActionBarActivity;

/**
 * Every screen change, whether from a drawer click or from a fragment callback, ends in a
 * transaction on the single fragment container in this activity.
 */
public class PatientMainActivity extends RoboActionBarActivity implements
    PatientHistoryFragment.Callbacks, PatientComposeMessageFragment.Callbacks,
    PatientConversationFragment.Callbacks, PatientMessageFragment.Callbacks,
    PatientMyPrescriberFragment.Callbacks, PrescriberSelectionFragment.Callbacks, 
    PatientProfileFragment.Callbacks, PatientRefillFragment.Callbacks, 
    PrescriptionInformationFragment.Callbacks, PatientRefillHistoryAdapter.Callbacks, RightLockedRoboFragment.Callbacks {
	
    /**
     * The width is in dp and is converted with dpToPx in onDrawerSlide to get the pixel distance
     * the content slides.
     */
    public static final int MENU_WIDTH = 300;
	/**
	 * These keys name launch intent extras. PATIENT_KEY is also used as a fragment argument key in
	 * itemClicked.
	 */
	public static final String PATIENT_KEY = "patient_item";
	public static final String DOCTOR_ID_KEY = "doctor_id";
	public static final String SET_DOCTOR_KEY = "set_doctor";
	public static final String ONLY_ONE_ACCOUNT_KEY = "only_one_account";
	public static final String FIRST_TIME_SETUP_KEY = "first_time_setup";
	public static final String PHARMACY_UPDATED_KEY = "pharmacy_updated";
    public static final String TAG = PatientMainActivity.class.getSimpleName();

    @Inject private BadgeCountUtil mBadgeCountUtil;
    @Inject private NetworkClient mNetworkClient;
    @Inject private PreferenceUtil mPreferenceUtil;
    @Inject private GoogleAnalyticsUtil mGoogleAnalyticsUtil;

    public Toolbar mToolbar;
    
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mMenuLayout;
    /**
     * This is the main content layout that onDrawerSlide shifts sideways while a drawer opens.
     */
    private LinearLayout frame;
	/**
	 * Decoded from the launch extra in onCreate and replaceable through setPatient. It is null
	 * when the extra is missing, because Gson returns null for a null string.
	 */
	private Patient mPatient;
	/**
	 * A one-shot flag: it is set before loadDefaultPharmacyActivity runs and cleared there once it
	 * has been forwarded to the pharmacy screen.
	 */
	private boolean firstTimeSetup;
	/**
	 * Set only by loadDoctorSelectionFromMyDoctors and reset only in onCreate. It decides whether
	 * doctor selection is pushed onto the back stack.
	 */
	private boolean mFromMyDocs;
	private boolean mOnlyOneAccount;
	private boolean mPharmacyUpdated;
	
	private ListView mScriptsMenuListView;
	private TextView mScriptsMenuTextView;
	private ProgressBar mScriptsProgressBar;
	/**
	 * The same list instance is handed to each new adapter. It is emptied on every resume and
	 * refilled by collectAndSortDrugs.
	 */
	private List<Drug> mDrugs;
	
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_main);
        mToolbar = (Toolbar) findViewById(R.id.mainActivity_toolbar);
       
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        frame = (LinearLayout) findViewById(R.id.main_layout);
        mMenuLayout = (LinearLayout) findViewById(R.id.drawer_menu_layout);
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.patient_drawer);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, 0, 0);
        // This toggle is the one registered as the drawer listener and later synced. It slides the
        // content with either drawer and hides the keyboard when a drawer opens.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
        	@SuppressLint("NewApi")
			@Override
			public void onDrawerSlide(android.view.View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Slide the content along with the drawer, in the drawer's direction
				float moveFactor = (dpToPx(MENU_WIDTH) * slideOffset);
				// The start menu pushes the content right, and any other drawer, such as the
				// end-side scripts drawer, pushes it left. At density 2.0 and half open, the shift
				// is 600 * 0.5 = 300 px.
				if (drawerView == mMenuLayout) {
					frame.setTranslationX(moveFactor);
				} else {
					frame.setTranslationX(-moveFactor);
				}
			}
			
		    @Override
			public void onDrawerOpened(android.view.View drawerView) {
		    	super.onDrawerOpened(drawerView);
		    	// Uses the toolbar's window token so the soft keyboard closes no matter which
		    	// field had focus.
		    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		    	inputManager.hideSoftInputFromWindow(mToolbar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
        };
        
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Must run after setContentView so that the injector can find the required clickable
        // views.
        ButterKnife.inject(this);
        
		Intent launchIntent = getIntent();
		String patientJson = launchIntent.getStringExtra(PATIENT_KEY);
		Gson gson = GsonUtil.getGson();
		// A malformed string makes fromJson throw, which would end onCreate before any screen
		// loads.
		mPatient = gson.fromJson(patientJson, Patient.class);
		
		boolean setDoctor = launchIntent.getBooleanExtra(SET_DOCTOR_KEY, false);
		String doctorId = launchIntent.getStringExtra(DOCTOR_ID_KEY);
		
		mFromMyDocs = false;
		
		mOnlyOneAccount = launchIntent.getBooleanExtra(ONLY_ONE_ACCOUNT_KEY, false);
		
		firstTimeSetup = launchIntent.getBooleanExtra(FIRST_TIME_SETUP_KEY, false);
		mPharmacyUpdated = launchIntent.getBooleanExtra(PHARMACY_UPDATED_KEY, false);
		
		// The first matching case wins, in this order: prescription id, pharmacy updated, set
		// doctor, first-time setup, doctor id, then refills as the default. For example, with both
		// set_doctor and first_time_setup true, only doctor selection loads.
		if (getIntent() != null && getIntent().hasExtra("prescription_id")) {
			// The route is the api_prescriptions string, then the id, then slash_fax. The extras
			// are removed from the launch intent once used, so later reads of getIntent no longer
			// see them.
			loadWebViewFromURL(getString(R.string.api_prescriptions) + getIntent().getStringExtra("prescription_id") + getString(R.string.slash_fax));
		    getIntent().removeExtra("prescription_id"); 
		    getIntent().removeExtra("from_fax");
		} else if (mPharmacyUpdated) {
		    loadPatientProfileFragment();
		} else if (setDoctor) { 
			loadDoctorSelectionFragment();
		} else if (firstTimeSetup) {
			firstTimeSetup = true;
		    // The pharmacy selection is a separate activity that receives the first-time flag.
		    // loadDefaultPharmacyActivity clears the flag after sending it.
		    loadDefaultPharmacyActivity();
		} else if (doctorId != null) {
			loadNewMessageFragment();
		} else {
		    loadRefillsFragment();
		}
		
		// These views are found after the first screen loads but before onResume, which is the
		// first place that touches them.
		mScriptsMenuListView = (ListView) findViewById(R.id.scripts_menu_list_view);
		mScriptsMenuTextView = (TextView) findViewById(R.id.scripts_menu_text_view);
		mScriptsProgressBar = (ProgressBar) findViewById(R.id.scripts_menu_progress_bar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The list starts empty on every resume, so the server result rebuilds it instead of
		// adding to stale entries.
		if (mDrugs == null) {
			mDrugs = new ArrayList<Drug>();
		} else {
			mDrugs.clear();
		}
		
        // Stores in preferences whether a maps app is installed, so other code can read it.
        boolean mapAppExists = MapsUtil.checkIfMapAppExists(getApplicationContext());
        mPreferenceUtil.setMapAppExists(mapAppExists);
		
		// Attaching an adapter over the emptied list first clears any rows shown before the new
		// request finishes.
		setupDrugListViewAdapter();
		// The thread pool executor lets this request and the badge update run at the same time
		// instead of one after the other.
		new GetPatientMedicationsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
        // A patient id of 0 means none is stored, which is what logoutClicked writes.
        if (mPreferenceUtil.getPatientId() != 0) {
            // A count of -1 is written at logout and marks the count as unknown. Both it and any
            // positive count send an update to 0; once that succeeds, the stored count becomes 0
            // and later resumes skip the request.
            if (mPreferenceUtil.getBadgeCount() > 0 || mPreferenceUtil.getBadgeCount() == -1) {
                final BadgeCountParams params = new BadgeCountParams();
                params.setId(mPreferenceUtil.getPatientId());
                params.setPatient(new BadgeCountHolder(0));
                new UpdatePatientBadgeCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                Log.w(TAG, "No need to update badge count since it's already 0");
            }
        } else {
            Log.w(TAG, "Can't update patient badge count, default patient id was returned from preference util");
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapter, which holds this activity as its context, from the list view.
		mScriptsMenuListView.setAdapter(null);
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
    	// Closes an open start drawer before touching the back stack. Back pops only when more
    	// than one entry exists and never calls super, so it never leaves the activity.
    	if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
    		mDrawerLayout.closeDrawer(Gravity.START);
    	} else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
    }

    // UI events

	public Fragment findFragment(String tag) {
        // Returns null when no fragment with that tag is in the manager.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(Gravity.START);
	}
	
	@Override
	public void lockDrawer() {}

	@Override
	public void unlockDrawer() {}

	@Override
	public void loadConversation(Conversation c) {
		// Always builds a new conversation fragment, so every opened conversation adds its own
		// back-stack entry.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();		
		PatientConversationFragment fragment = new PatientConversationFragment();
		
		if (fragment.isVisible()) {
		    fragment = new PatientConversationFragment();
		}
		
		if(!fragment.isVisible()) {
        	ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientConversationFragment.TAG)
        	.addToBackStack(PatientConversationFragment.TAG);
        
        	Bundle bundle = new Bundle();
        	// The conversation id and both participants travel as arguments, with the participants
        	// as JSON from GsonUtil. They are set before commit so the fragment has them when it
        	// is created.
        	bundle.putString(PatientConversationFragment.CONVERSATION_KEY, c.getId());
        	bundle.putString(PatientConversationFragment.INITIATOR_KEY, GsonUtil.getGson().toJson(c.getInitiator()));
        	bundle.putString(PatientConversationFragment.RECIPIENT_KEY, GsonUtil.getGson().toJson(c.getRecipient()));
        	fragment.setArguments(bundle);
        	
        	ft.commit();
		}
		closeDrawer();
		
		//Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName("Conversation Screen");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}

	public void loadRefillsFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Reuses the tagged fragment if the manager still holds one. If it is already visible, the
		// transaction is left uncommitted, so tapping the current tab does not stack a duplicate.
		PatientRefillFragment fragment = (PatientRefillFragment) findFragment(PatientRefillFragment.TAG);
		
		if (fragment == null) {
		    fragment = new PatientRefillFragment();
		}
		
		if(!fragment.isVisible()) {
			ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientRefillFragment.TAG)
			.addToBackStack(PatientRefillFragment.TAG);
			ft.commit();
		}
		// The drawer closes even when the screen did not change.
		closeDrawer();
		
        //Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName("Refill Screen Patient");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}

	public void loadPatientProfileFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PatientProfileFragment fragment = (PatientProfileFragment) findFragment(PatientProfileFragment.TAG);
		
		if (fragment == null) {
		    fragment = new PatientProfileFragment();
		}
		
		if(!fragment.isVisible()) {
			ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientProfileFragment.TAG)
			.addToBackStack(PatientProfileFragment.TAG);
			ft.commit();
		}
		closeDrawer();
		
        //Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName("Patient Profile Screen");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}

	public void loadDoctorSelectionFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PrescriberSelectionFragment fragment = (PrescriberSelectionFragment) findFragment(PrescriberSelectionFragment.TAG);
		
		if (fragment == null) {
		    fragment = new PrescriberSelectionFragment();
		}
		
		if(!fragment.isVisible()) {
			ft.replace(R.id.mainActivity_fragmentContainer, fragment, PrescriberSelectionFragment.TAG);
			
			// The entry is recorded only when doctor selection is reached from My Doctors. When it
			// is reached from the launch extra, the replacement is not recorded and back cannot
			// undo it.
			if (mFromMyDocs) {
				ft.addToBackStack(PatientMyPrescriberFragment.TAG);
			}
			
			ft.commit();
		}
		closeDrawer();
		
        //Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName("Doctor Selection Screen");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}

	public void loadMyDoctorsFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PatientMyPrescriberFragment fragment = (PatientMyPrescriberFragment) findFragment(PatientMyPrescriberFragment.TAG);
		
		if (fragment == null) {
		    fragment = new PatientMyPrescriberFragment();
		}
		
		if(!fragment.isVisible()) {
			ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientMyPrescriberFragment.TAG)
			.addToBackStack(PatientMyPrescriberFragment.TAG);
			ft.commit();
		}
		closeDrawer();
		
        //Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName("My Doctors Screen");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}

	public void loadDefaultPharmacyActivity() {
		Intent intent = new Intent(this, PatientDefaultPharmacySelectionActivity.class);
		// The pharmacy activity gets the current patient as JSON and the single-account flag. A
		// null patient is sent as Gson's JSON for null.
		intent.putExtra(PATIENT_KEY, GsonUtil.getGson().toJson(mPatient));
		intent.putExtra(ONLY_ONE_ACCOUNT_KEY, mOnlyOneAccount);
		
		// The first-time flag is sent once and then cleared, so a later call that does not go
		// through loadPharmacy sends no flag.
		if (firstTimeSetup) {
			firstTimeSetup = false;
			intent.putExtra(FIRST_TIME_SETUP_KEY, true);
		}
		
		startActivity(intent);
	}

    @Override
    public void loadPharmacy() {
    	// Forces the first-time flag on for the next pharmacy launch. The profile path below
    	// forces it off.
    	firstTimeSetup = true;
        loadDefaultPharmacyActivity();
    }

    @Override
    public void loadPharmacyFromPatientProfileFragment() {
    	firstTimeSetup = false;
        loadDefaultPharmacyActivity();
    }
	
	public void onFeedbackClick(View v) {
		// Opens a chooser for apps that handle mailto, with the subject prefilled.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
		startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
	}

	public void loadMessagesFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();		
		PatientMessageFragment fragment = (PatientMessageFragment) findFragment(PatientMessageFragment.TAG);
		
		if (fragment == null) {
		    fragment = new PatientMessageFragment();
		}

		if(!fragment.isVisible()) {
			ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientMessageFragment.TAG)
			.addToBackStack(PatientMessageFragment.TAG);
			ft.commit();
		}
		closeDrawer();
		
        //Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName("Messages Screen");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}

	public void loadHistoryFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PatientHistoryFragment fragment = (PatientHistoryFragment) findFragment(PatientHistoryFragment.TAG);
		
		if (fragment == null) {
		    fragment = new PatientHistoryFragment();
		}
		
		if(!fragment.isVisible()) {
			ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientHistoryFragment.TAG)
			.addToBackStack(PatientHistoryFragment.TAG);
			ft.commit();
		}
		closeDrawer();
		
        //Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName("History Screen");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}

	@Override
	public void loadNewMessageFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A new compose fragment is built on every call without reusing the tagged one, so
		// repeated calls stack entries.
		PatientComposeMessageFragment fragment = new PatientComposeMessageFragment();
		   
		ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientComposeMessageFragment.TAG)
		.addToBackStack(PatientComposeMessageFragment.TAG);
		ft.commit();
		closeDrawer();
		
        //Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName("New Message Screen");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}
	
	// UI events
	public void onNewMessageClicked() {
		loadNewMessageFragment();
	}
	
	public void myDoctorsButtonClicked() {
		loadMyDoctorsFragment();
	}

    public void logoutClicked() {
        // Logout clears the token and ids and sets the badge count to -1. That marks the count as
        // unknown, so the next resume after login sends a reset.
        mPreferenceUtil.setAuthToken(null);
        mPreferenceUtil.setDoctorId(0);
        mPreferenceUtil.setPatientId(0);
        mPreferenceUtil.setBadgeCount(-1);
        // Clears the launcher badge before the login screen opens. finish then takes this activity
        // off the task.
        mBadgeCountUtil.clearBadge(this);
        final Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }
	
	@Override
	public void setPatient(Patient patient) {
		Log.w(TAG, "Setting patient");
		mPatient = patient;
	}

	@Override
	public String getPatientName() {
		// Returns an empty string instead of null when no patient is set.
		return mPatient == null ? "" : mPatient.getFullName();
	}
	
	@Override
	public Patient getPatient() {
		Log.w(TAG, "Getting patient");
		return mPatient;
	}
	
	@Override
	public boolean isPharmacyUpdated() {
		return mPharmacyUpdated;
	}

	@Override
	public void setPharmacyUpdated(boolean isUpdated) {
		mPharmacyUpdated = isUpdated;
	}
	
	@Override
	public void loadDoctorSelectionFromMyDoctors() {
		// This stays true for the rest of the activity's life, so every later doctor selection is
		// pushed onto the back stack.
		mFromMyDocs = true;
		loadDoctorSelectionFragment();
	}
	
	@Override
	public boolean isFromMyDocs() {
		return mFromMyDocs;
	}

	@Override
	public void loadMyDocs() {
		loadMyDoctorsFragment();
	}

	@Override
	public void showNewMessageButton() {
        // Each of these toolbar methods sets the visibility of every toolbar view it handles, so
        // the result does not depend on the previous state. showSendButton and showReplyButton
        // leave the scripts text as it was.
        findViewById(R.id.mainActivity_new_message).setVisibility(View.VISIBLE);
        findViewById(R.id.mainActivity_sendButton).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_messages_text).setVisibility(View.VISIBLE);
        findViewById(R.id.mainActivity_reply).setVisibility(View.GONE);
        findViewById(R.id.main_logo).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_scripts_text).setVisibility(View.GONE);
	}
	
	@Override
	public void hideOtherButtons() {
		findViewById(R.id.mainActivity_new_message).setVisibility(View.GONE);
		findViewById(R.id.mainActivity_messages_text).setVisibility(View.GONE);
		findViewById(R.id.mainActivity_sendButton).setVisibility(View.GONE);
		findViewById(R.id.mainActivity_reply).setVisibility(View.GONE);
		findViewById(R.id.main_logo).setVisibility(View.VISIBLE);
		findViewById(R.id.mainActivity_scripts_text).setVisibility(View.GONE);
	}

	@Override
	public void showSendButton() {
		findViewById(R.id.mainActivity_new_message).setVisibility(View.GONE);
		findViewById(R.id.mainActivity_sendButton).setVisibility(View.VISIBLE);
		findViewById(R.id.mainActivity_messages_text).setVisibility(View.VISIBLE);
		findViewById(R.id.mainActivity_reply).setVisibility(View.GONE);
		findViewById(R.id.main_logo).setVisibility(View.GONE);
	}

	@Override
	public void showReplyButton() {
		findViewById(R.id.mainActivity_new_message).setVisibility(View.GONE);
		findViewById(R.id.mainActivity_sendButton).setVisibility(View.GONE);
		findViewById(R.id.mainActivity_messages_text).setVisibility(View.VISIBLE);
		findViewById(R.id.mainActivity_reply).setVisibility(View.VISIBLE);
		findViewById(R.id.main_logo).setVisibility(View.GONE);
	}
	
	@Override
	public void showScriptsDrawer() {
		// Only reveals the toolbar text that toggles the end drawer. The drawer itself opens in
		// onScriptsClicked.
		findViewById(R.id.mainActivity_scripts_text).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showDrugname(String drugName) {
		// Showing a drug name hides the logo. hideDrugname reverses this and also clears the text.
		findViewById(R.id.mainActivity_drugname_text).setVisibility(View.VISIBLE);
		TextView text = (TextView) findViewById(R.id.mainActivity_drugname_text);
		text.setText(drugName);
		findViewById(R.id.main_logo).setVisibility(View.GONE);
	}
	
	public void onScriptsClicked() {
		// The end drawer is the prescriptions list, separate from the start navigation menu.
		if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
		    mDrawerLayout.closeDrawer(Gravity.END);
		} else {
		    mDrawerLayout.openDrawer(Gravity.END);
		}
	}

	@Override
	public void hideDrugname() {
		findViewById(R.id.mainActivity_drugname_text).setVisibility(View.GONE);
		TextView text = (TextView) findViewById(R.id.mainActivity_drugname_text);
		text.setText("");
		findViewById(R.id.main_logo).setVisibility(View.VISIBLE);
	}

	@Override
	public void loadNewMessageFragment(Recipient recipient, String subject, String conversationId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PatientComposeMessageFragment fragment = new PatientComposeMessageFragment();
		Bundle bundle = new Bundle();
		
		bundle.putString(PatientComposeMessageFragment.RECIPIENT_KEY, GsonUtil.getGson().toJson(recipient));
		bundle.putString(PatientComposeMessageFragment.CONVERSATION_ID_KEY, conversationId);
		bundle.putString(PatientComposeMessageFragment.SUBJECT_KEY, subject);
		fragment.setArguments(bundle);

		ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientComposeMessageFragment.TAG)
		.addToBackStack(PatientComposeMessageFragment.TAG);
		ft.commit();
		closeDrawer();
		
        //Tracking
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            tracker.setScreenName("New Message Screen");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}

    /**
     * Adds 0.5 before truncating to round to the nearest pixel. For example, 300 dp at density
     * 2.625 gives 787.5 + 0.5 = 788 px.
     */
    private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) (dp * displayMetrics.density + 0.5);
	}
	
	@Override
	public void itemClicked(Drug d, boolean selectPharmacy, boolean submittedToDoctor) { 
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Builds a new fragment on each call. The drug and patient travel as JSON, and the
		// prescription id and single-user flag use keys defined by PatientRefillFragment.
		PrescriptionInformationFragment fragment = new PrescriptionInformationFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(PrescriptionInformationFragment.SUBMITTED_TO_DOCTOR_KEY, submittedToDoctor);
		bundle.putBoolean(PrescriptionInformationFragment.SELECT_PHARMACY_KEY, selectPharmacy);
		bundle.putBoolean(PatientRefillFragment.SINGLE_USER_KEY, mOnlyOneAccount);
		bundle.putInt(PatientRefillFragment.PRESCRIPTION_KEY, d.getPrescriptionId());
		Gson gson = GsonUtil.getGson();
		bundle.putString(PatientMainActivity.PATIENT_KEY, gson.toJson(mPatient));
		bundle.putString(PatientRefillFragment.DRUG_KEY, gson.toJson(d));
		fragment.setArguments(bundle);
		ft.replace(R.id.mainActivity_fragmentContainer, fragment, PrescriptionInformationFragment.TAG)
		.addToBackStack(PrescriptionInformationFragment.TAG);
		ft.commit();
		closeDrawer();
	}
	
	@Override
	public void loadWebViewFromURL(String url) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		PatientWebViewFragment fragment = new PatientWebViewFragment();
		Bundle bundle = new Bundle();
		// The route is passed under "route". At launch it is built from the prescription_id extra.
		bundle.putString(PatientWebViewFragment.WEB_ROUTE, url);
		// Arguments are attached before commit so the web fragment can read the route when it is
		// created.
		fragment.setArguments(bundle);
		ft.replace(R.id.mainActivity_fragmentContainer, fragment, PatientWebViewFragment.TAG)
		.addToBackStack(PatientWebViewFragment.TAG);
		ft.commit();
		
		closeDrawer();
	}
	
	@Override
	public void onMessageSent() {
	    // Delegates to onBackPressed. If the start drawer is open, sending only closes it; with
	    // one or fewer back-stack entries, nothing happens.
	    onBackPressed();
	}
	
    /**
     * Skips drugs already present according to Drug.equals, sorts by DRUG_DATE_COMPARATOR, then
     * attaches a fresh adapter so the list view shows the new order.
     */
    private void collectAndSortDrugs(List<Drug> drugs) {
    	for (Drug d : drugs) {
    		if (!mDrugs.contains(d)) {
    			mDrugs.add(d);
    		}
    	}
        Collections.sort(mDrugs, ComparatorUtil.DRUG_DATE_COMPARATOR);
        setupDrugListViewAdapter();
    }

    private void setupDrugListViewAdapter() {
    	PatientDrugsAdapter drugsAdapter = new PatientDrugsAdapter(this, mDrugs);
    	mScriptsMenuListView.setAdapter(drugsAdapter);
    }
    
    /**
     * Keeps only drugs whose state equals the requested or approved string resource. Drugs with a
     * null state are dropped silently, and other states are logged and dropped.
     */
    private void updateList(List<Drug> drugs) {
    	if (drugs != null && !drugs.isEmpty()) {
    		ArrayList<Drug> currentMedications = new ArrayList<Drug>();
    	    for (Drug drug : drugs) {
    	        String prescriptionState = drug.getPrescriptionState();
    	        if (prescriptionState != null) {
    	            if (prescriptionState.equals(getString(R.string.requested)) || prescriptionState.equals(getString(R.string.approved))) {
    	                currentMedications.add(drug);
    	            } else {
    	                Log.w(TAG, "Unhandled prescription state: " + prescriptionState);
    	            }
    	        }
    	    }
    	    // If nothing survives the filter, the list is hidden and the no-prescriptions text is
    	    // shown. The same text appears for a null or empty response.
    	    if (currentMedications.size() > 0) {
    	    	mScriptsMenuTextView.setVisibility(View.GONE);
    	        mScriptsMenuListView.setVisibility(View.VISIBLE);
    	        collectAndSortDrugs(currentMedications);
    	    } else {
    	    	mScriptsMenuTextView.setVisibility(View.VISIBLE);
    	    	mScriptsMenuTextView.setText(getString(R.string.no_prescriptions_were_found));
    	        mScriptsMenuListView.setVisibility(View.GONE);
    	    }
    	} else {
    		mScriptsMenuTextView.setVisibility(View.VISIBLE);
			mScriptsMenuTextView.setText(getString(R.string.no_prescriptions_were_found));
			mScriptsMenuListView.setVisibility(View.GONE);
    	}
    	
    }
    
    private class GetPatientMedicationsAsync extends BaseRestAsync<Void, List<Drug>> {
        @Override
        protected Result<List<Drug>> doInBackground(Void... params) {
        	// Runs off the main thread. The callbacks below update views and are guarded against a
        	// finishing activity.
        	return mNetworkClient.getAllMedicationsAsPatient();
        }
        
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	// Shows the spinner and hides both result views until one of the four outcome
        	// callbacks runs.
        	mScriptsProgressBar.setVisibility(View.VISIBLE);
            mScriptsMenuTextView.setVisibility(View.GONE);
            mScriptsMenuListView.setVisibility(View.GONE);
        }
        
        @Override
        public void onSuccess(List<Drug> drugs) {
        	// View updates are skipped once the activity is finishing.
        	if (!PatientMainActivity.this.isFinishing() && PatientMainActivity.this != null && !PatientMainActivity.this.isFinishing()) {
            	mScriptsProgressBar.setVisibility(View.GONE);
                updateList(drugs);
        	}
        }
        
        @Override
        public void onFailure(RetrofitError exception) {
            Log.e(TAG, "An error occurred trying to get prescriptions", exception);
            if (!PatientMainActivity.this.isFinishing() && PatientMainActivity.this != null && !PatientMainActivity.this.isFinishing()) {
            	mScriptsProgressBar.setVisibility(View.GONE);
            	mScriptsMenuTextView.setVisibility(View.VISIBLE);
            	// Failure and empty result both show the generic error text, while a timeout has
            	// its own message.
            	mScriptsMenuTextView.setText(getString(R.string.an_error_occurred_trying_to_get_prescriptions));
            	mScriptsMenuListView.setVisibility(View.GONE);
        	}
        }
        
        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out trying to get prescriptions");
            if (!PatientMainActivity.this.isFinishing() && PatientMainActivity.this != null && !PatientMainActivity.this.isFinishing()) {
	        	mScriptsProgressBar.setVisibility(View.GONE);
	        	mScriptsMenuTextView.setVisibility(View.VISIBLE);
	        	mScriptsMenuTextView.setText(getString(R.string.timed_out_while_trying_to_get_prescriptions));
	        	mScriptsMenuListView.setVisibility(View.GONE);
        	}
        }
        
        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get prescriptions");
            if (!PatientMainActivity.this.isFinishing() && PatientMainActivity.this != null && !PatientMainActivity.this.isFinishing()) {
	        	mScriptsProgressBar.setVisibility(View.GONE);
	        	mScriptsMenuTextView.setVisibility(View.VISIBLE);
	        	mScriptsMenuTextView.setText(getString(R.string.an_error_occurred_trying_to_get_prescriptions));
	        	mScriptsMenuListView.setVisibility(View.GONE);
        	}
        }
    }

    private class UpdatePatientBadgeCount extends BaseRestAsync<BadgeCountParams, Patient> {
        @Override
        protected Result<Patient> doInBackground(BadgeCountParams... params) {
            // Only the first params entry is sent, which matches the single argument passed in
            // onResume.
            return mNetworkClient.updateBadeCountForPatient(params[0]);
        }
        
        @Override
        public void onSuccess(Patient patient) {
            Log.d(TAG, "Successfully updated patient badge count");
            // Storing 0 makes later resumes skip the request. On failure the stored count is left
            // unchanged, so the next resume retries.
            mPreferenceUtil.setBadgeCount(0);
        }
        
        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to update patient badge count");
        }
        
        @Override
        public void onEmptyResult() {
            Log.e(TAG, "Empty result returned while trying to update patient badge count");
        }
        
        @Override
        public void onFailure(RetrofitError exception) {
            Log.e(TAG, "An error occurred while trying to update patient badge count", exception);
        }
    }
}
