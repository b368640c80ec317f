/*
 * Transparent full-screen dialog that shows a ScanView while WifiDialog's timer counts. show()
 * returns the fragment so the caller can dismiss it later. The ScanView is started once the
 * activity is created and stopped when the view is torn down, so it runs only while the view
 * exists.
 */
package com.lordetor.rmcontrol.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.fragment.BaseDialogFrag;
import com.lordetor.rmcontrol.view.ScanView;

public class WifiScanDialog extends BaseDialogFrag {
    private ScanView scanView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);

        // show() sets no arguments, so for dialogs opened through it this block is skipped and the
        // inherited fields stay unset.
        Bundle args = getArguments();
        if (args != null){
            mViewId = args.getInt("view_id");
            mDefValue = args.getString("def_value");
            mOnResultListner = (OnResultListner) args.getSerializable("result");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wifi_scan, container, false);
        bindEvents(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window background leaves only the layout's own content visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back button closes it, while taps outside it do not.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void bindEvents(View view) {
        scanView = view.findViewById(R.id.scanView);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here because onCreateView has already bound scanView by this point.
        scanView.start();
    }

    @Override
    public void onDestroyView() {
        // Stopped before the superclass tears the view down, pairing with the start in
        // onActivityCreated.
        scanView.stop();
        super.onDestroyView();
    }

    public static DialogFragment show(FragmentActivity activity) {
        WifiScanDialog scanDialog = new WifiScanDialog();
        scanDialog.show(activity.getSupportFragmentManager(), "WifiScanDialog");
        // Returned as a DialogFragment so the caller can dismiss it; WifiDialog keeps it for its
        // timer thread.
        return scanDialog;
    }
}
