/*
 * Fills caller-supplied collections with hard-coded fully qualified class names that describe
 * Guice injection points, extending the Guice AnnotationDatabase type. For the Inject annotation
 * it records, per class, the names of the fields to inject. It also records which classes contain
 * injection points and which types can be bound. The method and constructor variants add nothing.
 * Every method only adds to the collection it is given and keeps no state of its own, so the calls
 * do not depend on one another's order.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Holds no fields, and each override writes straight into its argument, so one instance can fill
 * any number of collections. Changing an injected field or class means editing the data here by
 * hand, keeping the field map, the injection-point set and the bindable set consistent with one
 * another.
 */
@SuppressWarnings({"RawUseOfParameterizedType", "UnusedDeclaration"})
public class AnnotationDatabaseImpl extends AnnotationDatabase {
    // Builds a map from class name to field-name set under the Inject annotation key and stores it
    // in the outer map. A null argument throws NullPointerException at the first get. Entries
    // already present under other annotation keys, or for classes not listed here, are left alone.
    // A listed class's existing set is replaced by Map.put rather than merged, so fields recorded
    // earlier for that class are dropped.
    public void fillAnnotationClassesAndFieldsNames(HashMap<String,Map<String,Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
        String annotationClassName;
        Map<String,Set<String>> mapClassWithInjectionNameToFieldSet;

        // The outer map is keyed by the annotation's fully qualified name, so every field listed
        // below is recorded as an Inject field and under no other annotation.
        annotationClassName = "com.google.inject.Inject";
        mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        // Reuses an inner map the caller already placed under this key so its entries survive.
        // Only when get returns null is a new HashMap created and registered, so the puts below
        // always land in the map the caller will read. If the outer map is empty, it ends with
        // exactly one key holding the map built here.
        if( mapClassWithInjectionNameToFieldSet == null ) {
            mapClassWithInjectionNameToFieldSet = new HashMap<String, java.util.Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
        }

        // Each class gets its own new HashSet, so no two classes share a set and editing one entry
        // never changes another. Only bare field names are stored, with no types, and a repeated
        // add of the same name leaves the set unchanged.
        Set<String> patientMessageFragmentFields = new HashSet<String>();
        patientMessageFragmentFields.add("mPreferenceUtil");
        patientMessageFragmentFields.add("mNetworkClient");
        // Keys are fully qualified class names, so a renamed or moved class needs its string
        // changed here and in fillClassesContainingInjectionPointSet, or the two lists fall out of
        // step.
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.message.PatientMessageFragment", patientMessageFragmentFields);

        Set<String> patientInfoFragmentFields = new HashSet<String>();
        patientInfoFragmentFields.add("mPreferenceUtil");
        patientInfoFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.patient.PatientInfoFragment", patientInfoFragmentFields);

        Set<String> prescriberConversationFragmentFields = new HashSet<String>();
        prescriberConversationFragmentFields.add("mPreferenceUtil");
        prescriberConversationFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.message.PrescriberConversationFragment", prescriberConversationFragmentFields);

        // The activity and the fragment of the same name prefix are separate keys with separate
        // sets: one field for the activity here, five for the fragment further down.
        Set<String> patientDefaultPharmacyActivityFields = new HashSet<String>();
        patientDefaultPharmacyActivityFields.add("mPreferenceUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.pharmacy.PatientDefaultPharmacySelectionActivity", patientDefaultPharmacyActivityFields);

        Set<String> refillHistoryFragmentFields = new HashSet<String>();
        refillHistoryFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.refills.RefillHistoryFragment", refillHistoryFragmentFields);

        Set<String> prescriberWebViewFragmentFields = new HashSet<String>();
        prescriberWebViewFragmentFields.add("mPreferenceUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.web.PrescriberWebViewFragment", prescriberWebViewFragmentFields);

        Set<String> prescriberSelectionFragmentFields = new HashSet<String>();
        prescriberSelectionFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.prescriber.PrescriberSelectionFragment", prescriberSelectionFragmentFields);

        Set<String> prescriberComposeMessageFragmentFields = new HashSet<String>();
        prescriberComposeMessageFragmentFields.add("mPreferenceUtil");
        prescriberComposeMessageFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.message.PrescriberComposeMessageFragment", prescriberComposeMessageFragmentFields);

        // This handler and the broadcast receiver later on list the same three field names, but
        // each holds its own set object. Editing one therefore leaves the other as it is.
        Set<String> admMessageHandlerFields = new HashSet<String>();
        admMessageHandlerFields.add("mPreferenceUtil");
        admMessageHandlerFields.add("mNotificationManager");
        admMessageHandlerFields.add("mBadgeCountUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.broadcasts.ADMMessageHandler", admMessageHandlerFields);

        Set<String> prescriberMainActivityFields = new HashSet<String>();
        prescriberMainActivityFields.add("mPreferenceUtil");
        prescriberMainActivityFields.add("mNetworkClient");
        prescriberMainActivityFields.add("mBadgeCountUtil");
        prescriberMainActivityFields.add("mGoogleAnalyticsUtil");
        // With four names, this is one of the larger sets; a call that finds no existing entry
        // leaves this key mapped to a set of size 4.
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.PrescriberMainActivity", prescriberMainActivityFields);

        Set<String> patientWebViewFragmentFields = new HashSet<String>();
        patientWebViewFragmentFields.add("mPreferenceUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.web.PatientWebViewFragment", patientWebViewFragmentFields);

        Set<String> clinicInfoFragmentFields = new HashSet<String>();
        clinicInfoFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.ClinicInfoFragment", clinicInfoFragmentFields);

        Set<String> loginActivityFields = new HashSet<String>();
        loginActivityFields.add("mGooglePlayServicesUtil");
        loginActivityFields.add("mPreferenceUtil");
        loginActivityFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.LoginActivity", loginActivityFields);

        Set<String> patientsListFragmentFields = new HashSet<String>();
        patientsListFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.patient.PatientsListFragment", patientsListFragmentFields);

        Set<String> patientComposeMessageFragmentFields = new HashSet<String>();
        patientComposeMessageFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.message.PatientComposeMessageFragment", patientComposeMessageFragmentFields);

        Set<String> patientDefaultPharmacyFragmentFields = new HashSet<String>();
        patientDefaultPharmacyFragmentFields.add("mGeocoderUtil");
        patientDefaultPharmacyFragmentFields.add("mGooglePlayServicesUtil");
        patientDefaultPharmacyFragmentFields.add("mPreferenceUtil");
        patientDefaultPharmacyFragmentFields.add("mNetworkClient");
        patientDefaultPharmacyFragmentFields.add("mGoogleAnalyticsUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.pharmacy.PatientDefaultPharmacySelectionFragment", patientDefaultPharmacyFragmentFields);

        Set<String> prescriberMessageFragmentFields = new HashSet<String>();
        prescriberMessageFragmentFields.add("mPreferenceUtil");
        prescriberMessageFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.message.PrescriberMessageFragment", prescriberMessageFragmentFields);

        Set<String> favoritePharmacySelectionFragmentFields = new HashSet<String>();
        favoritePharmacySelectionFragmentFields.add("mPreferenceUtil");
        favoritePharmacySelectionFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.pharmacy.FavoritePharmacySelectionFragment", favoritePharmacySelectionFragmentFields);

        Set<String> scriptSignatureActivityFields = new HashSet<String>();
        scriptSignatureActivityFields.add("mPreferenceUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.script.ScriptSignatureActivity", scriptSignatureActivityFields);

        Set<String> favoriteMedicationsFragmentFields = new HashSet<String>();
        favoriteMedicationsFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.medications.FavoriteMedicationsFragment", favoriteMedicationsFragmentFields);

        Set<String> patientConversationFragmentFields = new HashSet<String>();
        patientConversationFragmentFields.add("mPreferenceUtil");
        patientConversationFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.message.PatientConversationFragment", patientConversationFragmentFields);

        Set<String> approvalQueueFragmentFields = new HashSet<String>();
        approvalQueueFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.approval.ApprovalQueueFragment", approvalQueueFragmentFields);

        Set<String> scriptFragmentFields = new HashSet<String>();
        scriptFragmentFields.add("mPreferenceUtil");
        scriptFragmentFields.add("mNetworkClient");
        scriptFragmentFields.add("mGoogleAnalyticsUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.script.ScriptFragment", scriptFragmentFields);

        // The preferences utility class is also a key here, with one field of its own. It appears
        // as well among the bindable types in fillBindableClasses, so a change to it touches both
        // lists.
        Set<String> preferenceUtilFields = new HashSet<String>();
        preferenceUtilFields.add("mSharedPreferences");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.utils.PreferenceUtil", preferenceUtilFields);

        Set<String> patientRefillFragmentFields = new HashSet<String>();
        patientRefillFragmentFields.add("mPreferenceUtil");
        patientRefillFragmentFields.add("mNetworkClient");
        patientRefillFragmentFields.add("mGoogleAnalyticsUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.refills.PatientRefillFragment", patientRefillFragmentFields);

        // The network client is likewise both a class with an injected field and a bindable type,
        // and its single recorded field name is the same one many UI classes list.
        Set<String> networkClientFields = new HashSet<String>();
        networkClientFields.add("mPreferenceUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.network.NetworkClient", networkClientFields);

        Set<String> refillFragmentFields = new HashSet<String>();
        refillFragmentFields.add("mNetworkClient");
        refillFragmentFields.add("mGoogleAnalyticsUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.refills.RefillFragment", refillFragmentFields);

        Set<String> prescriptionInformationFragmentFields = new HashSet<String>();
        prescriptionInformationFragmentFields.add("mGeocoderUtil");
        prescriptionInformationFragmentFields.add("mGooglePlayServicesUtil");
        prescriptionInformationFragmentFields.add("mPreferenceUtil");
        prescriptionInformationFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.refills.PrescriptionInformationFragment", prescriptionInformationFragmentFields);

        Set<String> patientMyPrescriberFragmentFields = new HashSet<String>();
        patientMyPrescriberFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.prescriber.PatientMyPrescriberFragment", patientMyPrescriberFragmentFields);

        Set<String> profileFragmentFields = new HashSet<String>();
        profileFragmentFields.add("mPreferenceUtil");
        profileFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.profile.ProfileFragment", profileFragmentFields);

        Set<String> reviewQueueFragmentFields = new HashSet<String>();
        reviewQueueFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.review.ReviewQueueFragment", reviewQueueFragmentFields);

        Set<String> patientSignUpFragmentFields = new HashSet<String>();
        patientSignUpFragmentFields.add("mPreferenceUtil");
        patientSignUpFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.PatientSignUpFragment", patientSignUpFragmentFields);

        Set<String> gcmBroadcastReceiverFields = new HashSet<String>();
        gcmBroadcastReceiverFields.add("mPreferenceUtil");
        gcmBroadcastReceiverFields.add("mNotificationManager");
        gcmBroadcastReceiverFields.add("mBadgeCountUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.broadcasts.GcmBroadcastReceiver", gcmBroadcastReceiverFields);

        Set<String> accountActivityFields = new HashSet<String>();
        accountActivityFields.add("mPreferenceUtil");
        accountActivityFields.add("mNetworkClient");
        accountActivityFields.add("mGoogleAnalyticsUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.accounts.AccountActivity", accountActivityFields);

        Set<String> patientMainActivityFields = new HashSet<String>();
        patientMainActivityFields.add("mPreferenceUtil");
        patientMainActivityFields.add("mNetworkClient");
        patientMainActivityFields.add("mBadgeCountUtil");
        patientMainActivityFields.add("mGoogleAnalyticsUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.PatientMainActivity", patientMainActivityFields);

        // The largest sets here hold five names; this entry and the default pharmacy selection
        // fragment both end with size 5.
        Set<String> pharmacySelectionFragmentFields = new HashSet<String>();
        pharmacySelectionFragmentFields.add("mGeocoderUtil");
        pharmacySelectionFragmentFields.add("mGooglePlayServicesUtil");
        pharmacySelectionFragmentFields.add("mPreferenceUtil");
        pharmacySelectionFragmentFields.add("mNetworkClient");
        pharmacySelectionFragmentFields.add("mGoogleAnalyticsUtil");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.prescriber.pharmacy.PharmacySelectionFragment", pharmacySelectionFragmentFields);

        Set<String> patientProfileFragmentFields = new HashSet<String>();
        patientProfileFragmentFields.add("mPreferenceUtil");
        patientProfileFragmentFields.add("mNetworkClient");
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.profile.PatientProfileFragment", patientProfileFragmentFields);

        Set<String> patientHistoryFragmentFields = new HashSet<String>();
        patientHistoryFragmentFields.add("mNetworkClient");
        // Last of the 38 class entries. Adding a class means adding a block like this one and a
        // matching line in fillClassesContainingInjectionPointSet.
        mapClassWithInjectionNameToFieldSet.put("com.dravitor.android.ui.patient.history.PatientHistoryFragment", patientHistoryFragmentFields);

    }

    // Leaves the map exactly as passed in, so no method injection points are recorded under any
    // annotation. The caller gets back only what it put in.
    public void fillAnnotationClassesAndMethods(HashMap<String,Map<String,Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
    }

    // Likewise adds nothing, so no constructor injection points are recorded and any entries the
    // caller placed earlier remain unchanged.
    public void fillAnnotationClassesAndConstructors(HashMap<String,Map<String,Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
    }

    // Adds the 38 class names that are keys of the field map built above, so the two methods
    // describe the same classes. Names already in the set are ignored by HashSet.add, and nothing
    // is ever removed. A null argument throws NullPointerException on the first add.
    public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.message.PatientMessageFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.patient.PatientInfoFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.message.PrescriberConversationFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.pharmacy.PatientDefaultPharmacySelectionActivity");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.refills.RefillHistoryFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.web.PrescriberWebViewFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.prescriber.PrescriberSelectionFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.message.PrescriberComposeMessageFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.broadcasts.ADMMessageHandler");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.PrescriberMainActivity");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.web.PatientWebViewFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.ClinicInfoFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.LoginActivity");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.patient.PatientsListFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.message.PatientComposeMessageFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.pharmacy.PatientDefaultPharmacySelectionFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.message.PrescriberMessageFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.pharmacy.FavoritePharmacySelectionFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.script.ScriptSignatureActivity");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.medications.FavoriteMedicationsFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.message.PatientConversationFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.approval.ApprovalQueueFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.script.ScriptFragment");
        // The utility and network classes sit among the UI classes here because they carry
        // injected fields too, not because they are screens.
        classesContainingInjectionPointsSet.add("com.dravitor.android.utils.PreferenceUtil");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.refills.PatientRefillFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.network.NetworkClient");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.refills.RefillFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.refills.PrescriptionInformationFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.prescriber.PatientMyPrescriberFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.profile.ProfileFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.review.ReviewQueueFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.PatientSignUpFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.broadcasts.GcmBroadcastReceiver");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.accounts.AccountActivity");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.PatientMainActivity");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.prescriber.pharmacy.PharmacySelectionFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.profile.PatientProfileFragment");
        classesContainingInjectionPointsSet.add("com.dravitor.android.ui.patient.history.PatientHistoryFragment");
    }

    // Adds the type names that may be bound: eight fixed ones, plus up to two FragmentManager
    // types chosen by static flags. With both flags true the set gains 10 names, with one true 9,
    // and with neither 8. Names the caller already had are not duplicated.
    public void fillBindableClasses(HashSet<String> injectedClasses) {
        injectedClasses.add("com.dravitor.android.utils.GooglePlayServicesUtil");
        // Platform types are listed next to the application's own types; the set holds only name
        // strings, with nothing marking which is which.
        injectedClasses.add("android.app.NotificationManager");
        injectedClasses.add("android.content.SharedPreferences");
        injectedClasses.add("com.dravitor.android.utils.BadgeCountUtil");
        injectedClasses.add("com.dravitor.android.utils.GoogleAnalyticsUtil");
        injectedClasses.add("com.dravitor.android.utils.PreferenceUtil");
        injectedClasses.add("com.dravitor.android.network.NetworkClient");
        injectedClasses.add("com.dravitor.android.utils.GeocoderUtil");
        // The flags are read each time the method runs, and the two checks are independent. Either
        // FragmentManager name, both, or neither can therefore be added, matching whatever
        // FragmentUtil reports at the time of the call.
        if( FragmentUtil.hasNative ) { injectedClasses.add("android.app.FragmentManager"); }
        if( FragmentUtil.hasSupport ) { injectedClasses.add("android.support.v4.app.FragmentManager"); }
    }
}
