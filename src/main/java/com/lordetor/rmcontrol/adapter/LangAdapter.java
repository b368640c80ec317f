/*
 * Backs a list view of LangBean rows: getView binds each row's name and radio state from its bean.
 * A tap rewrites every bean's checked flag so only the tapped one is set, then redraws.
 * getLangCode reads the choice back from the same list object the caller passed in.
 */
package com.lordetor.rmcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.bean.LangBean;

import java.util.List;

/**
 * The language rows; tapping one makes it the only chosen row.
 */
public class LangAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<LangBean> langList;
    private final int layout;

    public LangAdapter(Context context, List<LangBean> langList, int layout) {
        this.inflater = LayoutInflater.from(context);
        this.langList = langList;
        this.layout = layout;
    }

    /** The chosen row's language code, null when none is chosen. */
    public String getLangCode() {
        // The first checked row wins, so if the list arrives with several checked, the earliest
        // counts until a tap clears the others.
        for (LangBean bean : langList) {
            if (bean.getChecked()) {
                return bean.getCode();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return langList.size();
    }

    @Override
    public Object getItem(int position) {
        return langList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old views; the text, the radio state and the click listener are
        // all set again below, so nothing from the row's previous position stays.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        LangBean bean = langList.get(position);
        ((TextView) convertView.findViewById(R.id.tvLangName)).setText(bean.getName());
        ((RadioButton) convertView.findViewById(R.id.rbLang)).setChecked(bean.getChecked());
        convertView.setOnClickListener(v -> {
            // Compared by identity, not by the data class's equals, so two beans with the same
            // name and code are still told apart.
            for (LangBean item : langList) {
                item.setChecked(item == bean);
            }
            notifyDataSetChanged();
        });
        return convertView;
    }
}
