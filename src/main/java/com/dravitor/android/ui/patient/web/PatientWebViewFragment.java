/*
 * Loads one back-end page into a WebView. onCreate takes the route from the arguments,
 * onCreateView finds the WebView, and onViewCreated loads it. The URL is the configured base URL,
 * the route and the dot_html_tag suffix, and the request carries Account and Authorization headers
 * built from the stored patient id and token.
 */
package com.dravitor.android.ui.patient.web;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravitor.android.R;
import com.dravitor.android.network.EnvironmentConfig;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.PreferenceUtil;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a back-end page (for example a prescription's fax) in a {@link android.webkit.WebView},
 * sent with the patient's Account and Authorization headers. The route comes in the arguments.
 */
public class PatientWebViewFragment extends RightLockedRoboFragment {

    public static final String WEB_ROUTE = "route";
    public static final String TAG = PatientWebViewFragment.class.getSimpleName();
    /**
     * Static, so every instance shares one configuration and one base URL.
     */
    private static final EnvironmentConfig CONFIG = new EnvironmentConfig();

    public WebView mWebView;

    @Inject
    private PreferenceUtil mPreferenceUtil;

    private String mRoute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: with none, getArguments returns null and this throws.
        mRoute = getArguments().getString(WEB_ROUTE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_webview, container, false);
        mWebView = (WebView) view.findViewById(R.id.patient_web_view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment keeps no reference to the destroyed view.
        mWebView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs the URL without the suffix that loadUrl adds.
        Log.i(TAG, CONFIG.getBaseUrl() + mRoute);

        Map<String, String> headers = new HashMap<>();
        // The header value is the patient_slash string followed by the stored patient id.
        headers.put(getActivity().getString(R.string.account_tag), getActivity().getString(R.string.patient_slash) + mPreferenceUtil.getPatientId());
        headers.put(getActivity().getString(R.string.authorization_tag), getActivity().getString(R.string.token_tag) + mPreferenceUtil.getAuthToken());
        mWebView.loadUrl(CONFIG.getBaseUrl() + mRoute + getActivity().getString(R.string.dot_html_tag), headers);
    }
}
