/*
 * Receives onTriggered when a BaseWidget's drawer reports it has finished.
 */
package com.dorrano.swipelock.free.widget;

public interface Trigger {
    void onTriggered();
}
