/*
 * Shared base for the app's screens. It applies the stored language before any resources load,
 * registers the activity as a data observer with the Utils object in onCreate and removes it in
 * onDestroy, and marks itself as the current activity on each resume. Incoming data strings reach
 * onUpdate, which raises protected flags that subclasses can read. checkPermission maps a request
 * code to a permission group and asks EasyPermissions for any that are missing; the system's
 * answer comes back through onRequestPermissionsResult to the granted and denied callbacks.
 * Touches outside a focused text field hide the soft keyboard, and scanning, loading and dialogs
 * are delegated to Utils.
 */
package com.lordetor.rmcontrol.base;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lordetor.rmcontrol.AppJava;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.callback.DataObserver;
import com.lordetor.rmcontrol.tools.ActivityManage;
import com.lordetor.rmcontrol.tools.LangUtils;
import com.lordetor.rmcontrol.tools.Utils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener, DataObserver {

    //Public tools util
    protected Utils utils;
    private boolean isInit = false;
    /**scanning flag*/
    private boolean scanning = false;
    /**location*/
    private String[] PER_LOCATION_STR = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**read and write*/
    private static String[] PER_STORAGE_STR = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**camera*/
    private static String[] PER_CAMERA_STR = {Manifest.permission.CAMERA};
    /**call phone*/
    private static String[] PER_CALL_PHONE_STR = {Manifest.permission.CALL_PHONE};
    /**read*/
    private static String[] PER_READ_PHONE_STATE_STR = {Manifest.permission.READ_PHONE_STATE};
    /**ble scan */
    private static String[] PER_BLE_SCAN_STR = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};

    /**all permission*/
    private static String[] PER_ALL = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
            };

    protected static BaseReclerViewAdapter mBaseReclerViewAdapter;

    /**location*/
    protected static final int PER_LOCATION = 0x1;
    /**read and write*/
    protected static final int PER_STORAGE = 0x2;
    /**camera*/
    protected static final int PER_CAMERA = 0x3;
    /**call phone*/
    protected static final int PER_CALL_PHONE = 0x4;
    /**read*/
    protected static final int PER_READ_PHONE_STATE= 0x5;
    /**ble scan*/
    protected static final int PER_BLE_SCAN= 0x6;

    /**bluetooth on*/
    protected static final int REQUEST_CODE_BLUETOOTH_ON = 0x1;
    /**call phone*/
    protected static final int REQUEST_CODE_CALL_PHONE = 0x2;

    protected static final String TAG = "colin";

    /**
     * Status flags raised by onUpdate when a matching data string arrives; nothing in this class
     * resets them, so once set they stay true for the life of the activity.
     */
    protected boolean isAlarmClock = false;
    protected boolean isLedLamp = false;
    protected boolean isLedLampOn = false;
    protected boolean isLedLampOff = false;
    protected boolean isAroma = false;
    protected boolean isSuccess = false;
    protected boolean isFailure = false;

    /**
     * Exact strings that onUpdate compares incoming data against; a string matches only if it is
     * equal character for character, including case.
     */
    private static final String RX_ALARM_CLOCK = "6e09010078";
    private static final String RX_LED_LAMP_ON = "6e0e00037f";
    private static final String RX_LED_LAMP_OFF = "6e0e00017d";
    private static final String RX_AROMA = "6e1a000189";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan the window instead of resizing it when the soft keyboard shows
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Utils is fetched once per activity instance; later code here calls utils without a null
        // check, so subclasses must let this onCreate run first.
        if (utils==null){
            utils = Utils.getUtils(this);
        }
        // The contains check keeps the activity from being registered twice, so a single update is
        // not delivered to it more than once.
        if (!utils.getDataObserverList().contains(this)){
            utils.addDataObserver(this);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is read from newBase and wrapped in before super runs, so every resource
        // this activity loads resolves in the stored language.
        String lang = LangUtils.getLang(newBase);
        Context context = LangUtils.attachBaseContext(newBase, lang);
        super.attachBaseContext(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManage.Companion.instance().setCurrentActivity(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * open bluetooth
     */
    public void checkBluetoothStatus(){
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            // Only prompts when the device has a Bluetooth adapter and it is off; with no adapter,
            // or Bluetooth already on, nothing happens.
            if (utils.bleAdapter != null && !utils.bleAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The user's answer comes back to onActivityResult with REQUEST_CODE_BLUETOOTH_ON;
                // this class only passes it to super, so subclasses override that method to react.
                startActivityForResult(intent, REQUEST_CODE_BLUETOOTH_ON);
            }
        }
    }

    // Store the chosen language, apply it and recreate the activity
    protected void onChangeAppLanguage(String lang) {
        LangUtils.setLang(this, lang);
        LangUtils.changeLanguage(this, lang);
        LangUtils.changeLanguage(AppJava.getContext(), lang);
        // recreate runs attachBaseContext again, which reads the language just stored by setLang,
        // so the new language shows up in this screen's resources.
        recreate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Removes the observer registered in onCreate so updates stop reaching a destroyed
        // activity; on versions below Lollipop the registration is left in place.
        if (utils!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                utils.deleteDataObserver(this);
            }
        }

        super.onDestroy();
    }

    /**
     * Click the blank space to close the soft keyboard
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, and the event is always passed on to super, so
        // views still receive every touch after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Get the currently focused View control
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Determines if EditText is required to eliminate input
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Both the EditText's bounds and the event coordinates are measured in this window, so
        // they can be compared directly.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //Get the EditText location, then return the side of the leftTop coordinates
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons: with an EditText at left 100, top 200, size 300 by 50, a touch
            // at (150, 220) is inside and keeps the keyboard, while (50, 220) or exactly (100,
            // 220) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // Clicks on the area of the EditText current entry area, without hiding the soft keyboard
                return false;
            } else {
                return true;
            }
        }
        // Focus is not an EditText, keep the soft keyboard
        return false;
    }

    /**
     * Get InputMethodManager, hide soft keyboard
     */
    private void hideSoftInput(IBinder token) {
        // A null token means the view is not attached to a window, in which case there is nothing
        // to hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Check permissions
     * @param requestCode
     */

    public boolean checkPermission(int requestCode) {
        // Unknown request codes leave permission null, so the method returns false without asking
        // for anything.
        String[] permission = null;
        boolean isAllow = false;
        switch (requestCode) {
            case PER_LOCATION:
                permission = PER_LOCATION_STR;
                break;
            case PER_STORAGE:
                // From Tiramisu on, storage is treated as always granted and no request is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return true;
                }
                permission = PER_STORAGE_STR;
                break;
            case PER_CAMERA:
                permission = PER_CAMERA_STR;
                break;
            case PER_CALL_PHONE:
                permission = PER_CALL_PHONE_STR;
                break;
            case PER_READ_PHONE_STATE:
                permission = PER_READ_PHONE_STATE_STR;
                break;
            case PER_BLE_SCAN:
                // The BLUETOOTH_SCAN group is only asked for from Android S on; earlier versions
                // report it as granted here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permission = PER_BLE_SCAN_STR;
                } else {
                    return true;
                }
                break;
            default:
                break;
        }
        if (permission != null) {
            // The dialog appears asynchronously, so the check right after it returns the state
            // before the user answers; a grant arrives later through onPermissionsGranted.
            if (!EasyPermissions.hasPermissions(this, permission)) {
                requestPermission(this, getString(R.string.m_request_permission), requestCode, permission);
            }
            isAllow = EasyPermissions.hasPermissions(this, permission);
        }
        return isAllow;

    }

    /**
     * requestPermission
     * @param host Activity or Fragment
     * @param tip Prompt information
     * @param requestCode  example: {@link BaseActivity#PER_CAMERA}
     * @param permission
     */
    public void requestPermission(Activity host, String tip, int requestCode, String[] permission){
        EasyPermissions.requestPermissions(host,tip,requestCode,permission);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When any of the denied permissions was denied permanently, the system will no longer
        // show its own prompt, so the app settings screen is offered instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();

        }
    }

    /**
     * When permissions are requested, this is the callback
     *
     * @param requestCode Request code
     * @param permissions Permissions that have been requested
     * @param grantResults Grant results, corresponding to permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    public void showLoading(String title){
        utils.showLoading(this,title);
    }

    public void getServices(int time){
        utils.getServices(this,time);
    }

    public void showMessage(String msg){
        Utils.showDialog(this,msg);
    }

    public void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * StartscanOrstopscan
     * @param enable
     */
    public void scanLeDevice(final boolean enable) {
        // Scanning always uses Utils.MODE_DATA with 0 as the last argument; subclasses needing
        // other values must call utils directly.
        utils.scanLeDevice(enable, Utils.MODE_DATA,0);
    }

    /**
     * Stop discovering the Bluetooth
     */
    public void stopScan() {
        utils.stopScan();
    }

    public boolean isScanning(){
        return utils.isScanning();
    }

    /**
    * Monitor screen mode switching
    */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Activity loading complete
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // Window focus is gained once the screen has been laid out and shown, so Utils is told
            // loading has finished at that point; losing focus does not clear it.
            utils.setLoadFinished(true);
        }
    }

    @Override
    public void onUpdate(String data) {
        // Strings that match none of the four constants are ignored; an ON or OFF match also sets
        // isLedLamp.
        if (data.equals(RX_ALARM_CLOCK)){
            isAlarmClock = true;
        } else if (data.equals(RX_LED_LAMP_ON)){
            isLedLamp = true;
            isLedLampOn = true;
        } else if (data.equals(RX_LED_LAMP_OFF)){
            isLedLamp = true;
            isLedLampOff = true;
        } else if (data.equals(RX_AROMA)){
            isAroma = true;
        }
    }
}
