/*
 * Routes lifecycle events to FragmentTransactionHelper: ON_START, ON_STOP and ON_DESTROY call
 * start, stop and destroy. When a MethodCallsLogger is given, it must approve each call first.
 */
package com.dorrano.swipelock.free.ui;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class FragmentTransactionHelper_LifecycleAdapter implements GeneratedAdapter {
  final FragmentTransactionHelper helper;

  FragmentTransactionHelper_LifecycleAdapter(FragmentTransactionHelper helper) {
    this.helper = helper;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The helper has no ON_ANY handlers, so the any-event pass does nothing.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // approveCall with call type 1 lets the logger refuse a repeated call; without a logger the
      // method runs directly.
      if (!hasLogger || logger.approveCall("start", 1)) {
        helper.start();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("stop", 1)) {
        helper.stop();
      }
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
