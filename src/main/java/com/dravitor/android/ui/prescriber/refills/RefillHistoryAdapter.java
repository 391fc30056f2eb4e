/*
 * Supplies a list view with one row per refill history entry, each showing an action label and a
 * formatted time stamp. Rows handed back by the list are reused, and the divider is hidden on the
 * last row only. A tap on a row passes that entry's fax value as a URL to the hosting activity
 * through the Callbacks interface, and the constructor requires the activity to implement it.
 */
package com.dravitor.android.ui.prescriber.refills;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.HistoryItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class RefillHistoryAdapter extends BaseAdapter {

    /**
     * The list is held as given, not copied, so getCount and getItem read the caller's list
     * directly.
     */
    private List<HistoryItem> mHistoryItems;
    private Context mContext;
    private Callbacks mCallback;

    /**
     * The hosting activity implements this, and the adapter calls it when a row is tapped.
     */
    public interface Callbacks {
        void loadWebViewFromURL(String url, boolean shouldGetCustomView);
    }

    public RefillHistoryAdapter(Context context, List<HistoryItem> historyItemList, Activity activity) {
        this.mContext = context;
        this.mHistoryItems = historyItemList;

        // The cast runs once here, so an activity without Callbacks fails when the adapter is
        // built rather than on the first tap.
        try {
            this.mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement RefillHistoryFragment.Callbacks");
        }
    }

    @Override
    public int getCount() {
        return mHistoryItems.size();
    }

    @Override
    public HistoryItem getItem(int i) {
        return mHistoryItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        HistoryItem historyItem = getItem(i);

        // A row is inflated only when none is passed in for reuse. A reused row still holds its
        // old text and divider state, so every field below is set on each call.
        if(view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            view = layoutInflater.inflate(R.layout.refill_history_item, viewGroup, false);
        }

        TextView changeDescription = (TextView) view.findViewById(R.id.refillhistory_change);
        TextView timeStampDate = (TextView) view.findViewById(R.id.refillhistory_timestamp);

        // Two known actions are matched against string resources and replaced with display labels.
        // Any other action is lowercased and its first letter raised, so "DENIED" becomes
        // "Denied".
        if (historyItem.getAction().equals(viewGroup.getResources().getString(R.string.refill_original))) {
            changeDescription.setText(viewGroup.getResources().getString(R.string.refill_filled));
        } else if (historyItem.getAction().equals(viewGroup.getResources().getString(R.string.refill_approved_modified))) {
            changeDescription.setText(viewGroup.getResources().getString(R.string.refill_modified));
        } else {
            changeDescription.setText(capitalize(historyItem.getAction().toLowerCase()));
        }

        // A null time clears the field, so a reused row does not keep an earlier entry's date.
        if (historyItem.getTime() != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(viewGroup.getResources().getString(R.string.refill_date));
            timeStampDate.setText(dateFormat.format(historyItem.getTime()));
        } else {
            timeStampDate.setText("");
        }

        // With 3 rows, i runs from 0 to 2 and only i == 2 gives getCount() == i + 1, so only the
        // last row loses its divider.
        if (getCount() == i + 1) {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new OnHistoryClick(historyItem.getFax()));

        return view;
    }

    /**
     * An empty string is returned unchanged, because substring(0, 1) would throw on it.
     */
    public String capitalize(final String string) {
        return string.length() == 0 ? string : string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Holds one row's URL, so each row's click forwards its own entry's fax value.
     */
    private class OnHistoryClick implements View.OnClickListener {
        private String url;

        public OnHistoryClick(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            mCallback.loadWebViewFromURL(url, false);
        }
    }
}
