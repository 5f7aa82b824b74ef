package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * One row per pay record: order, date, cost and status, as AGPUserCenterActivity puts them.
 */
public class RechargeRecordAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> records;

    public RechargeRecordAdapter(Context context, List<Map<String, Object>> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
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
        Map<String, Object> record = records.get(position);
        ((TextView) convertView).setText(record.get("purchaseOrder") + "  " + record.get("purchaseDate")
                + "  " + record.get("purchaseCost") + "  " + record.get("purchaseStatus"));
        return convertView;
    }
}
