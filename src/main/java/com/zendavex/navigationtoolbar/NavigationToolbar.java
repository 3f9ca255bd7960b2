/*
 * Fills a Toolbar with a horizontal row of text tabs, one for each entry of a string array. A tap
 * is forwarded as the tab's index to the registered Listener. The selected look comes from the
 * tab_text color state list reacting to setSelected, which only setSelectedState changes. So the
 * visible selection follows what the owner passes to setSelectedState, not the taps themselves.
 */
package com.zendavex.navigationtoolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrano.swipelock.free.R;

/**
 * App bar holding one tab per pager page, in the order of R.array.navigation_tabs. A tap reports
 * the tab's index to the listener; the selected look is set only through setSelectedState.
 */
public class NavigationToolbar extends Toolbar {

    public interface Listener {
        void onTabSelected(int index);
    }

    private final LinearLayout tabContainer;
    private Listener listener;

    public NavigationToolbar(Context context) {
        this(context, null);
    }

    public NavigationToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A title set here, even an empty one, keeps setSupportActionBar from putting the window
        // title in front of the tabs.
        setTitle("");

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final String[] titles = getResources().getStringArray(R.array.navigation_tabs);
        final ColorStateList textColor = ContextCompat.getColorStateList(context, R.color.tab_text);
        for (int i = 0; i < titles.length; i++) {
            // The lambda needs a final copy of the loop index. Each tab reports its own position,
            // so the second tab reports 1.
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setTextColor(textColor);
            tab.setGravity(Gravity.CENTER);
            // Every tab takes an equal share of the width.
            tabContainer.addView(tab, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            // listener is read when the tab is tapped, so setListener may come after construction
            // but must come before the first tap.
            tab.setOnClickListener(v -> listener.onTabSelected(index));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Marks the tab at index as selected and every other tab as not. An index without a tab
     * leaves all of them unselected.
     */
    public void setSelectedState(int index) {
        // Child positions match the title indices because only tabs are added to tabContainer.
        // Example: index 1 of three tabs selects the middle one.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == index);
        }
    }
}
