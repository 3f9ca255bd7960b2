/*
 * A preference whose summary text is drawn in a color from the CustomPreferenceTheme styleable.
 * The color is resolved once in the constructor and applied on every bind.
 */
package com.dorrano.swipelock.free.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrano.swipelock.free.R;

/**
 * Preference with colored summary
 */
public class PermissionsPreference extends Preference {
  /**
   * Stays 0, a fully transparent color, when the attribute is not set.
   */
  private int textColor;

  public PermissionsPreference(Context context) {
    this(context, null);
  }

  public PermissionsPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PermissionsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    // defStyleAttr is also passed as defStyleRes.
    this(context, attrs, defStyleAttr, defStyleAttr);
  }

  public PermissionsPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomPreferenceTheme);
    // Index 0 is the styleable's first attribute; a default of 0 marks it as absent, which skips
    // the color lookup.
    int colorId = typedArray.getResourceId(0, 0);
    Resources res = context.getResources();
    if (colorId != 0) {
      // From API 23 the theme-aware getColor overload is used; earlier releases fall back to the
      // deprecated one.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.textColor = res.getColor(colorId, context.getTheme());
      } else {
        //noinspection deprecation
        this.textColor = res.getColor(colorId);
      }
    }
    // The TypedArray must be recycled once its values are read.
    typedArray.recycle();
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);

    // Every bind recolors the summary TextView, so recycled views also get the color.
    TextView summary = (TextView) holder.findViewById(android.R.id.summary);
    summary.setTextColor(this.textColor);
  }
}
