/*
 * Renders each pay record map as a single simple_list_item_1 text row.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * One row per pay record: order, date, cost and status, as AGPUserCenterActivity puts them.
 */
public class RechargeRecordAdapter extends ArrayAdapter<Map<String, Object>> {

    public RechargeRecordAdapter(Context context, List<Map<String, Object>> records) {
        super(context, android.R.layout.simple_list_item_1, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        Map<String, Object> record = getItem(position);
        // The four values are joined by two spaces, and a missing key shows as the text null, so a
        // record without a date reads its order, then null, then cost and status.
        row.setText(record.get("purchaseOrder") + "  " + record.get("purchaseDate")
                + "  " + record.get("purchaseCost") + "  " + record.get("purchaseStatus"));
        return row;
    }
}
