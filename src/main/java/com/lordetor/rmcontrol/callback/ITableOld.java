/*
 * Callback through which a caller asks for a button to be shown or hidden.
 */
package com.lordetor.rmcontrol.callback;

public interface ITableOld {
    void setBtnVisible(boolean visible);
}
