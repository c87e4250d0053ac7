/*
 * Binds five views of DeviceInfoActivity's inflated layout to the activity's package-visible
 * fields, and clears them again later. inject looks up each id in source through the Finder and
 * casts it to the field's widget type. reset nulls the same five fields so that the activity no
 * longer holds the views.
 */
package com.prilalio.life365.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prilalio.life365.R;

public class DeviceInfoActivity$$ViewInjector<T extends DeviceInfoActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids fails here. The quoted field
   * name is used only in that error message.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_device_imei, "field 'tvDeviceImei'");
    target.tvDeviceImei = (TextView) finder.castView(view, R.id.tv_device_imei, "field 'tvDeviceImei'");
    view = finder.findRequiredView(source, R.id.tv_device_sim, "field 'tvDeviceSim'");
    target.tvDeviceSim = (TextView) finder.castView(view, R.id.tv_device_sim, "field 'tvDeviceSim'");
    view = finder.findRequiredView(source, R.id.iv_device_ercode, "field 'ivDeviceErcode'");
    target.ivDeviceErcode = (ImageView) finder.castView(view, R.id.iv_device_ercode, "field 'ivDeviceErcode'");
    view = finder.findRequiredView(source, R.id.iv_sim_modify_indicator, "field 'iv_sim_modify_indicator'");
    target.iv_sim_modify_indicator = (ImageView) finder.castView(view, R.id.iv_sim_modify_indicator, "field 'iv_sim_modify_indicator'");
    view = finder.findRequiredView(source, R.id.rl_sim_modify, "field 'rl_sim_modify'");
    target.rl_sim_modify = (RelativeLayout) finder.castView(view, R.id.rl_sim_modify, "field 'rl_sim_modify'");
  }

  @Override public void reset(T target) {
    target.tvDeviceImei = null;
    target.tvDeviceSim = null;
    target.ivDeviceErcode = null;
    target.iv_sim_modify_indicator = null;
    target.rl_sim_modify = null;
  }
}
