// Stand-in for preference-v14's SwitchPreference (com.android.support:preference-v14 is not served
// here): preference-v7's SwitchPreferenceCompat under that name.
package android.support.v14.preference;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

/**
 * This extends SwitchPreferenceCompat, while the library's SwitchPreference extends
 * TwoStatePreference.
 */
public class SwitchPreference extends SwitchPreferenceCompat {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
