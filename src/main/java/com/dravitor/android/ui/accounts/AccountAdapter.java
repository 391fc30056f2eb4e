/*
 * Adapts account entries for the account ListView, one row per entry showing its full name and
 * user type. The constructor keeps the given list by reference. getView reuses a recycled row when
 * one is given, otherwise inflates account_item, then fills both TextViews and colours the type
 * label orange for doctors and teal for every other type.
 */
package com.dravitor.android.ui.accounts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitor.android.R;
import com.dravitor.android.network.models.AccountList;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter
{

    /*
      Instance Variables
     */
    private ArrayList<AccountList.AccountInterface> mAccountInterfaces;

    /*
      Constants
     */
    public final String DOCTOR_KEY = "Doctor";

    /**
     * Constructor. Used to create an Account Adapter.
     *
     * @param accountInterfaces
     */
    public AccountAdapter(ArrayList<AccountList.AccountInterface> accountInterfaces)
    {
        mAccountInterfaces = accountInterfaces;
    }

    @Override
    public int getCount()
    {
        return mAccountInterfaces.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mAccountInterfaces.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart; the activity's click handler
        // works from the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View accountView = convertView;
        // A recycled row already holds both TextViews, so only a null convertView needs inflating;
        // attachToRoot false leaves adding the row to the ListView itself.
        if (convertView == null)
        {

            //We must create a View:
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            accountView = inflater.inflate(R.layout.account_item, parent, false);
        }

        //Sets the Account Name
        TextView accountNameTextView = (TextView) accountView.findViewById(R.id.accountItem_name);
        // getItem returns Object, so the cast restores the interface type the list holds.
        AccountList.AccountInterface account = (AccountList.AccountInterface) getItem(position);
        accountNameTextView.setText(account.getFullName());

        //Sets the User Type
        TextView accountUserTypeTextView = (TextView) accountView.findViewById(R.id.accountItem_userType);
        accountUserTypeTextView.setText(account.getUserType());

        // This is an exact, case-sensitive match on "Doctor"; "Patient" and any other type take
        // the teal branch.
        if (account.getUserType().equals(DOCTOR_KEY))
        {
            accountUserTypeTextView.setTextColor(accountView.getResources().getColor(R.color.orange));
        }
        else
        {
            accountUserTypeTextView.setTextColor(accountView.getResources().getColor(R.color.teal));
        }

        return accountView;
    }
}
