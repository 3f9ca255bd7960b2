/*
 * Runs replace, add and full back-stack pops on an activity's support fragment manager, but only
 * while the started flag is true. The helper observes the activity's lifecycle: ON_START sets the
 * flag, ON_STOP clears it and ON_DESTROY drops the activity reference. Requests made while the
 * flag is false are dropped, not queued.
 */
package com.dorrano.swipelock.free.ui;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class FragmentTransactionHelper implements LifecycleObserver {
  private AppCompatActivity activity;
  private int containerId;
  /**
   * Starts true so transactions work before the first ON_START arrives.
   */
  private boolean started = true;

  public FragmentTransactionHelper(AppCompatActivity activity, int containerId) {
    activity.getLifecycle().addObserver(this);
    this.activity = activity;
    this.containerId = containerId;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  void start() {
    started = true;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  void stop() {
    started = false;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void destroy() {
    // ON_STOP is dispatched before ON_DESTROY, so started is already false and the guarded methods
    // no longer read the cleared reference.
    activity = null;
  }

  /**
   * With addToBackStack the transaction gets an unnamed back-stack entry, so popping reverses it.
   */
  public void replace(Fragment fragment, boolean addToBackStack) {
    if (started) {
      FragmentManager fm = activity.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(containerId, fragment);
      if (addToBackStack)
        ft.addToBackStack(null);
      ft.commit();
    }
  }

  /**
   * Like replace, but stacks the fragment on top of whatever the container already holds.
   */
  public void add(Fragment fragment, boolean addToBackStack) {
    if (started) {
      FragmentManager fm = activity.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(containerId, fragment);
      if (addToBackStack)
        ft.addToBackStack(null);
      ft.commit();
    }
  }

  public void popBackStack() {
    // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not only the top one.
    if (started) {
      activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }
}
