/*
 * Implemented by widget views so that BaseWidget.release can call dispose on them.
 */
package com.dorrano.swipelock.free.widget;

public interface Action {

    void dispose();

}
