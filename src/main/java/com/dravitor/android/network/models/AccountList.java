package com.dravitor.android.network.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts one login may use. Gson cannot fill a list of an interface type, so the doctor and
 * patient accounts arrive in their own lists and getInterface joins them, doctors first.
 */
public class AccountList {

    /**
     * What the account list shows of each entry. getUserType is "Doctor" or "Patient" and tells
     * which class the entry is.
     */
    public interface AccountInterface {
        String getFullName();

        String getUserType();
    }

    private List<Doctor> doctors;
    private List<Patient> patients;

    public AccountList() {
    }

    /**
     * Builds a new list on each call; the order is the same every time, so positions stay valid.
     */
    public ArrayList<AccountInterface> getInterface() {
        ArrayList<AccountInterface> accounts = new ArrayList<AccountInterface>();
        if (doctors != null) {
            accounts.addAll(doctors);
        }
        if (patients != null) {
            accounts.addAll(patients);
        }
        return accounts;
    }
}
