/*
 * Lists one medication's refill history, one row per HistoryItem with an action label, a formatted
 * timestamp and a divider between rows. getView maps two known action strings from resources to
 * display labels, capitalises any other action, and hides the divider on the last row. Tapping a
 * row passes that item's getFax() value as a URL to the hosting activity's loadWebViewFromURL. The
 * constructor requires the activity to implement Callbacks and throws a ClassCastException naming
 * the interface when it does not.
 */
package com.dravitor.android.ui.patient.history;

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

/**
 * List Adapter to create the refill history views for each medication.
 */
public class PatientRefillHistoryAdapter extends BaseAdapter
{

    /**
     * Callback methods implemented by the hosting activity
     */
    public interface Callbacks
    {
        /**
         * Receives the string stored on a history item when its row is tapped.
         */
        public void loadWebViewFromURL(String url);
    }

    /*
        Instance Variables
     */
    private List<HistoryItem> mHistoryItems;
    private Context mContext;
    private Callbacks mCallback;

    /**
     * Creates the Refill History Adapter.
     *
     * @param mContext
     * @param historyItemList
     */
    public PatientRefillHistoryAdapter(Context mContext, List<HistoryItem> historyItemList, Activity activity)
    {
        this.mContext = mContext;
        mHistoryItems = historyItemList;

        try
        {
            // Casting in the constructor makes a wrong host activity fail when the adapter is
            // built, not at the first click.
            mCallback = (Callbacks) activity;
        }
        catch (ClassCastException cce)
        {
            throw new ClassCastException("Does not implement PatientRefillHistoryAdapter.Callbacks");
        }
    }

    @Override
    public int getCount()
    {
        return mHistoryItems.size();
    }

    @Override
    public HistoryItem getItem(int i)
    {
        return mHistoryItems.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0, so ids do not identify rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View historyView = convertView;
        HistoryItem historyItem = getItem(position);

        if (historyView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            historyView = inflater.inflate(R.layout.refill_history_item, parent, false);
        }

        TextView actionTextView = (TextView) historyView.findViewById(R.id.refillhistory_change);
        TextView timestampTextView = (TextView) historyView.findViewById(R.id.refillhistory_timestamp);

        // Actions are compared with exact, case-sensitive equals against string resources, which
        // resolve for the current configuration.
        if (historyItem.getAction().equals(mContext.getString(R.string.refill_original)))
        {
            actionTextView.setText(mContext.getString(R.string.refill_filled));
        }
        else if (historyItem.getAction().equals(mContext.getString(R.string.refill_approved_modified)))
        {
            actionTextView.setText(mContext.getString(R.string.refill_modified));
        }
        else
        {
            // Other actions are lowercased and then given a capital first letter; for example
            // "APPROVED" becomes "Approved".
            actionTextView.setText(capitalize(historyItem.getAction().toLowerCase()));
        }

        if (historyItem.getTime() != null)
        {
            // The date pattern comes from the refill_date resource, and a new formatter is built
            // for each row.
            timestampTextView.setText(new SimpleDateFormat(mContext.getString(R.string.refill_date)).format(historyItem.getTime()));
        }
        else
        {
            // A recycled row may still show an earlier item's timestamp, so a null time explicitly
            // clears the text.
            timestampTextView.setText("");
        }

        // position + 1 equals the count only for the last row, for example position 4 of 5 rows.
        // Both branches set visibility because a recycled row may carry either state.
        if (getCount() == (position + 1))
        {
            historyView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        else
        {
            historyView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, so a recycled row's click always uses the current
        // item's value.
        historyView.setOnClickListener(new OnHistoryClick(historyItem.getFax()));

        return historyView;
    }

    /**
     * To capitalize the first letter in a String
     *
     * @param s
     * @return Capitalized String
     */
    public String capitalize(String s)
    {
        // An empty string is returned as is, because substring(0, 1) would throw on it.
        if (s.length() == 0) return s;
        // toUpperCase uses the default locale.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }


    private class OnHistoryClick implements View.OnClickListener
    {

        private String url;

        /**
         * Creates an onClickListener to the HistoryItem
         *
         * @param url
         */
        public OnHistoryClick(String url)
        {
            this.url = url;
        }

        @Override
        public void onClick(View v)
        {
            // The URL captured when the row was bound is handed to the host activity.
            mCallback.loadWebViewFromURL(url);
        }
    }
}
