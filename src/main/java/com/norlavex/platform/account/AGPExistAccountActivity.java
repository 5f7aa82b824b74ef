/*
 * Lists the accounts passed in the eglsPlayerList extra and reports the user's choice to the
 * caller as a result code built from Action.Client ordinals. Picking a row returns
 * SELECT_EXIST_ACCOUNT_SUCCESS with the row index in the position extra. The add button returns
 * SELECT_EXIST_ACCOUNT_ADD, and close or Back returns SELECT_EXIST_ACCOUNT_CANCEL, each followed
 * by finish.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norlavex.agp.R;
import com.norlavex.platform.adapter.ExistAccountAdapter;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.request.PlayerInfo;
import com.norlavex.support.base.Action;

import java.util.ArrayList;

public class AGPExistAccountActivity extends AGPBaseActivity implements View.OnClickListener {
    private ImageButton ibExistAccountClose;
    private ListView lvExistAccountTable;
    private Button btnExistAccountAdd;

    private ArrayList<PlayerInfo> eglsAgpPlayerList;

    @Override
    protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        setContentView(R.layout.egls_agp_existaccount_layout);

        initViews();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        try {
            // A missing extra yields null, and a failed cast is caught and printed. In both cases
            // the list stays null and initViews skips the table.
            this.eglsAgpPlayerList = (ArrayList<PlayerInfo>) getIntent().getSerializableExtra("eglsPlayerList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        ibExistAccountClose = findViewById(R.id.ib_existaccount_close);
        ibExistAccountClose.setOnClickListener(this);

        // With no accounts the list view gets no adapter and no click listener, so only the add
        // and close buttons respond.
        if (eglsAgpPlayerList != null && eglsAgpPlayerList.size() > 0) {
            lvExistAccountTable = findViewById(R.id.lv_existaccount_table);
            lvExistAccountTable.setAdapter(new ExistAccountAdapter(this, eglsAgpPlayerList));
            lvExistAccountTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent();
                    // position is the row index in the adapter built from eglsAgpPlayerList.
                    intent.putExtra("position", position);
                    setResult(Action.Client.SELECT_EXIST_ACCOUNT_SUCCESS.ordinal(), intent);
                    finish();
                }
            });
        }

        btnExistAccountAdd = findViewById(R.id.btn_existaccount_add);
        btnExistAccountAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnExistAccountAdd)) {
            setResult(Action.Client.SELECT_EXIST_ACCOUNT_ADD.ordinal());
            finish();
        } else if (v.equals(ibExistAccountClose)) {
            setResult(Action.Client.SELECT_EXIST_ACCOUNT_CANCEL.ordinal());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(Action.Client.SELECT_EXIST_ACCOUNT_CANCEL.ordinal());
            finish();
        }
        // Every key event is consumed, not only Back, so no key reaches the default handling. A
        // held Back with a repeat count above zero does nothing at all.
        return true;
    }
}
