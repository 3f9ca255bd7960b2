/*
 * Shows a preview of an edge touch zone: a view inflated from scene_touch_area is added to the
 * container, and its touch_area child is sized and placed from a TouchSettings. updateSettings
 * lays the zone out again and runs a 300 ms linear ChangeBounds transition. The transition's start
 * makes the zone opaque, and its end plays hide_place, whose end sets alpha back to 0. On the
 * activity's ON_DESTROY every view and animation field is nulled, so no method may be called
 * afterwards.
 */
package com.dorrano.swipelock.free.ui;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.transition.ChangeBounds;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.touch.TouchSettings;
import com.zendavex.util.DisplayUtils;

public class TouchAreaScene implements LifecycleObserver {
  private ViewGroup container;
  private View sceneView;
  private View touchArea;
  /**
   * Read once from system display metrics in the constructor; later size changes are not picked
   * up.
   */
  private int screenHeight;
  private int screenWidth;
  private BoundsTransition boundsTransition;
  private TransitionSet transitionSet;
  private Animation hideAnimation;
  private TouchSettings settings;

  public TouchAreaScene(final AppCompatActivity activity, ViewGroup container, int edge,
                        int position, int length, int thickness) {
    this.container = container;
    activity.getLifecycle().addObserver(this);
    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
    screenHeight = dm.heightPixels;
    screenWidth = dm.widthPixels;
    settings = new TouchSettings(edge, position, length, thickness);
    // Inflated with a null parent, so the layout's root layout_ attributes are dropped and addView
    // supplies the container's default params.
    sceneView = activity.getLayoutInflater().inflate(R.layout.scene_touch_area, null);
    touchArea = sceneView.findViewById(R.id.touch_area);

    container.addView(sceneView);
    // Must follow addView and the touchArea lookup, because applyLayout sets params on touchArea.
    applyLayout(activity);

    hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.hide_place);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        touchArea.setAlpha(0f);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    // Together with the end listener, this keeps the zone invisible after the fade instead of
    // snapping back.
    hideAnimation.setFillAfter(true);
    boundsTransition = new BoundsTransition();
    transitionSet = new TransitionSet();
    transitionSet.addTransition(boundsTransition);
    transitionSet.setDuration(300);
    transitionSet.setInterpolator(new LinearInterpolator());
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void destroy() {
    // reset runs first because it still reads boundsTransition, container and touchArea.
    reset();
    // The listener is detached so a later animation end no longer runs the callback that reads
    // touchArea.
    hideAnimation.setAnimationListener(null);
    hideAnimation = null;
    settings = null;
    touchArea = null;
    sceneView = null;
    container = null;
    transitionSet = null;
    boundsTransition = null;
  }

  /**
   * reset stops the previous run, the shared TouchSettings is updated in place, applyLayout sets
   * the new params, and then beginTransition animates the bounds change.
   */
  public void updateSettings(Context context, int edge, int position, int length, int thickness) {
    reset();
    settings.edge = edge;
    settings.position = position;
    settings.length = length;
    settings.thickness = thickness;
    applyLayout(context);
    beginTransition();
  }

  /**
   * The started flag is cleared before ending transitions, so an end callback arriving after this
   * point does not start the hide animation.
   */
  public void reset() {
    boundsTransition.resetStarted();
    // endTransitions exists only from API 23; older releases leave a running transition alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      TransitionManager.endTransitions(container);
    touchArea.clearAnimation();
    touchArea.setAlpha(0f);
  }

  @SuppressLint("RtlHardcoded")
  private void applyLayout(Context context) {
    // Thickness is in dp; length is a percentage of the screen side along the edge.
    int heightPx = (int) DisplayUtils.dpToPx(settings.thickness, context);
    FrameLayout.LayoutParams touchAreaParams;
    // Edges 0 and 3 run along the screen width, e.g. length 50 on 1080 px gives 540 px; 33
    // gives 356 px, as integer division truncates.
    if (settings.edge == 3 || settings.edge == 0)
      touchAreaParams = new FrameLayout.LayoutParams(settings.length * screenWidth / 100, heightPx);
    else
      touchAreaParams = new FrameLayout.LayoutParams(heightPx, settings.length * screenHeight / 100);
    // Any edge outside 0 to 3 takes the height-based size above and keeps the default gravity,
    // because no branch below applies.
    switch (settings.edge) {
      case 0: //BOTTOM
        touchAreaParams.gravity = Gravity.BOTTOM;
        break;
      case 1: //RIGHT
        touchAreaParams.gravity = Gravity.RIGHT;
        break;
      case 2: //LEFT
        touchAreaParams.gravity = Gravity.LEFT;
        break;
      case 3: //TOP
        touchAreaParams.gravity = Gravity.TOP;
        break;
    }
    // On side edges position 0, 1 and 2 mean bottom, center and top.
    if (settings.edge == 2 || settings.edge == 1) {
      switch (settings.position) {
        case 0:
          // For example, edge 1 with position 0 gives RIGHT | BOTTOM, the lower right corner.
          touchAreaParams.gravity |= Gravity.BOTTOM;
          break;
        case 1:
          // CENTER sets both axes, but OR keeps the edge's axis: RIGHT (0x05) | CENTER (0x11)
          // gives 0x15, which stays right and centers vertically.
          touchAreaParams.gravity |= Gravity.CENTER;
          break;
        case 2:
          touchAreaParams.gravity |= Gravity.TOP;
          break;
      }
    }
    // On top and bottom edges position 0, 1 and 2 mean right, center and left; other values add
    // nothing.
    if (settings.edge == 3 || settings.edge == 0) {
      switch (settings.position) {
        case 0:
          //noinspection RtlHardcoded
          touchAreaParams.gravity |= Gravity.RIGHT;
          break;
        case 1:
          touchAreaParams.gravity |= Gravity.CENTER;
          break;
        case 2:
          //noinspection RtlHardcoded
          touchAreaParams.gravity |= Gravity.LEFT;
          break;
      }
    }
    touchArea.setLayoutParams(touchAreaParams);
  }

  private void beginTransition() {
    // Scene.enter clears the container and adds sceneView again, and go animates the resulting
    // bounds change with transitionSet.
    TransitionManager.go(new Scene(container, sceneView), transitionSet);
  }

  private void startHideAnimation() {
    // Clearing first makes the hide animation restart from the beginning if it is already running.
    touchArea.clearAnimation();
    touchArea.startAnimation(hideAnimation);
  }

  /**
   * A ChangeBounds whose listener shows the zone at full opacity on start and starts the hide
   * animation on end, unless resetStarted ran after the start.
   */
  private class BoundsTransition extends ChangeBounds {
    private boolean transitionStarted;

    BoundsTransition() {
      addListener(new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {
          transitionStarted = true;
          touchArea.setAlpha(1f);
        }

        @Override
        public void onTransitionEnd(Transition transition) {
          // The hide starts only for a transition whose start was seen since the last reset.
          if (transitionStarted)
            startHideAnimation();
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
      });
    }

    void resetStarted() {
      transitionStarted = false;
    }
  }
}
