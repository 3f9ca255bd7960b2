/*
 * Holds a Boolean LiveData scoped to an activity. Callers passing the same activity get the same
 * instance, and MainActivity sets the value to true once checkout is ready.
 */
package com.dorrano.swipelock.free.activity;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

public class CallbackViewModel extends ViewModel {

    public MutableLiveData<Boolean> result = new MutableLiveData<>();

    public static CallbackViewModel getInstance(FragmentActivity activity) {

        return ViewModelProviders.of(activity).get(CallbackViewModel.class);
    }
}
