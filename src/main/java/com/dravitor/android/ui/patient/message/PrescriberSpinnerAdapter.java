package com.dravitor.android.ui.patient.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitor.android.network.models.Doctor;

import java.util.List;

/**
 * Adapter for the recipient spinner of the compose screens. Each row shows a doctor's full name;
 * the caller puts its prompt doctor at position 0.
 */
public class PrescriberSpinnerAdapter extends BaseAdapter {

    private List<Doctor> mDoctors;
    private LayoutInflater mLayoutInflater;

    public PrescriberSpinnerAdapter(Context context, List<Doctor> doctors) {
        mDoctors = doctors;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDoctors.size();
    }

    @Override
    public Doctor getItem(int position) {
        return mDoctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Returns the position of the first doctor whose full name equals fullName, or 0 (the prompt)
     * when none does, so the result can go straight to Spinner.setSelection.
     */
    public int getIndex(String fullName) {
        for (int i = 0; i < mDoctors.size(); i++) {
            if (mDoctors.get(i).getFullName().equals(fullName)) {
                return i;
            }
        }
        return 0;
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(layout, parent, false);
        }
        TextView nameTextView = (TextView) view.findViewById(android.R.id.text1);
        nameTextView.setText(getItem(position).getFullName());
        return view;
    }
}
