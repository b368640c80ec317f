/*
 * A dialog fragment that reads its fan choice from the def_value argument set by show and titles
 * itself for the head or the foot fan. Either button sends the matching on or off command string,
 * converted from hex, through the shared Utils, then closes the dialog. Which fan it drives is
 * decided on each use by comparing mDefValue with the head_fan string.
 */
package com.lordetor.rmcontrol.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.fragment.BaseDialogFrag;
import com.lordetor.rmcontrol.tools.Utils;

/**
 * Switches the head fan or the foot fan (mDefValue holds head_fan or foot_fan) on or off.
 */
public class FanDialog extends BaseDialogFrag implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws when the dialog was made without arguments, so it should be
        // opened through show.
        mDefValue = requireArguments().getString("def_value");
        View view = inflater.inflate(R.layout.dialog_fan, container, false);
        ((TextView) view.findViewById(R.id.tvFanTitle)).setText(isHead() ? R.string.f_head_fan : R.string.f_foot_fan);
        view.findViewById(R.id.btnFanOn).setOnClickListener(this);
        view.findViewById(R.id.btnFanOff).setOnClickListener(this);
        return view;
    }

    private boolean isHead() {
        // Any other value, including null, is treated as the foot fan.
        return getString(R.string.head_fan).equals(mDefValue);
    }

    @Override
    public void onClick(View v) {
        int code;
        if (v.getId() == R.id.btnFanOn) {
            code = isHead() ? R.string.com_head_fan_on : R.string.com_foot_fan_on;
        } else {
            code = isHead() ? R.string.com_head_fan_off : R.string.com_foot_fan_off;
        }
        Utils.getInstance().sendData(Integer.parseInt(getString(R.string.press_once)),
                Utils.hexStringToBytes(getString(code)));
        // Closes after a single send.
        dismiss();
    }

    public static void show(FragmentActivity activity, String fan) {
        Bundle args = new Bundle();
        // Kept in the arguments so onCreateView can read it back, also after the fragment is
        // recreated.
        args.putString("def_value", fan);
        FanDialog dlg = new FanDialog();
        dlg.setArguments(args);
        dlg.show(activity.getSupportFragmentManager(), "FanDialog");
    }
}
