package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.util.ArrayList;

/**
 * One row per stored account, showing the same text as AGPLoggedinActivity shows for the last
 * account: the extra_3 display text, else the decoded account, masked when a mail or phone.
 */
public class ExistAccountAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PlayerInfo> players;

    public ExistAccountAdapter(Context context, ArrayList<PlayerInfo> players) {
        this.context = context;
        this.players = players;
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int position) {
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        PlayerInfo player = players.get(position);
        String name = player.getAvatarUrl();
        if (FormatUtil.isEmpty(name)) {
            name = AppUtil.deCode(player.getPassword());
        }
        if (FormatUtil.isEmail(name)) {
            name = FormatUtil.hideEmail(name);
        } else if (FormatUtil.isPhoneNumber(name)) {
            name = FormatUtil.hidePhoneNumber(name);
        }
        ((TextView) convertView).setText(name);
        return convertView;
    }
}
