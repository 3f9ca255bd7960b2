/*
 * A pager adapter that takes page fragments and the page count from a PageSource. It records which
 * fragment is live at each position: instantiateItem fills the record, destroyItem clears it, and
 * getCachedFragment reads it.
 */
package com.dorrano.swipelock.free.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class SwipePagerAdapter extends FragmentPagerAdapter {
  private PageSource pageSource;
  private SparseArray<Fragment> fragments = new SparseArray<>();

  public SwipePagerAdapter(FragmentManager fm, PageSource pageSource) {
    super(fm);
    this.pageSource = pageSource;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // super.instantiateItem can reuse a fragment the FragmentManager already holds without calling
    // getItem, so caching its result captures the instance actually shown.
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    fragments.put(position, fragment);
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    fragments.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public Fragment getItem(int position) {
    return pageSource.getItem(position);
  }

  @Override
  public int getCount() {
    return pageSource.getCount();
  }

  public Fragment getCachedFragment(int position) {
    // Returns null for a position not currently instantiated.
    return fragments.get(position);
  }

  public interface PageSource {
    Fragment getItem(int pos);

    int getCount();
  }

}
