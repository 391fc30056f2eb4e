/*
 * Feeds an ExpandableListView with up to two groups, pending (requested) doctors first and current
 * (accepted) doctors second, adding each group only when its list is non-empty. mDoctorGroups and
 * mDoctorLists are parallel lists filled only in the constructor, so group index i titles doctor
 * list i, and no method here changes them afterwards. Each child row gets a long-click handler
 * chosen by its group title. Confirming the dialog with yes calls removeRequest or removeAccepted
 * with the doctor's id as a String.
 */
package com.dravitor.android.ui.patient.prescriber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the expandable list view containing patients doctors.
 */
public class PrescribersExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Kept in step: both lists get an entry at the same time. With no requested doctors and three
     * accepted, groups is ["current"] and lists is [accepted], so group 0 is the current group.
     */
    private List<String> mDoctorGroups = new ArrayList<>();
    private List<List<Doctor>> mDoctorLists = new ArrayList<>();

    private Callbacks mCallbacks;

    private Context mContext;

    /**
     * Set Callbacks and populates mDoctorGroups and mDoctorLists
     */
    public PrescribersExpandableListAdapter(Context context,
                                            List<Doctor> acceptedDoctors,
                                            List<Doctor> requestedDoctors,
                                            Fragment fragment) {
        mContext = context;

        // Pending is added first, so when both lists are non-empty it is group 0 and current is
        // group 1.
        if (requestedDoctors != null && !requestedDoctors.isEmpty()) {
            mDoctorGroups.add(context.getString(R.string.pending_doctors));
            mDoctorLists.add(requestedDoctors);
        }
        if (acceptedDoctors != null && !acceptedDoctors.isEmpty()) {
            mDoctorGroups.add(context.getString(R.string.current_doctors));
            mDoctorLists.add(acceptedDoctors);
        }

        try {
            // Casting here makes a fragment without Callbacks fail when the adapter is built.
            mCallbacks = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement " +
                    "MedicationItemListAdapter.Callbacks");

        }
    }

    @Override
    public int getGroupCount() {
        return mDoctorGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Depends on the parallel indexes of mDoctorGroups and mDoctorLists matching.
        return mDoctorLists.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mDoctorGroups.get(groupPosition);
    }

    @Override
    public Doctor getChild(int groupPosition, int childPosition) {
        return mDoctorLists.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0. hasStableIds returns false, so the list does not rely on
        // these ids.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.
                    my_doctors_group_item, viewGroup, false);
        }

        TextView mGroupName = (TextView) view.findViewById(R.id.my_doctors_group_title);
        mGroupName.setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean b, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.
                    doctor_item, viewGroup, false);
        }

        Doctor doctor = getChild(groupPosition, childPosition);

        TextView mDoctorNameTextView = (TextView) view.findViewById(R.id.doctor_item_name);
        LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.doctor_item_layout);
        mDoctorNameTextView.setText(doctor.getFullName());

        // The handler is picked by comparing the group title text with the pending_doctors string,
        // not by group index. That works because the constructor titled the groups with the same
        // resources.
        if (getGroup(groupPosition).equals(mContext.getString(R.string.pending_doctors))) {
            mLayout.setOnLongClickListener(new OnRequestedDoctorLongClick(doctor));
        } else
            mLayout.setOnLongClickListener(new OnAcceptedDoctorLongClick(doctor));


        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface Callbacks {
        void removeAccepted(String doctorId);

        void removeRequest(String doctorId);
    }

    /**
     * Popup Dialog when long click on a Requested Doctor
     */

    private class OnRequestedDoctorLongClick implements View.OnLongClickListener {

        private Doctor mDoctor;

        public OnRequestedDoctorLongClick(Doctor doctor) {
            mDoctor = doctor;
        }

        @Override
        public boolean onLongClick(final View view) {

            // Builds the dialog from mContext, so the adapter needs a context that can show a
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setMessage(mContext.getString(R.string.accepted_doctor_dialog_message))
                    .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The id is converted with toString, so the callback receives a String
                            // and not the model's id type.
                            mCallbacks.removeRequest(mDoctor.getId().toString());
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * Same dialog flow as the requested-doctor handler, but yes calls removeAccepted instead of
     * removeRequest.
     */
    private class OnAcceptedDoctorLongClick implements View.OnLongClickListener {
        private Doctor mDoctor;

        public OnAcceptedDoctorLongClick(Doctor doctor) {
            mDoctor = doctor;
        }

        @Override
        public boolean onLongClick(final View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setMessage(mContext.getString(R.string.accepted_doctor_dialog_message))
                    .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            mCallbacks.removeAccepted(mDoctor.getId().toString());
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            return true;
        }
    }
}
