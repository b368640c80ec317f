/*
 * Dialog that lists the app's languages and switches to the one the user confirms. It builds one
 * LangBean per entry of LangUtils.getLangMap, marks the entry whose value equals the saved
 * language as checked, and hands the list to LangAdapter. Confirm reads the chosen code back from
 * the adapter, applies it through LangUtils, closes the dialog and recreates the host activity so
 * its views are rebuilt; cancel only closes.
 */
package com.lordetor.rmcontrol.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmcontrol.AppJava;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.adapter.LangAdapter;
import com.lordetor.rmcontrol.bean.LangBean;
import com.lordetor.rmcontrol.tools.LangUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LangDialog extends BaseDialogFrag implements View.OnClickListener {
   

    private static final String TAG = "colin";
    private ListView mListView;
    private LangAdapter mLangAdapter;
    private List<LangBean> mLangList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Asked for before the view exists: the dialog takes the view as content right after this.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with the container but not attached, since the dialog adds the view itself.
        View view = inflater.inflate(R.layout.dialog_lang, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        mListView = view.findViewById(R.id.listView);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        
        // The saved language is compared with each map value, so the values act as codes while the
        // keys are passed to LangBean first.
        String curLang = LangUtils.getLang(getContext());
        Map<String, String> langMap = LangUtils.getLangMap();
        // Rows appear in the map's iteration order; a row is checked only when its value equals
        // the saved code, so with no match no row starts checked.
        for (Map.Entry<String, String> entry : langMap.entrySet()) {
            boolean isChecked = entry.getValue().equals(curLang);
            mLangList.add(new LangBean(entry.getKey(), entry.getValue(), isChecked));
        }
        // The adapter is given the application context rather than the dialog's own context.
        mLangAdapter = new LangAdapter(AppJava.getContext(), mLangList, R.layout.item_lang);
        mListView.setAdapter(mLangAdapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background is made transparent so only the layout shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The adapter tracks which row is chosen, so the code is read from it rather than
                // from mLangList.
                String code = mLangAdapter.getLangCode();
                LangUtils.onChangeLanguage(getActivity(), code);
                dismiss();
                // Recreating the activity rebuilds its views after the new language has been
                // applied and the dialog closed.
                getActivity().recreate();
                break;
            case R.id.btn_cancel:
                dismiss();
                
        }
    }

    /**
     * 切换语言
     *
     * @param context 上下context
     * @param code    国家语言码
     */
    private void onChangeAppLanguage(Context context, String code) {
        // Stores the code first, then calls changeLanguage on both the given context and the
        // application context.
        LangUtils.setLang(context, code);
        LangUtils.changeLanguage(context, code);
        LangUtils.changeLanguage(AppJava.getContext(), code);
    }


    public static void show(FragmentActivity activity) {
        // An empty Bundle is set, so getArguments is non-null here but holds nothing; onCreate
        // reads no arguments anyway.
        Bundle args = new Bundle();

        LangDialog dlg = new LangDialog();
        dlg.setArguments(args);
        // Shown under the fragment tag "LangDialog".
        dlg.show(activity.getSupportFragmentManager(), "LangDialog");
    }
}
