/*
 * Binds the three views that SafeAreaAddActivity reads (radius label, radius seek bar, address
 * label) by looking each up by layout id in the source and casting it into the target's field;
 * reset nulls those same fields.
 */
package com.prilalio.life365.ui;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prilalio.life365.R;

public class SafeAreaAddActivity$$ViewInjector<T extends SafeAreaAddActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // source, so a layout without any of these ids stops injection.
        view = finder.findRequiredView(source, R.id.tv_radius_desc, "field 'tvRadiusDesc'");
        target.tvRadiusDesc = finder.castView(view, R.id.tv_radius_desc, "field 'tvRadiusDesc'");
        view = finder.findRequiredView(source, R.id.sb_radius, "field 'sbRadius'");
        target.sbRadius = finder.castView(view, R.id.sb_radius, "field 'sbRadius'");
        view = finder.findRequiredView(source, R.id.tv_address_desc, "field 'tvAddressDesc'");
        target.tvAddressDesc = finder.castView(view, R.id.tv_address_desc, "field 'tvAddressDesc'");
    }

    @Override public void reset(T target) {
        target.tvRadiusDesc = null;
        target.sbRadius = null;
        target.tvAddressDesc = null;
    }
}
