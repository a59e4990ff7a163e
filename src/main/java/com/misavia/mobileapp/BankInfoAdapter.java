/*
 * Adapts a list of FaqDataModel items for a spinner. It shows each item's document name in both
 * the closed spinner and its drop-down, while the item itself stays selectable by position.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misavia.aeps.utility.FaqDataModel;

import java.util.ArrayList;

/**
 * Spinner adapter of the payment request's banks: shows each bank's name (documentName), keeps its id.
 */
public class BankInfoAdapter extends ArrayAdapter<FaqDataModel> {

    public BankInfoAdapter(Context context, ArrayList<FaqDataModel> banks) {
        super(context, R.layout.spinner_item, banks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return name(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return name(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Replaces the toString() text that ArrayAdapter would show. The cast requires the root of
     * spinner_item to be a TextView.
     */
    private View name(View view, int position) {
        ((TextView) view).setText(getItem(position).getDocumentName());
        return view;
    }
}
