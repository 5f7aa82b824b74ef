package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlavex.platform.request.PlayerInfo;

import java.util.ArrayList;

/**
 * One row per stored account, showing the same text as AGPLoggedinActivity shows for the last
 * account: the extra_3 display text, else the decoded account, masked when a mail or phone.
 */
public class ExistAccountAdapter extends ArrayAdapter<PlayerInfo> {

    public ExistAccountAdapter(Context context, ArrayList<PlayerInfo> players) {
        super(context, android.R.layout.simple_list_item_1, players);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getShownName());
        return row;
    }
}
