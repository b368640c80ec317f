/*
 * Callback that receives each String update pushed by a data source.
 */
package com.lordetor.rmcontrol.callback;

public interface DataObserver {
    void onUpdate(String data);
}
