/*
 * Base RecyclerView adapter listing scanned Bluetooth devices, with subclasses supplying the row
 * view and the lookup methods. addDevice turns a scan result into a BleDevice with an icon, a
 * group code read from the scan record and a stored or advertised name, skips devices already
 * listed and keeps the list sorted. Each row shows an arrow or a checkbox depending on
 * mTypeSelect, which refreshList switches before rebinding every row. Checking a box is refused
 * when another checked device's name starts with four different characters, so all checked devices
 * share one name prefix. Row clicks go to the registered OnItemClickListener with the position
 * bound at that time.
 */
package com.lordetor.rmcontrol.base;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordetor.rmcontrol.AppJava;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.adapter.ListViewAdapter;
import com.lordetor.rmcontrol.tools.Utils;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseReclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "colin";

    /**
     * Held by reference rather than copied, so the caller and this adapter see the same list;
     * addDevice appends and sorts it in place.
     */
    public List<ListViewAdapter.BleDevice> mBleDeviceList;

    /**
     * TYPE_ARROW or TYPE_CHECK; read in setData each time a row is bound.
     */
    protected int mTypeSelect = TYPE_ARROW;

    private OnItemClickListener mOnItemClickListener;

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    protected Context mAppContext = AppJava.getApp().getApplicationContext();

    // Default display mode
    public static final int TYPE_ARROW = 0;
    // Select the mode
    public static final int TYPE_CHECK = 1;

    private View mView;

    public BaseReclerViewAdapter(List<ListViewAdapter.BleDevice> mBleDeviceList) {
        this.mBleDeviceList = mBleDeviceList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout comes from the subclass, but InnerHolder expects it to contain every view
        // id it looks up, including cb_select.
        mView = getSubView(parent, viewType);
        return new InnerHolder(mView);
    }

    protected abstract View getSubView(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is captured at bind time; if the list changes without a rebind, the click
        // reports the old index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

        ((InnerHolder) holder).setData(mBleDeviceList.get(position), position);

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        if (mBleDeviceList != null) {
            return mBleDeviceList.size();
        }
        return 0;
    }

    public class InnerHolder extends RecyclerView.ViewHolder {
        private ImageView iv_device_icon;
        private TextView tv_device_group;
        private TextView tv_device_name;
        private TextView tv_device_address;
        private TextView tv_device_rssi;
        private CheckBox cb_select;
        private ImageView iv_arrow;

        private RelativeLayout mRelativeLayout;

        /**
         * Set by setData before the checkbox is changed there, so the listener always acts on the
         * row currently bound.
         */
        private int mPosition;


        public InnerHolder(View itemView) {
            super(itemView);
            iv_device_icon = itemView.findViewById(R.id.iv_device_icon);
            tv_device_group = itemView.findViewById(R.id.tv_device_group);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_device_address = itemView.findViewById(R.id.tv_device_address);
            tv_device_rssi = itemView.findViewById(R.id.tv_device_rssi);
            mRelativeLayout = itemView.findViewById(R.id.rl_container);
            cb_select = itemView.findViewById(R.id.cb_select);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
            cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // If another checked device has a different 4-character name prefix,
                        // the new selection is canceled
                        String groupStartsWith = "";
                        // After the loop the prefix comes from the last checked device other than
                        // this row; device names need at least four characters or substring
                        // throws.
                        for(int i = 0; i<mBleDeviceList.size(); i++){
                            if (i != mPosition){
                                if(mPosition < mBleDeviceList.size()){
                                    if (mBleDeviceList.get(i).isChecked){
                                        groupStartsWith = mBleDeviceList.get(i).device.getName().substring(0,4);
                                    }
                                }
                            }
                        }

                        // Example: with a checked device named "ABCD-1", checking "ABCE-2" fails
                        // since "ABCE" differs from "ABCD", while "ABCD-7" passes; with nothing
                        // else checked the prefix stays empty and any row can be checked.
                        if(!groupStartsWith.equals("") && !groupStartsWith.equals(mBleDeviceList.get(mPosition).device.getName().substring(0,4))){
                            // Unchecking calls this listener again with isChecked false, which
                            // stores false for this row before the return below is reached.
                            buttonView.setChecked(false);
                            return;
                        }
                        
                        if (mBleDeviceList.get(mPosition) != null) {
                            mBleDeviceList.get(mPosition).isChecked = isChecked;
                        }
                    } else {
                        // Guards against a position beyond a list that shrank since the row was
                        // bound.
                        if(mPosition >= mBleDeviceList.size()){
                            return;
                        }
                        if (mBleDeviceList.get(mPosition) != null) {
                            mBleDeviceList.get(mPosition).isChecked = isChecked;
                        }
                    }

                }
            });
        }

        public void setData(@NonNull ListViewAdapter.BleDevice bleDevice, int position) {
            mPosition = position;
            iv_device_icon.setImageBitmap(bleDevice.device_icon);
            tv_device_group.setText(bleDevice.device_group);
            tv_device_name.setText(bleDevice.device_name);
            tv_device_address.setText(bleDevice.device_address);
            tv_device_rssi.setText(String.valueOf(bleDevice.device_rssi));
            itemView.setVisibility(View.VISIBLE);

            // Rows without a group hide the group label; in check mode they become invisible but
            // keep their space, so they cannot be selected.
            if (bleDevice.device_group.equals("")){
                tv_device_group.setVisibility(View.GONE);
            } else {
                tv_device_group.setText(bleDevice.device_group);
                tv_device_group.setVisibility(View.VISIBLE);
            }

            tv_device_group.setText(bleDevice.device_group);
            // Address and signal strength are filled in above but always hidden in this layout.
            tv_device_address.setVisibility(View.GONE);
            tv_device_rssi.setVisibility(View.GONE);

            if (mTypeSelect == TYPE_ARROW) {
                iv_arrow.setVisibility(View.VISIBLE);
                cb_select.setVisibility(View.GONE);
                // mPosition already holds this row, so the listener clears this device's mark.
                cb_select.setChecked(false);
            } else if (mTypeSelect == TYPE_CHECK) {
                iv_arrow.setVisibility(View.GONE);
                cb_select.setVisibility(View.VISIBLE);
                // Setting the box from the model runs the listener, which applies the prefix rule
                // again and may uncheck it.
                cb_select.setChecked(bleDevice.isChecked);
                if (bleDevice.device_group.equals("")){
                    itemView.setVisibility(View.INVISIBLE);
                }

            }

        }

    }

    public void addDevice(BluetoothDevice device, int device_rssi, byte[] scanRecord) {
        // Duplicates are found with BluetoothDevice.equals, so a device seen again keeps its first
        // RSSI and scan record.
        if (mBleDeviceList.size() != 0) {
            for (int i = 0; i < mBleDeviceList.size(); i++) {
                if (mBleDeviceList.get(i).device.equals(device)) {
                    return;
                }
            }
        }

        ListViewAdapter.BleDevice bleDevice = new ListViewAdapter.BleDevice();
        bleDevice.device = device;

        // A saved icon for this address wins; otherwise one of two bundled drawables is chosen by
        // the app's package name.
        Bitmap icon = Utils.readIcon(device.getAddress());
        if (icon == null) {
            int iconRes;
            if (Utils.getPackageName()!= null && Utils.getPackageName().equalsIgnoreCase("com.lordetor.rmoffice")){
                iconRes = R.drawable.rmoffice;
            } else {
                iconRes = R.drawable.device_icon;
            }
            icon = BitmapFactory.decodeResource(mAppContext.getResources(), iconRes);
            bleDevice.device_icon = icon;
        } else{
            bleDevice.device_icon = icon;
        }

        // Group is advertised as "HJ" followed by four digits in the scan record
        String dataStr = Utils.bytesToHexString(scanRecord);
        // Reads a 12-character slice of the hex form of the scan record; a record whose hex form
        // is shorter than 58 characters makes substring throw.
        String groupHex = dataStr.substring(46, 58);
        String groupAsc = Utils.hexToStrAscii(groupHex);
        String group = "";

        // Example: "HJ0123" gives group "0123"; "HJ01A3" fails isNumeric and "XY0123" fails the
        // prefix, both leaving the group empty.
        if (groupAsc.length() == 6){
            if(groupAsc.substring(0,2).equals("HJ")){
                group = groupAsc.substring(2,6);
                if (!isNumeric(group)){
                    group = "";
                }
            }
        }

        bleDevice.device_group = group;

        // A name saved for this address overrides the advertised one; adName keeps the advertised
        // name either way.
        String localName = Utils.readStringFromLocate("DEVICE", device.getAddress(), "NAME");

        if(localName.equals("")){
            bleDevice.device_name = device.getName();

        } else {
            bleDevice.device_name = localName;
        }

        bleDevice.adName = device.getName();
        bleDevice.device_rssi = device_rssi;
        bleDevice.scanRecord = scanRecord;
        mBleDeviceList.add(bleDevice);

        // Sorted by BleDevice's own ordering after each new device, so positions of earlier rows
        // can shift.
        Collections.sort(mBleDeviceList);
    }

    public boolean isNumeric(String str){
        // The star lets the empty string match, so "" counts as numeric; "12a4" does not.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if( !matcher.matches() ){
            return false;
        }
        return true;
    }

    /**
     * Clearing lists
     *
     */
    public abstract void clear();
    /**
     * Refresh the list
     *
     * @param type 0 default display mode, 1 select mode
     */
    public void refreshList(int type) {
        // Every row is rebound so that the arrow or checkbox mode takes effect; arrow mode clears
        // the checks of the rows it rebinds.
        mTypeSelect = type;
        // Each row is notified separately; an empty or null list does nothing.
        if (mBleDeviceList != null) {
            if (mBleDeviceList.size() > 0) {
                for (int i = 0; i < mBleDeviceList.size(); i++) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    public List<ListViewAdapter.BleDevice> getList() {
        return mBleDeviceList;
    }

    public abstract String getDisplayName(int position);

    public abstract String getAdName(int position);

    public abstract Bitmap getDeviceIcon(int position);

    public abstract Bitmap restoreIcon(int position);

    public abstract String restoreDisplayName(int position);

    public abstract ListViewAdapter.BleDevice getBleDevice(int position);

    public abstract ListViewAdapter.BleDevice getBleDevice(BluetoothDevice device);
    /**
    * Toggle the selected state
    */
    public void setCheckStatus(View view, int position) {
        Log.e(TAG, "setCheckStatus: "+view.getClass().getName() );
        // Toggling the box runs InnerHolder's listener, so the group prefix rule and the model
        // update apply as for a direct tap; a view without cb_select is ignored.
        CheckBox cb_select = view.findViewById(R.id.cb_select);
        if (cb_select != null) {
            cb_select.setChecked(!cb_select.isChecked());
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
