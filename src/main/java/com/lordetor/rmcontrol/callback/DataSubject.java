/*
 * Contract for a source that registers, notifies and removes DataObserver callbacks.
 */
package com.lordetor.rmcontrol.callback;

public interface DataSubject {
    void addDataObserver(DataObserver observer);
    void notifyDataObserver();
    void deleteDataObserver(DataObserver observer);
}
