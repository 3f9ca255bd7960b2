/*
 * Forwards only ON_DESTROY to TouchAreaScene.destroy, after approval by a MethodCallsLogger when
 * one is given; other events and any-event passes are ignored.
 */
package com.dorrano.swipelock.free.ui;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class TouchAreaScene_LifecycleAdapter implements GeneratedAdapter {
  final TouchAreaScene scene;

  TouchAreaScene_LifecycleAdapter(TouchAreaScene scene) {
    this.scene = scene;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("destroy", 1)) {
        scene.destroy();
      }
      return;
    }
  }
}
