/*
 * Holds the latest activity result in LiveData inside a ViewModel, so it survives the activity
 * being recreated on configuration changes.
 */
package com.dorrano.swipelock.free.util;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;

public class ActivityResultViewModel extends ViewModel {

    public static class ActivityResult {
        public int requestCode;
        public int resultCode;
        public Intent data;

        ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * LiveData keeps only the newest value: two results posted before an observer becomes active
     * leave only the second.
     */
    private MutableLiveData<ActivityResult> results = new MutableLiveData<>();

    public MutableLiveData<ActivityResult> getResults() {
        return results;
    }

    public void postResult(int requestCode, int resultCode, Intent data) {
        // setValue must run on the main thread and notifies active observers before it returns.
        results.setValue(new ActivityResult(requestCode, resultCode, data));
    }
}
