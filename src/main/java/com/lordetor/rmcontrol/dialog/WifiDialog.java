/*
 * Full-screen dialog where the user picks a Wi-Fi SSID and types a password. Once the activity is
 * created it reads the latest scan results, fills the dropdown adapter and puts the connected
 * network's name into the SSID box; tapping a dropdown row copies that row's SSID into the box
 * instead. Confirm opens WifiScanDialog and starts a ScanTimerThread. The fields timerRunning and
 * scanTimerThread are shared between the UI thread and that thread and decide whether it keeps
 * ticking; after five ticks it dismisses the scan dialog on the UI thread.
 */
package com.lordetor.rmcontrol.dialog;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.fragment.BaseDialogFrag;
import com.lordetor.rmcontrol.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiDialog extends BaseDialogFrag implements View.OnClickListener {

    private EditText mEtSsid;
    private ImageView mIvArrow;
    private EditText mEtPwd;
    private ImageView mIvEye;
    /**
     * The dropdown list, its adapter and the popup are built in code rather than taken from the
     * layout; the popup is created on the first arrow tap and reused afterwards.
     */
    private ListView mWifiListView;
    private WifiAdapter mWifiAdapter;
    private PopupWindow mPopupWindow;

    /**
     * Obtained from the application context by whichever of scanWifi or getConnectWifiSsid runs
     * first, then reused by both.
     */
    private WifiManager mWifiManager;
    private List<ScanResult> mScanResults;
    private List<String> mWifiList = new ArrayList<String>();
    /**
     * Volatile because the timer thread compares itself with this field on every loop check; a
     * newer timer or onDestroy changing it ends the older loop.
     */
    private volatile ScanTimerThread scanTimerThread;
    /**
     * The scan dialog opened by confirm; the timer thread dismisses it through the UI thread.
     */
    private DialogFragment mDialogFragment;

    /**
     * Written on the UI thread when confirm is tapped and cleared by the timer thread after five
     * ticks, so it is volatile for both threads to see the change.
     */
    private volatile boolean timerRunning = false;
    private boolean scanning = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);

        // Reads optional arguments into fields of BaseDialogFrag; show() sets no arguments, so for
        // dialogs opened through it getArguments is null and this block is skipped.
        Bundle args = getArguments();
        if (args != null){
            mViewId = args.getInt("view_id");
            mDefValue = args.getString("def_value");
            // The listener travels as a Serializable, so whatever is stored under "result" has to
            // be one for this cast to work.
            mOnResultListner = (OnResultListner) args.getSerializable("result");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wifi, container, false);
        bindEvents(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button still closes the dialog, while taps outside it do not.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void bindEvents(View view) {
        mEtSsid = view.findViewById(R.id.etSsid);
        mEtSsid.setOnClickListener(this);

        mIvArrow = view.findViewById(R.id.ivArrow);
        mIvArrow.setOnClickListener(this);

        mEtPwd = view.findViewById(R.id.etPwd);
        mEtPwd.setOnClickListener(this);

        mIvEye = view.findViewById(R.id.ivEye);
        mIvEye.setOnClickListener(this);
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);

        // The list and adapter exist before any scan so scanWifi can fill the adapter and the
        // popup can later show the list.
        mWifiListView = new ListView(getActivity());
        mWifiAdapter = new WifiAdapter(getActivity());
        mWifiListView.setAdapter(mWifiAdapter);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mEtSsid and the adapter are already bound when the scan
        // results are applied.
        scanWifi(getActivity());
    }

    private void scanWifi(Context context) {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // getScanResults returns the results of the last completed system scan rather than
        // starting a new one; if that list is empty neither the adapter nor the SSID box changes.
        mScanResults = mWifiManager.getScanResults();
        if (mScanResults.size() > 0) {
            mWifiAdapter.setDatas(mScanResults);
            String connectWifiSsid = getConnectWifiSsid(context);
            // the reported SSID is wrapped in quotes; "<unknown ssid>" (not connected) leaves the box empty
            String connectedSsid = connectWifiSsid.startsWith("\"") ? connectWifiSsid.substring(1, connectWifiSsid.length() - 1) : "";
            // A reported value of "Home" with its quotes has length 6, so substring(1, 5) leaves
            // Home in the box.
            mEtSsid.setText(connectedSsid);
            textInEnd(mEtSsid);

        }
    }

    private String getConnectWifiSsid(Context context) {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // Returns the raw SSID as the platform reports it, quotes included; scanWifi strips them.
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivArrow:
                // Built once, with its width taken from the SSID box as measured at the first tap
                // and a fixed height of 1000 pixels; later taps reuse that size.
                if (mPopupWindow == null) {
                    mPopupWindow = new PopupWindow(getActivity());
                    mPopupWindow.setWidth(mEtSsid.getWidth());
                    mPopupWindow.setHeight(1000);
                    mPopupWindow.setContentView(mWifiListView);
                    mPopupWindow.setFocusable(true);
                }
                // Shown directly beneath the SSID box with no offset.
                mPopupWindow.showAsDropDown(mEtSsid, 0, 0);
                break;
            case R.id.ivEye:
                // The eye icon's tag holds "0" while the password is hidden and "1" while shown;
                // the layout must set an initial tag or this check fails.
                if (mIvEye.getTag().equals("0")) {
                    // 可见
                    mIvEye.setImageResource(R.drawable.ic_eye_open);
                    mIvEye.setTag("1");
                    // The plain text class without the password variation shows the typed
                    // characters.
                    mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // 不可见
                    mIvEye.setImageResource(R.drawable.ic_eye_close);
                    mIvEye.setTag("0");
                    // Combining the password variation with the text class masks the characters
                    // again.
                    mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                textInEnd(mEtPwd);
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnConfirm:
                // Opens the scanning dialog and starts the timer thread that later dismisses it;
                // each tap starts another thread, and an earlier one stops at its next tick.
                mDialogFragment = WifiScanDialog.show(getActivity());
                // Set before the thread starts so its loop condition already holds at the first
                // check.
                timerRunning = true;
                // Assigning the field before start makes this the current timer, which is what
                // makes an older thread's comparison fail.
                scanTimerThread = new ScanTimerThread();
                scanTimerThread.start();
                break;

        }
    }

    /**
     * Opened with no arguments under the fragment tag "WifiDialog".
     */
    public static void show(FragmentActivity activity) {
        WifiDialog dlg = new WifiDialog();
        dlg.show(activity.getSupportFragmentManager(), "WifiDialog");
    }

    /**
     * Inner class so each row can write into mEtSsid and load the dialog's drawables.
     */
    public class WifiAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ScanResult> mDatas = new ArrayList<ScanResult>();

        public WifiAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Appends to the rows already held rather than replacing them; a null or empty list is
         * ignored.
         */
        public void setDatas(List<ScanResult> list) {
            if (list != null && list.size() > 0) {
                mDatas.addAll(list);
                // drop networks without an SSID
                for (int i = 0; i < mDatas.size(); i++) {
                    if (TextUtils.isEmpty(mDatas.get(i).SSID)) {
                        mDatas.remove(i);
                        i--;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled when convertView is passed in, so the listener, icon and texts are
            // all set again on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_item_wifi, null);
            }

            // The listener is replaced on each bind so its captured position matches the row now
            // shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEtSsid.setText(mDatas.get(position).SSID);
                    textInEnd(mEtSsid);
                }
            });
            ScanResult result = mDatas.get(position);
            ImageView imageView = convertView.findViewById(R.id.ivWifiSignal);
            // level is an RSSI in dBm and normally negative, so its absolute value grows as the
            // signal weakens; for example -65 gives 65, which is not over 70 but is over 60, so
            // the level-3 icon is shown.
            if (Math.abs(result.level) > 100) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_0));
            } else if (Math.abs(result.level) > 80) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_1));
            } else if (Math.abs(result.level) > 70) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_2));
            } else if (Math.abs(result.level) > 60) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_3));
            } else if (Math.abs(result.level) > 50) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_4));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_4));
            }

            TextView tvWifiSsid = convertView.findViewById(R.id.tvWifiSsid);
            tvWifiSsid.setText(result.SSID);
            TextView tvWifiLevel = convertView.findViewById(R.id.tvWifiLevel);
            // The number shown is the absolute value, so -65 dBm appears as 65.
            tvWifiLevel.setText(String.valueOf(Math.abs(result.level)));
            return convertView;
        }
    }


    @Override
    public void onDestroy() {
        // A timer still counting stops without reaching this closed dialog.
        scanTimerThread = null;
        super.onDestroy();
    }

    /**
     * Counts five one-second ticks while timerRunning is true and it is the latest timer, then clears
     * the flags and closes the scan dialog on the UI thread.
     */
    class ScanTimerThread extends Thread {

        @Override
        public void run() {
            super.run();
            // scanning is raised when counting starts and lowered only when the five ticks
            // complete.
            scanning = true;
            int times = 0;
            // The loop ends when the five-tick step clears timerRunning, when confirm starts a
            // newer timer, or when onDestroy nulls the field.
            while (timerRunning && scanTimerThread == this) {
                try {
                    // The sleep comes before the count, so the first tick lands about one second
                    // after start.
                    Thread.sleep(1000);
                    times++;
                    LogUtil.e("run: times = " + times);
                    // After five sleeps, about five seconds, the loop ends because timerRunning is
                    // cleared here.
                    if (times >= 5 && scanTimerThread == this) {
                        scanning = false;
                        timerRunning = false;
                        // Dismissing the dialog and showing a toast touch the UI, so they are
                        // posted to the main thread instead of running on this one.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDialogFragment != null){
                                    mDialogFragment.dismiss();
                                    Toast.makeText(getActivity(), "ok", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    // An interrupt only prints the trace; the loop then rechecks its condition and
                    // keeps ticking if this is still the current timer.
                    e.printStackTrace();
                }
            }
        }
    }

}
