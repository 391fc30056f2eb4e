/*
 * Hosts every prescriber screen in one activity. onCreate builds the toolbar and two sliding
 * drawers, reads the launch intent, and opens the fax page, the refill requests or the script
 * screen. Every navigation method then goes through showScreen, which replaces the single fragment
 * container, pushes a back-stack entry named by the tag, closes the menu drawer and logs an
 * analytics screen view. Fragments keep the doctor, patient, change prescription, reset flag and
 * prescription views in this activity through the Callbacks getters and setters, and switch which
 * toolbar buttons show. Each onResume resets the server badge count, and a store purchase runs
 * verification and then a doctor refresh in that order.
 */
package com.dravitor.android.ui.prescriber;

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
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.asyncs.BaseRestAsync;
import com.dravitor.android.billing.StoreBilling;
import com.dravitor.android.network.NetworkClient;
import com.dravitor.android.network.models.BadgeCountHolder;
import com.dravitor.android.network.models.BadgeCountParams;
import com.dravitor.android.network.models.Conversation;
import com.dravitor.android.network.models.Doctor;
import com.dravitor.android.network.models.Patient;
import com.dravitor.android.network.models.Prescription;
import com.dravitor.android.network.models.Recipient;
import com.dravitor.android.network.models.Result;
import com.dravitor.android.network.models.VerifyAmazonPurchaseParams;
import com.dravitor.android.network.models.VerifyPurchaseParams;
import com.dravitor.android.ui.LoginActivity;
import com.dravitor.android.ui.prescriber.approval.ApprovalQueueFragment;
import com.dravitor.android.ui.prescriber.medications.FavoriteMedicationsFragment;
import com.dravitor.android.ui.prescriber.message.PrescriberComposeMessageFragment;
import com.dravitor.android.ui.prescriber.message.PrescriberConversationFragment;
import com.dravitor.android.ui.prescriber.message.PrescriberMessageFragment;
import com.dravitor.android.ui.prescriber.patient.PatientInfoFragment;
import com.dravitor.android.ui.prescriber.patient.PatientsListFragment;
import com.dravitor.android.ui.prescriber.pharmacy.FavoritePharmacySelectionFragment;
import com.dravitor.android.ui.prescriber.pharmacy.PharmacySelectionFragment;
import com.dravitor.android.ui.prescriber.profile.ProfileFragment;
import com.dravitor.android.ui.prescriber.refills.RefillFragment;
import com.dravitor.android.ui.prescriber.refills.RefillHistoryAdapter;
import com.dravitor.android.ui.prescriber.refills.RefillHistoryFragment;
import com.dravitor.android.ui.prescriber.review.ReviewQueueFragment;
import com.dravitor.android.ui.prescriber.script.ScriptFragment;
import com.dravitor.android.ui.prescriber.web.PrescriberWebViewFragment;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.BadgeCountUtil;
import com.dravitor.android.utils.GoogleAnalyticsUtil;
import com.dravitor.android.utils.GsonUtil;
import com.dravitor.android.utils.MapsUtil;
import com.dravitor.android.utils.PreferenceUtil;
import com.dravitor.android.utils.amazon.AmazonUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;

import java.util.ArrayList;

import retrofit.RetrofitError;

import roboguice.activity.RoboActionBarActivity;

/**
 * Host activity for every prescriber screen. Screens are swapped into
 * mainActivity_fragmentContainer. The START drawer (mMenuLayout) holds the navigation menu, and the
 * END drawer lists the active prescriptions of the patient picked on the script screen, which
 * fills it. Fragments drive the toolbar and navigation through the Callbacks interfaces
 * implemented here, and share the doctor, the patient and a prescription to change through it.
 */
public class PrescriberMainActivity extends RoboActionBarActivity implements
    ScriptFragment.Callbacks, ApprovalQueueFragment.Callbacks, RefillFragment.Callbacks,
    RefillHistoryFragment.Callbacks, RefillHistoryAdapter.Callbacks, PatientsListFragment.Callbacks,
    PrescriberMessageFragment.Callbacks, PrescriberComposeMessageFragment.Callbacks,
    PrescriberConversationFragment.Callbacks, FavoritePharmacySelectionFragment.Callbacks,
    PharmacySelectionFragment.Callbacks, PrescriberWebViewFragment.Callbacks,
    ProfileFragment.Callbacks, RightLockedRoboFragment.Callbacks {

    /**
     * Width in dp of how far the content slides while a drawer opens; dpToPx converts it, so at
     * density 2.0 a fully open drawer moves the content 600 px.
     */
    public static final int MENU_WIDTH = 300;
    /**
     * Launch-intent extra keys: the doctor as JSON, the refill flag, the doctor id as a string,
     * the failed-fax flag, and the prescription id as a string that goes into the fax page URL.
     */
    public static final String DOCTOR_KEY = "doctor";
    public static final String FROM_REFILL_KEY = "from_refill";
    public static final String DOCTOR_ID_KEY = "doctor_id";
    public static final String FROM_FAX_KEY = "from_fax";
    public static final String PRESCRIPTION_ID_KEY = "prescription_id";
    public static final String TAG = PrescriberMainActivity.class.getSimpleName();

    /**
     * Injected by RoboGuice during super.onCreate, so none of these may be used before that call.
     */
    @Inject private PreferenceUtil mPreferenceUtil;
    @Inject private NetworkClient mNetworkClient;
    @Inject private BadgeCountUtil mBadgeCountUtil;
    @Inject private GoogleAnalyticsUtil mGoogleAnalyticsUtil;

    // Bound by PrescriberMainActivity$$ViewInjector; shown while a purchase is verified.
    public ProgressBar mLoadingDialog;

    /**
     * Public and set from the layout in onCreate; fragments are not given another reference to it
     * here.
     */
    public Toolbar mToolbar;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mMenuLayout;
    /**
     * The main content layout that the slide listener moves sideways so it follows whichever
     * drawer opens.
     */
    private LinearLayout frame;

    /**
     * Null when the launch intent carries no doctor JSON, since Gson returns null for a null
     * string; setDoctor or the purchase refresh fill it later.
     */
    private Doctor mDoctor;
    private Patient mPatient;
    /**
     * Only stored and handed back; nothing in this class reads it, so its meaning belongs to the
     * fragments that set it.
     */
    private Prescription mChangePrescription;
    /**
     * Flag kept here for the script screen so it outlives that fragment being replaced; this class
     * never reads it.
     */
    private boolean mResetScript;
    /**
     * Views of the active prescriptions kept across fragment changes; set and read only through
     * the Callbacks methods.
     */
    private ArrayList<View> mRxViews;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below, and setSupportActionBar before
        // getSupportActionBar, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescriber_main);
        mToolbar = (Toolbar) findViewById(R.id.mainActivity_toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        frame = (LinearLayout) findViewById(R.id.main_layout);
        mMenuLayout = (LinearLayout) findViewById(R.id.drawer_menu_layout);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.prescriber_drawer);
        // A transparent scrim leaves the content undimmed, since the content is moved aside
        // instead of covered.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // The two zeros are the open and close description string ids the toggle would otherwise
        // use.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, 0, 0) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The super call keeps the toggle's indicator animating with the slide.
                super.onDrawerSlide(drawerView, slideOffset);
                // The menu drawer pushes the content right; the scripts drawer (END) pushes it
                // left.
                float moveFactor = (dpToPx(MENU_WIDTH) * slideOffset);
                // Identity check on the drawer view: only the menu layout moves right. Example at
                // density 1.5 and half open: 300 dp is 450 px, times 0.5 gives 225, so the content
                // goes to +225 or -225.
                if (drawerView == mMenuLayout) {
                    frame.setTranslationX(moveFactor);
                } else {
                    frame.setTranslationX(-moveFactor);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Hides the soft keyboard whenever either drawer opens; the toolbar's token serves
                // because any view in the window identifies it.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mToolbar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };

        // Registers the toggle as the drawer listener so the slide and open overrides above
        // actually run; it is the only listener set here.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Binds the annotated views, including mLoadingDialog, after the layout is set.
        ButterKnife.inject(this);

        Intent launchIntent = getIntent();
        // The account screen passes the doctor as JSON. Pushes pass none; the script screen then
        // fetches the doctor by the stored id and hands it back through setDoctor.
        mDoctor = GsonUtil.getGson().fromJson(launchIntent.getStringExtra(DOCTOR_KEY), Doctor.class);

        // Launch routing: a failed-fax push opens that prescription's fax page, a refill push opens
        // the refill requests, and anything else opens the script screen.
        if (launchIntent.getBooleanExtra(FROM_FAX_KEY, false) && launchIntent.hasExtra(PRESCRIPTION_ID_KEY)) {
            // Builds the page as api_prescriptions, then the id, then slash_fax; false keeps the
            // send-another button off this page.
            loadWebViewFromURL(getString(R.string.api_prescriptions) + launchIntent.getStringExtra(PRESCRIPTION_ID_KEY) + getString(R.string.slash_fax), false);
            // Removing the extras stops later reads of this intent from routing to the same page
            // again.
            launchIntent.removeExtra(PRESCRIPTION_ID_KEY);
            // Both fax extras are removed, so a later pass over this intent falls through to the
            // other branches.
            launchIntent.removeExtra(FROM_FAX_KEY);
        } else if (launchIntent.getBooleanExtra(FROM_REFILL_KEY, false)) {
            // The refill belongs to the doctor the push names, so that account is the one the
            // requests are made for.
            String doctorId = launchIntent.getStringExtra(DOCTOR_ID_KEY);
            try {
                // Integer.valueOf throws NumberFormatException for null as well as for text like
                // "abc", so a missing or bad id only logs and keeps the stored id; "42" stores 42
                // before the refill screen loads.
                mPreferenceUtil.setDoctorId(Integer.valueOf(doctorId));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Refill push without a usable doctor id: " + doctorId);
            }
            launchIntent.removeExtra(DOCTOR_ID_KEY);
            launchIntent.removeExtra(FROM_REFILL_KEY);
            // Runs after the id is stored so the refill screen asks for the doctor the push named.
            loadRefillsFragment();
        } else {
            loadScriptFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecked on every resume and saved in preferences for screens that open directions.
        boolean mapAppExists = MapsUtil.checkIfMapAppExists(getApplicationContext());
        mPreferenceUtil.setMapAppExists(mapAppExists);

        // A stored id of 0 means no prescriber, the value logout writes. A count of -1, also
        // written at logout, means unknown, so it is reset like a positive count. Example: a count
        // of 3 sends a reset to 0, while 0 skips the call.
        if (mPreferenceUtil.getDoctorId() != 0) {
            if (mPreferenceUtil.getBadgeCount() > 0 || mPreferenceUtil.getBadgeCount() == -1) {
                final BadgeCountParams params = new BadgeCountParams();
                params.setId(mPreferenceUtil.getDoctorId());
                params.setDoctor(new BadgeCountHolder(0));
                // The thread pool runs this beside other tasks instead of waiting behind them on
                // the serial executor.
                new UpdatePrescriberBadgeCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                Log.w(TAG, "No need to update badge count since it's already 0");
            }
        } else {
            Log.w(TAG, "Can't update prescriber badge count, no doctor id is stored");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on so the toggle's indicator is redrawn to match.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Only the menu drawer is closed by back; an open scripts drawer is not. With one or no
        // back-stack entry nothing happens, because the framework's back handling is never called,
        // so back never finishes this activity.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
    }

    public Fragment findFragment(String tag) {
        // Returns null when no fragment is registered under the tag.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void closeDrawer() {
        // Closes only the START menu drawer; the scripts drawer stays as it is.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Both drawer lock callbacks are no-ops here, as in the patient app, so calling them leaves the
     * drawers unchanged.
     */
    @Override
    public void lockDrawer() {}

    @Override
    public void unlockDrawer() {}

    private void trackScreen(String screenName) {
        // The tracker may be null, in which case the screen is simply not logged.
        Tracker tracker = mGoogleAnalyticsUtil.getTracker(getApplicationContext());
        if (tracker != null) {
            // The screen name stays on the tracker and applies to the hit sent next.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Shows the fragment registered under tag, or a new one. Skipping the replace while the screen
     * is already showing keeps a repeat tap from stacking a duplicate back-stack entry.
     */
    private void showScreen(Fragment fragment, String tag, String screenName) {
        // A new instance is never visible, so fragments created per call are always pushed. When
        // the screen is already showing, no transaction runs, but the drawer still closes and the
        // view is still logged.
        if (!fragment.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Each push adds one entry named by its tag; onBackPressed pops these one at a time
            // down to the last.
            ft.replace(R.id.mainActivity_fragmentContainer, fragment, tag)
            .addToBackStack(tag);
            ft.commit();
        }
        closeDrawer();
        trackScreen(screenName);
    }

    // UI events

    @Override
    public void loadScriptFragment() {
        // Reuses the instance already registered under the tag, if any, before creating one.
        ScriptFragment fragment = (ScriptFragment) findFragment(ScriptFragment.TAG);
        if (fragment == null) {
            fragment = new ScriptFragment();
        }
        showScreen(fragment, ScriptFragment.TAG, "Script Screen");
    }

    public void onLogoClick(View v) {
        // The logo leads home, to the script screen.
        loadScriptFragment();
    }

    public void loadMessagesFragment() {
        PrescriberMessageFragment fragment = (PrescriberMessageFragment) findFragment(PrescriberMessageFragment.TAG);
        if (fragment == null) {
            fragment = new PrescriberMessageFragment();
        }
        showScreen(fragment, PrescriberMessageFragment.TAG, "Messages Screen Prescriber");
    }

    public void loadPatientsFragment() {
        PatientsListFragment fragment = (PatientsListFragment) findFragment(PatientsListFragment.TAG);
        if (fragment == null) {
            fragment = new PatientsListFragment();
        }
        showScreen(fragment, PatientsListFragment.TAG, "Patients Screen");
    }

    public void loadProfileScreen() {
        ProfileFragment fragment = (ProfileFragment) findFragment(ProfileFragment.TAG);
        if (fragment == null) {
            fragment = new ProfileFragment();
        }
        showScreen(fragment, ProfileFragment.TAG, "Prescriber Profile Screen");
    }

    public void loadRefillsFragment() {
        RefillFragment fragment = (RefillFragment) findFragment(RefillFragment.TAG);
        if (fragment == null) {
            fragment = new RefillFragment();
        }
        showScreen(fragment, RefillFragment.TAG, "Refill Screen Prescriber");
    }

    public void approvalQueueClicked() {
        ApprovalQueueFragment fragment = (ApprovalQueueFragment) findFragment(ApprovalQueueFragment.TAG);
        if (fragment == null) {
            fragment = new ApprovalQueueFragment();
        }
        showScreen(fragment, ApprovalQueueFragment.TAG, "Approval Queue Screen");
    }

    public void reviewQueueClicked() {
        ReviewQueueFragment fragment = (ReviewQueueFragment) findFragment(ReviewQueueFragment.TAG);
        if (fragment == null) {
            fragment = new ReviewQueueFragment();
        }
        showScreen(fragment, ReviewQueueFragment.TAG, "Review Queue Screen");
    }

    public void favoritePharmsClicked() {
        // Always a new, argument-free instance: without a script to send, the list only shows and
        // adds favorites.
        showScreen(new FavoritePharmacySelectionFragment(), FavoritePharmacySelectionFragment.TAG, "Favorite Pharmacies Screen");
    }

    public void favoriteMedsClicked() {
        FavoriteMedicationsFragment fragment = (FavoriteMedicationsFragment) findFragment(FavoriteMedicationsFragment.TAG);
        if (fragment == null) {
            fragment = new FavoriteMedicationsFragment();
        }
        showScreen(fragment, FavoriteMedicationsFragment.TAG, "Favorite Medications Screen");
    }

    public void onFeedbackClick(View v) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that send email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
        startActivity(Intent.createChooser(emailIntent, "Send Feedback"));
    }

    public void onNewMessageClicked() {
        // Always a new, argument-free instance, so each compose screen starts empty and fetches
        // the prescribers it can write to.
        showScreen(new PrescriberComposeMessageFragment(), PrescriberComposeMessageFragment.TAG, "New Message Screen");
    }

    public void onScriptsClicked() {
        // Toggles the END drawer that holds the selected patient's prescriptions.
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }

    public void logoutClicked() {
        // Clears the session: the token goes, both ids become 0, which onResume treats as none
        // stored, and the badge becomes -1, so the next login's first resume resets the server
        // count.
        mPreferenceUtil.setAuthToken(null);
        mPreferenceUtil.setDoctorId(0);
        mPreferenceUtil.setPatientId(0);
        mPreferenceUtil.setBadgeCount(-1);
        mBadgeCountUtil.clearBadge(this);
        final Intent loginIntent = new Intent(this, LoginActivity.class);
        // finish removes this activity so back from the login screen does not return to it.
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void loadConversation(Conversation c) {
        // A new instance each time, so showScreen always pushes it. Initiator and recipient travel
        // as Gson JSON strings because the bundle only holds strings here.
        PrescriberConversationFragment fragment = new PrescriberConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PrescriberConversationFragment.CONVERSATION_KEY, c.getId());
        bundle.putString(PrescriberConversationFragment.INITIATOR_KEY, GsonUtil.getGson().toJson(c.getInitiator()));
        bundle.putString(PrescriberConversationFragment.RECIPIENT_KEY, GsonUtil.getGson().toJson(c.getRecipient()));
        fragment.setArguments(bundle);
        showScreen(fragment, PrescriberConversationFragment.TAG, "Conversation Screen");
    }

    @Override
    public void loadNewMessageOfficeFragment() {
        PrescriberComposeMessageFragment fragment = new PrescriberComposeMessageFragment();
        Bundle bundle = new Bundle();
        // Only the office flag is set; no recipient or conversation id goes with it.
        bundle.putBoolean(PrescriberComposeMessageFragment.OFFICE_KEY, true);
        fragment.setArguments(bundle);
        showScreen(fragment, PrescriberComposeMessageFragment.TAG, "Message Office Screen");
    }

    @Override
    public void loadNewMessageFragment(Recipient recipient, String subject, String conversationId) {
        PrescriberComposeMessageFragment fragment = new PrescriberComposeMessageFragment();
        Bundle bundle = new Bundle();
        // The recipient goes as JSON; subject and conversation id are passed as given, nulls
        // included.
        bundle.putString(PrescriberComposeMessageFragment.RECIPIENT_KEY, GsonUtil.getGson().toJson(recipient));
        bundle.putString(PrescriberComposeMessageFragment.CONVERSATION_ID_KEY, conversationId);
        bundle.putString(PrescriberComposeMessageFragment.SUBJECT_KEY, subject);
        fragment.setArguments(bundle);
        showScreen(fragment, PrescriberComposeMessageFragment.TAG, "New Message Screen");
    }

    @Override
    public void onMessageSent() {
        // Reuses back handling to leave the compose screen: it pops one entry, but closes the menu
        // drawer instead if it is open, and does nothing when only one entry remains.
        onBackPressed();
    }

    @Override
    public void loadRefillHistoryFragment(String refillId, String patientName) {
        RefillHistoryFragment fragment = new RefillHistoryFragment();
        // Set before the transaction: the fragment reads both in onAttach.
        Bundle bundle = new Bundle();
        bundle.putString(RefillHistoryFragment.REFILL_ID_KEY, refillId);
        bundle.putString(RefillHistoryFragment.PATIENT_NAME_KEY, patientName);
        fragment.setArguments(bundle);
        showScreen(fragment, RefillHistoryFragment.TAG, "Refill History Screen");
    }

    @Override
    public void loadPatientInfoFragment(final String patientId) {
        PatientInfoFragment fragment = new PatientInfoFragment();
        Bundle bundle = new Bundle();
        // The id stays a string; the patient screen receives it unparsed.
        bundle.putString(PatientInfoFragment.PATIENT_ID_KEY, patientId);
        fragment.setArguments(bundle);
        showScreen(fragment, PatientInfoFragment.TAG, "Patient Info Screen");
    }

    /**
     * Opens a web page of the back end; showSendAnother adds the button that returns to a new
     * script, as after a send.
     */
    @Override
    public void loadWebViewFromURL(String url, boolean showSendAnother) {
        PrescriberWebViewFragment fragment = new PrescriberWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PrescriberWebViewFragment.WEB_ROUTE, url);
        bundle.putBoolean(PrescriberWebViewFragment.SHOW_SEND_ANOTHER, showSendAnother);
        fragment.setArguments(bundle);
        showScreen(fragment, PrescriberWebViewFragment.TAG, "Prescription Web Screen");
    }

    /**
     * scriptBundle holds the patient address and the script to send, and goes on unchanged.
     */
    @Override
    public void loadPharmacySelectionFragment(Bundle scriptBundle) {
        PharmacySelectionFragment fragment = new PharmacySelectionFragment();
        // The same bundle object becomes the fragment's arguments, so later changes to it would
        // show in the fragment.
        fragment.setArguments(scriptBundle);
        showScreen(fragment, PharmacySelectionFragment.TAG, "Pharmacy Selection Screen");
    }

    @Override
    public void loadFavoritePharmacySelectionFragment(Bundle scriptBundle) {
        FavoritePharmacySelectionFragment fragment = new FavoritePharmacySelectionFragment();
        fragment.setArguments(scriptBundle);
        showScreen(fragment, FavoritePharmacySelectionFragment.TAG, "Favorite Pharmacies Screen");
    }

    @Override
    public void setChangePrescription(Prescription prescription) {
        // Plain storage shared between fragments; the value lives as long as this activity, not
        // the fragment that set it.
        mChangePrescription = prescription;
    }

    @Override
    public Prescription getChangePrescription() {
        return mChangePrescription;
    }

    @Override
    public void setPatient(Patient patient) {
        mPatient = patient;
    }

    @Override
    public Patient getPatient() {
        return mPatient;
    }

    @Override
    public ArrayList<View> getRxViews() {
        return mRxViews;
    }

    @Override
    public void setRxViews(ArrayList<View> rxViews) {
        mRxViews = rxViews;
    }

    @Override
    public Doctor getDoctor() {
        return mDoctor;
    }

    @Override
    public void setDoctor(Doctor doctor) {
        // The script screen hands back the doctor it fetched when the launch intent had none; the
        // purchase refresh later updates this same object.
        mDoctor = doctor;
    }

    @Override
    public boolean getResetScript() {
        return mResetScript;
    }

    @Override
    public void setResetScript(boolean resetScript) {
        mResetScript = resetScript;
    }

    @Override
    public void showNewMessageButton() {
        // The toolbar shows at most one of new message, send or reply.
        findViewById(R.id.mainActivity_new_message).setVisibility(View.VISIBLE);
        findViewById(R.id.mainActivity_sendButton).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_reply).setVisibility(View.GONE);
        findViewById(R.id.main_logo).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_scripts_text).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_plus_button).setVisibility(View.GONE);
    }

    @Override
    public void hideOtherButtons() {
        // The home state: logo shown, every action button and the scripts label hidden.
        findViewById(R.id.mainActivity_new_message).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_sendButton).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_reply).setVisibility(View.GONE);
        findViewById(R.id.main_logo).setVisibility(View.VISIBLE);
        findViewById(R.id.mainActivity_scripts_text).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_plus_button).setVisibility(View.GONE);
    }

    @Override
    public void showSendButton() {
        // Leaves the scripts label and plus button as they were; only the four views here change.
        findViewById(R.id.mainActivity_new_message).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_sendButton).setVisibility(View.VISIBLE);
        findViewById(R.id.mainActivity_reply).setVisibility(View.GONE);
        findViewById(R.id.main_logo).setVisibility(View.GONE);
    }

    @Override
    public void showReplyButton() {
        // Like showSendButton, this leaves the scripts label and plus button untouched.
        findViewById(R.id.mainActivity_new_message).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_sendButton).setVisibility(View.GONE);
        findViewById(R.id.mainActivity_reply).setVisibility(View.VISIBLE);
        findViewById(R.id.main_logo).setVisibility(View.GONE);
    }

    @Override
    public void showScriptsDrawer() {
        // Shows the label that opens the scripts drawer; opening and closing is onScriptsClicked's
        // job.
        findViewById(R.id.mainActivity_scripts_text).setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlusButton() {
        // Hidden again only by showNewMessageButton or hideOtherButtons.
        findViewById(R.id.mainActivity_plus_button).setVisibility(View.VISIBLE);
    }

    /**
     * Buys a pack of prescriptions ("100_prescriptions" or "20_prescriptions") from the store the
     * app was installed from. Only a paid purchase is sent to the server, which credits the
     * clinic after verifying it; the doctor is then fetched again so the new count shows.
     */
    public void purchasePrescriptions(String sku) {
        // Decides both the store and, later, which verify endpoint VerifyPurchaseAsync calls;
        // final so the listener can capture it.
        final boolean amazon = AmazonUtil.isAmazonInstall(this);
        StoreBilling.Store store = amazon ? StoreBilling.Store.AMAZON : StoreBilling.Store.GOOGLE_PLAY;
        StoreBilling.launchPurchaseFlow(store, sku, new StoreBilling.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(StoreBilling.Purchase purchase) {
                // The listener can fire after the activity started finishing; returning skips
                // toasts and network work for it.
                if (isFinishing()) {
                    return;
                }
                // A null purchase means the flow ended without payment, so nothing is sent to the
                // server.
                if (purchase == null) {
                    Log.w(TAG, "Purchase not completed");
                    Toast.makeText(PrescriberMainActivity.this, getString(R.string.purchase_not_completed), Toast.LENGTH_SHORT).show();
                } else {
                    new VerifyPurchaseAsync(amazon).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, purchase);
                }
            }
        });
    }

    private void onPurchaseError() {
        if (!isFinishing()) {
            // Hides the spinner shown in VerifyPurchaseAsync.onPreExecute; every failed step of
            // the purchase chain ends here or hides it itself.
            mLoadingDialog.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.purchase_verification_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The 0.5 rounds to the nearest pixel.
        return (int) (dp * displayMetrics.density + 0.5);
    }

    /**
     * Sends a paid purchase to the server, which verifies it with the store and credits the
     * clinic.
     */
    private class VerifyPurchaseAsync extends BaseRestAsync<StoreBilling.Purchase, Boolean> {

        /**
         * True for an Amazon install; picks the Amazon receipt check over the Google Play
         * signature check.
         */
        private final boolean mAmazon;

        VerifyPurchaseAsync(boolean amazon) {
            mAmazon = amazon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, and stays visible until the doctor
            // refresh or an error hides it.
            mLoadingDialog.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result<Boolean> doInBackground(StoreBilling.Purchase... purchases) {
            // Only the first purchase is sent; purchasePrescriptions always passes exactly one.
            StoreBilling.Purchase purchase = purchases[0];
            if (mAmazon) {
                return new Result<Boolean>(mNetworkClient.verifyAmazonPurchase(
                        new VerifyAmazonPurchaseParams(purchase.getReceiptId(), purchase.getUserId(), purchase.getSku())));
            } else {
                // Sends the purchase data exactly as the store signed it, with that signature, so
                // the server can check one against the other.
                return new Result<Boolean>(mNetworkClient.verifyPurchase(
                        new VerifyPurchaseParams(purchase.getOriginalJson(), purchase.getSignature())));
            }
        }

        @Override
        public void onSuccess(Boolean verified) {
            // Unboxing is safe because BaseRestAsync calls onSuccess only with a non-null model;
            // false goes down the error path.
            if (verified) {
                new GetDoctorAfterPurchaseAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Log.e(TAG, "The server did not accept the purchase");
                onPurchaseError();
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to verify a purchase", error);
            onPurchaseError();
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to verify a purchase");
            onPurchaseError();
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to verify a purchase");
            onPurchaseError();
        }
    }

    /**
     * Fetches the doctor after a verified purchase so the new prescriptions remaining show.
     */
    private class GetDoctorAfterPurchaseAsync extends BaseRestAsync<Void, Doctor> {

        @Override
        protected Result<Doctor> doInBackground(Void... params) {
            // Uses the stored doctor id rather than mDoctor, which may still be null.
            return mNetworkClient.getDoctorInfo(mPreferenceUtil.getDoctorId());
        }

        @Override
        public void onSuccess(Doctor doctor) {
            // Skips all view work once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            mLoadingDialog.setVisibility(View.GONE);
            // The script screen keeps the Doctor object it read on resume, so the fetched clinic
            // (with its subscription) goes into that same object and its buy check sees the new
            // count at once.
            if (mDoctor != null) {
                mDoctor.setClinic(doctor.getClinic());
            } else {
                mDoctor = doctor;
            }
            ProfileFragment profile = (ProfileFragment) findFragment(ProfileFragment.TAG);
            // Only a profile currently on screen is redrawn; one that is not showing is left
            // alone.
            if (profile != null && profile.isVisible()) {
                profile.showDoctor(mDoctor);
            }
            Toast.makeText(PrescriberMainActivity.this, getString(R.string.prescriptions_purchased), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(RetrofitError error) {
            Log.e(TAG, "An error occurred while trying to get the doctor after a purchase", error);
            if (!isFinishing()) {
                // Credit already happened on the server, so only the spinner is hidden; no error
                // toast is shown here.
                mLoadingDialog.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to get the doctor after a purchase");
            if (!isFinishing()) {
                mLoadingDialog.setVisibility(View.GONE);
            }
        }

        @Override
        public void onEmptyResult() {
            Log.w(TAG, "Empty result returned while trying to get the doctor after a purchase");
            if (!isFinishing()) {
                mLoadingDialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the prescriber's badge count on the server using the params built in onResume.
     */
    private class UpdatePrescriberBadgeCount extends BaseRestAsync<BadgeCountParams, Doctor> {
        @Override
        protected Result<Doctor> doInBackground(BadgeCountParams... params) {
            // params[0] carries the stored doctor id and a badge holder of 0 built in onResume.
            return mNetworkClient.updateBadgeCountForPrescriber(params[0]);
        }

        @Override
        public void onSuccess(Doctor doctor) {
            Log.d(TAG, "Successfully updated prescriber badge count");
            // The local count becomes 0 only after the server accepts, so any failure leaves it
            // set and the next onResume tries again.
            mPreferenceUtil.setBadgeCount(0);
        }

        @Override
        public void onTimeout() {
            Log.e(TAG, "Timed out while trying to update prescriber badge count");
        }

        @Override
        public void onEmptyResult() {
            Log.e(TAG, "Empty result returned while trying to update prescriber badge count");
        }

        @Override
        public void onFailure(RetrofitError error) {
            // Failures only log; the stored count is unchanged, which makes the next resume retry.
            Log.e(TAG, "An error occurred while trying to update prescriber badge count", error);
        }
    }
}
