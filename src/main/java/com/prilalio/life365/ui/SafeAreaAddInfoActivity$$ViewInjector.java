/*
 * Binds the four text views of the safe-area info screen. inject looks up each required view by
 * resource id in the source and casts it into the matching field of the target. reset sets those
 * same fields back to null. The quoted field names are only the labels ButterKnife uses in its
 * error messages.
 */
package com.prilalio.life365.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prilalio.life365.R;

public class SafeAreaAddInfoActivity$$ViewInjector<T extends com.prilalio.life365.ui.SafeAreaAddInfoActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails when an id is absent, so the inflated layout must contain all four ids
   * before injection runs.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_safe_area_name, "field 'tvSafeAreaName'");
    target.tvSafeAreaName = (TextView) finder.castView(view, R.id.tv_safe_area_name, "field 'tvSafeAreaName'");
    view = (View) finder.findRequiredView(source, R.id.tv_safe_area_stime, "field 'tvSafeAreaStime'");
    target.tvSafeAreaStime = (TextView) finder.castView(view, R.id.tv_safe_area_stime, "field 'tvSafeAreaStime'");
    view = (View) finder.findRequiredView(source, R.id.tv_safe_area_etime, "field 'tvSafeAreaEtime'");
    target.tvSafeAreaEtime = (TextView) finder.castView(view, R.id.tv_safe_area_etime, "field 'tvSafeAreaEtime'");
    view = (View) finder.findRequiredView(source, R.id.tv_safe_area_period, "field 'tvSafeAreaPeriod'");
    target.tvSafeAreaPeriod = (TextView) finder.castView(view, R.id.tv_safe_area_period, "field 'tvSafeAreaPeriod'");
  }

  /**
   * Clears exactly the fields inject assigned, so the target no longer holds the views.
   */
  @Override public void reset(T target) {
    target.tvSafeAreaName = null;
    target.tvSafeAreaStime = null;
    target.tvSafeAreaEtime = null;
    target.tvSafeAreaPeriod = null;
  }
}
