/*
 * A single-method callback for objects that can be told to refresh.
 */
package com.dorrano.swipelock.free.ui;

public interface Refreshable {
  void refresh();
}
