/*
 * Shows a server page in a web view, with an optional button that hands control back to the host
 * activity. onCreate reads the route and the button flag from the arguments, onCreateView inflates
 * the layout and binds the views, and onViewCreated sets the button's visibility and loads the
 * page with the stored doctor id and auth token as request headers. The host activity must
 * implement this fragment's Callbacks and the superclass's Callbacks.
 */
package com.dravitor.android.ui.prescriber.web;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;

import com.dravitor.android.R;
import com.dravitor.android.network.EnvironmentConfig;
import com.dravitor.android.ui.views.RightLockedRoboFragment;
import com.dravitor.android.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * A simple subclass of {@link com.dravitor.android.ui.views.RightLockedRoboFragment} that shows a {@link android.webkit.WebView}.
 */
public class PrescriberWebViewFragment extends RightLockedRoboFragment {

    public static final String WEB_ROUTE = "route";
    public static final String SHOW_SEND_ANOTHER = "show_send_another";
    public static final String TAG = PrescriberWebViewFragment.class.getSimpleName();
    /**
     * One config instance shared by every fragment instance; its base URL prefixes both the logged
     * and the loaded address.
     */
    private static final EnvironmentConfig CONFIG = new EnvironmentConfig();

    public WebView mWebView;
    public Button mSendAnotherButton;

    @Inject
    private PreferenceUtil mPreferenceUtil;

    private String mRoute;
    private boolean mShowSendAnotherButton;
    private Callbacks mCallbacks;

    /**
     * Throws ClassCastException at attach time if the host does not implement Callbacks, so
     * onSendAnotherClicked can call mCallbacks without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement PrescriberWebViewFragment.Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creator must supply arguments, or this line throws NullPointerException. A missing
        // flag defaults to false, which hides the button.
        mRoute = getArguments().getString(WEB_ROUTE);
        mShowSendAnotherButton = getArguments().getBoolean(SHOW_SEND_ANOTHER, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, so the views can be freed between onDestroyView and a
        // later onCreateView.
        ButterKnife.reset(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i(TAG, CONFIG.getBaseUrl() + mRoute);

        // Uses GONE rather than INVISIBLE, so a hidden button takes up no layout space.
        if (mShowSendAnotherButton) {
            mSendAnotherButton.setVisibility(View.VISIBLE);
        } else {
            mSendAnotherButton.setVisibility(View.GONE);
        }

        // Each header value is a resource prefix followed by a stored value. If nothing is stored,
        // the doctor id reads as 0 and the token is concatenated as the text null.
        Map<String, String> headers = new HashMap<>();
        headers.put(getActivity().getString(R.string.account_tag), getActivity().getString(R.string.doctor_slash) + mPreferenceUtil.getDoctorId());
        headers.put(getActivity().getString(R.string.authorization_tag), getActivity().getString(R.string.token_tag) + mPreferenceUtil.getAuthToken());
        // The address is the config base URL, then the route, then a suffix string resource; a
        // null route is concatenated as the text null.
        mWebView.loadUrl(CONFIG.getBaseUrl() + mRoute + getActivity().getString(R.string.dot_html_tag), headers);
    }

    public void onSendAnotherClicked() {
        mCallbacks.loadScriptFragment();
    }

    public interface Callbacks {
        void loadScriptFragment();
    }
}
