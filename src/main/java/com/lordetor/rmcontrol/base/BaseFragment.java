package com.lordetor.rmcontrol.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordetor.rmcontrol.tools.Utils;

/**
 * A panel built from one layout: initView inflates it, initData wires it once it stands.
 * Touches of its views come to onTouch.
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {
    protected Context context;
    protected Activity activity;
    protected Utils utils;
    /** The button whose press is in progress; null when none is held. */
    protected View btnView;
    private final int layoutRes;
    private View rootView;

    public BaseFragment(Context context, int layoutRes) {
        this.context = context;
        this.activity = (Activity) context;
        this.layoutRes = layoutRes;
        this.utils = Utils.getInstance();
    }

    public abstract View initView(int resource);

    /** Binds the panel to the shared Utils with its screen as the current one. */
    public void initData() {
        utils = Utils.getUtils(activity);
    }

    public View getRootView() {
        return rootView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = initView(layoutRes);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }
}
