/*
 * Binds DeviceInfoActivity's ten view fields and wires the back and unbind views to onViewClicked;
 * unbind reverses both. The two clickable views are kept here so their listeners can be removed
 * when the bindings are cleared.
 */
package com.belvorio.sogood.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private DeviceInfoActivity target;

    private View tvBackView;
    private View rlUnbindView;

    @UiThread
    public DeviceInfoActivity_ViewBinding(final DeviceInfoActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an error built from the description string if the layout lacks
        // the id, so every one of these views must exist in the inflated layout.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvMac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tvMac'", TextView.class);
        target.tvUserId = Utils.findRequiredViewAsType(source, R.id.tv_user_id, "field 'tvUserId'", TextView.class);
        target.tvBind = Utils.findRequiredViewAsType(source, R.id.tv_bind, "field 'tvBind'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
        // castView checks the found view against ImageView, the type of the activity's field.
        target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", ImageView.class);
        tvBackView = view;
        // Debounced so rapid repeat taps are suppressed before reaching onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The unbind row is both a field and a click target, so it is found once and used for
        // both.
        view = Utils.findRequiredView(source, R.id.rl_unbind, "field 'rlUnbind' and method 'onViewClicked'");
        target.rlUnbind = Utils.castView(view, R.id.rl_unbind, "field 'rlUnbind'", RelativeLayout.class);
        rlUnbindView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The SIM radio group and buttons get fields only; DeviceInfoActivity attaches its own
        // checked-change listener.
        target.rgSims = Utils.findRequiredViewAsType(source, R.id.rg_sims, "field 'rgSims'", RadioGroup.class);
        target.rlSims = Utils.findRequiredViewAsType(source, R.id.rl_sims, "field 'rlSims'", RelativeLayout.class);
        target.rbSim1 = Utils.findRequiredViewAsType(source, R.id.rb_sim_1, "field 'rbSim1'", RadioButton.class);
        target.rbSim2 = Utils.findRequiredViewAsType(source, R.id.rb_sim_2, "field 'rbSim2'", RadioButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceInfoActivity target = this.target;
        // Throws on a second call; target is nulled right after so this check catches it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All ten activity fields are nulled, then the two stored views lose their listeners.
        target.tvName = null;
        target.tvMac = null;
        target.tvUserId = null;
        target.tvBind = null;
        target.tvBack = null;
        target.rlUnbind = null;
        target.rgSims = null;
        target.rlSims = null;
        target.rbSim1 = null;
        target.rbSim2 = null;

        tvBackView.setOnClickListener(null);
        tvBackView = null;
        rlUnbindView.setOnClickListener(null);
        rlUnbindView = null;
    }
}
