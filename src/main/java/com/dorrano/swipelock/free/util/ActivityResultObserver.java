/*
 * Routes activity results through one ActivityResultViewModel shared by everything built from the
 * same FragmentActivity. Any instance can call forwardResult; instances built with a callback
 * observe the shared LiveData and get each posted result while the activity is started or resumed.
 * They also get the last posted result at once when they first observe it.
 */
package com.dorrano.swipelock.free.util;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public class ActivityResultObserver {

    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    private ActivityResultViewModel viewModel;

    public ActivityResultObserver(FragmentActivity activity, ActivityResultCallback callback) {
        this(activity);
        // Observing with the activity as LifecycleOwner makes LiveData drop this observer on its
        // own when the activity is destroyed.
        viewModel.getResults().observe(activity, result ->
                callback.onResult(result.requestCode, result.resultCode, result.data)
        );
    }

    public ActivityResultObserver(FragmentActivity activity) {
        viewModel = ViewModelProviders.of(activity).get(ActivityResultViewModel.class);
    }

    public void forwardResult(int requestCode, int resultCode, Intent data) {
        viewModel.postResult(requestCode, resultCode, data);
    }
}
