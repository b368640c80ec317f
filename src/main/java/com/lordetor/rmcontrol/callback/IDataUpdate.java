/*
 * Single-method callback through which a String of updated data is delivered.
 */
package com.lordetor.rmcontrol.callback;

public interface IDataUpdate {
    void dataUpdate(String data);
}
