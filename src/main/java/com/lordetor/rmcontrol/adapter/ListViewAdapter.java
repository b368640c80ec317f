/*
 * Rows live in the inherited mBleDeviceList. This class supplies the row layout and the per-row
 * reads the base adapter asks for, and it can reset a row's icon or name to its defaults.
 * BleDevice holds one scan hit with its display state, and its compareTo defines how hits are
 * ordered.
 */
package com.lordetor.rmcontrol.adapter;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.base.BaseReclerViewAdapter;

import java.util.List;

/**
 * The launcher's device list: one row per controller found, in BleDevice's order.
 */
public class ListViewAdapter extends BaseReclerViewAdapter {

    public ListViewAdapter(List<BleDevice> bleDeviceList) {
        super(bleDeviceList);
    }

    @Override
    protected View getSubView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
    }

    @Override
    public void clear() {
        // Clears in place, so the list object given to the constructor is emptied too.
        mBleDeviceList.clear();
        notifyDataSetChanged();
    }

    @Override
    public String getDisplayName(int position) {
        return mBleDeviceList.get(position).device_name;
    }

    @Override
    public String getAdName(int position) {
        return mBleDeviceList.get(position).adName;
    }

    @Override
    public Bitmap getDeviceIcon(int position) {
        return mBleDeviceList.get(position).device_icon;
    }

    /** Puts the default icon back on the row and returns it. */
    @Override
    public Bitmap restoreIcon(int position) {
        BleDevice bleDevice = mBleDeviceList.get(position);
        // Decoded again from the drawable on each call; notifyItemChanged redraws only this row.
        bleDevice.device_icon = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.device_icon);
        notifyItemChanged(position);
        return bleDevice.device_icon;
    }

    /** Puts the advertised name back on the row and returns it. */
    @Override
    public String restoreDisplayName(int position) {
        BleDevice bleDevice = mBleDeviceList.get(position);
        // The alias is dropped by copying adName over device_name; a null adName leaves the row
        // with a null name.
        bleDevice.device_name = bleDevice.adName;
        notifyItemChanged(position);
        return bleDevice.device_name;
    }

    @Override
    public BleDevice getBleDevice(int position) {
        return mBleDeviceList.get(position);
    }

    @Override
    public BleDevice getBleDevice(BluetoothDevice device) {
        // Linear search by BluetoothDevice equality; it returns null when the device is not
        // listed, so callers must check.
        for (BleDevice bleDevice : mBleDeviceList) {
            if (bleDevice.device.equals(device)) {
                return bleDevice;
            }
        }
        return null;
    }

    /**
     * A controller in the list. Devices with a group come first, by group; then all by shown
     * name and address.
     */
    public static class BleDevice implements Comparable<BleDevice> {
        public BluetoothDevice device;
        public Bitmap device_icon;
        /**
         * Starts empty rather than null so compareTo can call isEmpty and compareTo on it
         * directly.
         */
        public String device_group = "";
        public String device_name;
        public String device_address;
        public int device_rssi;
        public boolean isChecked;
        public String adName;
        public byte[] scanRecord;

        @Override
        public int compareTo(@NonNull BleDevice other) {
            // Grouped devices come before ungrouped ones: against a device with group "" a device
            // in group "A" gets -1. Two grouped devices compare by group, then by name ignoring
            // case, then by address.
            if (device_group.isEmpty() != other.device_group.isEmpty()) {
                return device_group.isEmpty() ? 1 : -1;
            }
            int result = device_group.compareTo(other.device_group);
            if (result == 0) {
                // String.valueOf turns a null name into the text "null", which is compared like
                // any other name instead of throwing.
                result = String.valueOf(device_name).compareToIgnoreCase(String.valueOf(other.device_name));
            }
            // The address is the last tie-breaker, so only devices with the same address compare
            // as equal; device must be set for this.
            return result != 0 ? result : device.getAddress().compareTo(other.device.getAddress());
        }
    }
}
