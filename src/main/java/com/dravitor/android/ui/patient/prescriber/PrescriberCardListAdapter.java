/*
 * Shows Doctor search results as cards, each with the doctor's name, a two-line clinic address and
 * a button. The button hands its doctor back to the fragment through Callbacks.setDoctor. The list
 * is held by reference and read directly by getCount, getItem and getView, so it must not be null,
 * and edits to it appear only after the adapter is notified.
 */
package com.dravitor.android.ui.patient.prescriber;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.Doctor;

import java.util.List;

/**
 * Adapter to set list of prescribers when search a prescriber in
 * PrescriberSelectionFragment.
 */
public class PrescriberCardListAdapter extends BaseAdapter {

    /**
     * Assigned as given, not copied, so changes made by the caller show up here.
     */
    private List<Doctor> mDoctorList;

    private Callbacks mCallbacks;

    /**
     * Set the callbacks
     */
    public PrescriberCardListAdapter(List<Doctor> doctorList, Fragment fragment) {
        mDoctorList = doctorList;
        try {
            // Fails at construction with ClassCastException when the fragment lacks Callbacks,
            // instead of at the first button click.
            mCallbacks = (Callbacks) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Does not implement " +
                    "DoctorCardListAdapter.Callbacks");

        }
    }


    @Override
    public int getCount() {
        return mDoctorList.size();
    }

    @Override
    public Doctor getItem(int pos) {
        return mDoctorList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        Doctor doctor = getItem(pos);
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.
                    doctor_card_item, viewGroup, false);
        }
        Button mSetDoctorButton = (Button) view.findViewById(R.
                id.set_as_doctor_button);
        TextView mDoctorTextView = (TextView) view.findViewById(R.
                id.doctor_selection_name);
        TextView mAddressTextView = (TextView) view.findViewById(R.
                id.doctor_selection_address);
        mDoctorTextView.setText(doctor.getFullName());

        // Prints street, street2, a line break, then city, the comma_space string, state and zip.
        // For example, a clinic at "1 Elm" in Austin TX 78701 becomes "1 Elm <street2>", a new
        // line, then Austin, comma_space, " TX 78701". Without a clinic or address the text is
        // cleared, so a recycled card keeps no stale address.
        if (doctor.getClinic() != null && doctor.getClinic().getAddress() != null)
            mAddressTextView.setText(doctor.getClinic().getAddress().
                            getStreet() + " " +
                            doctor.getClinic().getAddress().getStreet2() + "\n" +
                            doctor.getClinic().getAddress().getCity() + viewGroup.
                            getContext().getResources().getString(R.
                            string.comma_space) + " " +
                            doctor.getClinic().getAddress().getState() + " " +
                            doctor.getClinic().getAddress().getZip()
            );
        else
            mAddressTextView.setText("");

        // A new listener on every bind ties a recycled card's button to the doctor it now shows.
        mSetDoctorButton.setOnClickListener(new OnListButtonClick(doctor));

        return view;
    }

    public interface Callbacks {
        void setDoctor(Doctor doctor);
    }

    /**
     * Captures one Doctor per card so the callback receives that card's doctor.
     */
    private class OnListButtonClick implements View.OnClickListener {

        private Doctor mDoctor;

        public OnListButtonClick(Doctor doctor) {
            mDoctor = doctor;
        }

        @Override
        public void onClick(View view) {
            mCallbacks.setDoctor(mDoctor);
        }
    }
}
