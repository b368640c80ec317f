/*
 * Builds the device list on a ListViewAdapter and hands the same adapter to the shared utils, so
 * both work with the rows shown here. The scan button toggles scanning, and its label follows
 * isScanning() afterwards. The select button flips a Boolean kept in its own tag; both the button
 * text and onItemClick read that tag to choose between checking rows and connecting. A grant of
 * either scan permission restarts the scan, and leaving the screen stops it.
 */
package com.lordetor.rmcontrol.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.adapter.ListViewAdapter;
import com.lordetor.rmcontrol.base.BaseActivity;
import com.lordetor.rmcontrol.base.BaseReclerViewAdapter;
import com.lordetor.rmcontrol.dialog.WifiDialog;
import com.lordetor.rmcontrol.fragment.LangDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: scans for controllers and lists them. A tap connects to one and opens its
 * remote; in select mode a tap checks rows of one group instead.
 */
public class MainActivity extends BaseActivity {
    private Button btnScan;
    private Button btnSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBaseReclerViewAdapter = new ListViewAdapter(new ArrayList<>());
        mBaseReclerViewAdapter.setOnItemClickListener(this::onItemClick);
        RecyclerView rvDevices = findViewById(R.id.rvDevices);
        rvDevices.setLayoutManager(new LinearLayoutManager(this));
        rvDevices.setAdapter(mBaseReclerViewAdapter);
        // utils gets the very adapter the RecyclerView shows, so rows it adds or reads are the
        // ones on screen.
        utils.setAdapter(mBaseReclerViewAdapter);

        btnScan = findViewById(R.id.btnScan);
        btnSelect = findViewById(R.id.btnSelect);
        btnScan.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        findViewById(R.id.btnWifi).setOnClickListener(this);
        findViewById(R.id.btnLang).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnScan) {
            if (isScanning()) {
                stopScan();
            } else {
                startScan();
            }
            // Runs after either branch because startScan can return without scanning, and the
            // label must match what really happened.
            showScanState();
        } else if (id == R.id.btnSelect) {
            // The tag is null at first, so the first tap turns select mode on; every later tap
            // flips it.
            boolean select = !Boolean.TRUE.equals(btnSelect.getTag());
            btnSelect.setTag(select);
            btnSelect.setText(select ? R.string.f_done : R.string.f_select);
            mBaseReclerViewAdapter.refreshList(select ? BaseReclerViewAdapter.TYPE_CHECK : BaseReclerViewAdapter.TYPE_ARROW);
        } else if (id == R.id.btnWifi) {
            WifiDialog.show(this);
        } else if (id == R.id.btnLang) {
            LangDialog.show(this);
        }
    }

    /** Scans once Bluetooth is on and the scan and location permissions are granted. */
    private void startScan() {
        checkBluetoothStatus();
        // Bluetooth off or a missing scan or location permission returns before the list is
        // cleared, so a start that does not happen keeps the old rows.
        if (!utils.getBluetoothStatus() || !checkPermission(PER_BLE_SCAN) || !checkPermission(PER_LOCATION)) {
            return;
        }
        mBaseReclerViewAdapter.clear();
        scanLeDevice(true);
    }

    private void showScanState() {
        btnScan.setText(isScanning() ? R.string.f_stop_scan : R.string.f_scan);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // A grant of either permission retries the whole start, which checks the other permission
        // again.
        if (requestCode == PER_BLE_SCAN || requestCode == PER_LOCATION) {
            startScan();
            showScanState();
        }
    }

    private void onItemClick(View view, int position) {
        // In select mode a tap only toggles that row's check; it neither stops the scan nor
        // connects.
        if (Boolean.TRUE.equals(btnSelect.getTag())) {
            mBaseReclerViewAdapter.setCheckStatus(view, position);
            return;
        }
        // Scanning stops before the connect, and the label is updated to match.
        stopScan();
        showScanState();
        utils.bleDevice = mBaseReclerViewAdapter.getBleDevice(position);
        utils.connect(this);
    }

    @Override
    protected void onDestroy() {
        // Stopped here so a scan does not keep running after the screen is gone.
        stopScan();
        super.onDestroy();
    }
}
