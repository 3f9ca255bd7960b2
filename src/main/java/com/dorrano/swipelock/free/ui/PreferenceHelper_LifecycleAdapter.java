/*
 * Forwards only ON_DESTROY to PreferenceHelper.destroy, after approval by a MethodCallsLogger when
 * one is given; any-event passes and other events do nothing.
 */
package com.dorrano.swipelock.free.ui;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class PreferenceHelper_LifecycleAdapter implements GeneratedAdapter {
  final PreferenceHelper helper;

  PreferenceHelper_LifecycleAdapter(PreferenceHelper helper) {
    this.helper = helper;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("destroy", 1)) {
        helper.destroy();
      }
      return;
    }
  }
}
