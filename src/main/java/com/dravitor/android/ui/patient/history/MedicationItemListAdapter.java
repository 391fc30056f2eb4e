/*
 * Feeds a list of drugs to an ExpandableListView as one group per drug, with each group row
 * showing the drug name and the prescriber's full name. The constructor requires the given
 * fragment to implement Callbacks and rethrows a ClassCastException that names the interface when
 * it does not. Group rows reuse a recycled view when given one, otherwise inflate
 * medication_history_item. Every group and child reports id 0, and hasStableIds says so.
 */
package com.dravitor.android.ui.patient.history;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Drug;

import java.util.List;

public class MedicationItemListAdapter extends BaseExpandableListAdapter
{

    private List<Drug> mDrugList;
    private Context mContext;
    private Callbacks mCallbacks;

    public MedicationItemListAdapter(Context mContext, List<Drug> mDrugList, Fragment fragment)
    {
        this.mDrugList = mDrugList;
        this.mContext = mContext;
        try
        {
            // Casting in the constructor makes a host fragment of the wrong type fail here, when
            // the adapter is built.
            mCallbacks = (Callbacks) fragment;
        }
        catch (ClassCastException cce)
        {
            throw new ClassCastException("Does not implement MedicationItemListAdapter.Callbacks");
        }
    }

    @Override
    public int getGroupCount()
    {
        return mDrugList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Every group reports exactly one child, and getChild returns the group's own drug.
        return 1;
    }

    @Override
    public Drug getGroup(int groupPosition)
    {
        return mDrugList.get(groupPosition);
    }

    @Override
    public Drug getChild(int groupPosition, int childPosition)
    {
        return mDrugList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        // All ids are 0, so the adapter reports them as unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View historyView = convertView;
        Drug drug = getGroup(groupPosition);

        // Only a missing convertView is inflated; a recycled view already holds both TextViews and
        // is filled again below.
        if (historyView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            historyView = inflater.inflate(R.layout.medication_history_item, parent, false);
        }
        TextView mDrugName = (TextView) historyView.findViewById(R.id.patient_history_drug_name);
        TextView mDoctorName = (TextView) historyView.findViewById(R.id.patient_history_doctor_name);

        mDrugName.setText(drug.getName());
        // getFullName is called on the prescriber directly, so each drug in the list needs a
        // non-null prescriber.
        mDoctorName.setText(drug.getPrescriber().getFullName());
        return historyView;


    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children never take selection.
        return false;
    }

    public interface Callbacks
    {
    }
}
