package com.lordetor.rmcontrol.fragment;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

/**
 * Base of the app's dialogs: the view it was opened for, the value it starts with and who hears
 * the result. The listener travels in the arguments, hence Serializable.
 */
public class BaseDialogFrag extends DialogFragment {
    protected int mViewId;
    protected String mDefValue;
    protected OnResultListner mOnResultListner;

    /** Puts the cursor after the last character. */
    protected void textInEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    public interface OnResultListner extends Serializable {
        void onResult(int viewId, String value);
    }
}
