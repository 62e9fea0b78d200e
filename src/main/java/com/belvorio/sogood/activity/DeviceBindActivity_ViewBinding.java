/*
 * Binds DeviceBindActivity's view fields and click handler. The constructor looks up each required
 * id in the source hierarchy, casts it into the matching field, and routes clicks on the Bluetooth
 * settings, retry, finish and close views to onViewClicked. The four clickable views are held here
 * so unbind can detach their listeners, and unbind also nulls every bound field in the activity.
 */
package com.belvorio.sogood.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;

public class DeviceBindActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null means the bindings are already gone.
     */
    private DeviceBindActivity target;

    private View btnSetBtView;
    private View btnRetryView;
    private View btnFinishView;
    /**
     * Close has no field in the activity, so this is its only reference.
     */
    private View imgCloseView;

    @UiThread
    public DeviceBindActivity_ViewBinding(final DeviceBindActivity target, View source) {
        this.target = target;

        View view;
        // A missing id fails here with an error naming the field and method from the description
        // string.
        view = Utils.findRequiredView(source, R.id.btn_set_bt, "field 'btnSetBt' and method 'onViewClicked'");
        target.btnSetBt = Utils.castView(view, R.id.btn_set_bt, "field 'btnSetBt'", TextView.class);
        btnSetBtView = view;
        // Debounced so a quick double tap does not reach onViewClicked twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onViewClicked'");
        target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", TextView.class);
        btnRetryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onViewClicked'");
        target.btnFinish = Utils.castView(view, R.id.btn_finish, "field 'btnFinish'", TextView.class);
        btnFinishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The four step groups are plain fields with no click handling; showStep toggles their
        // visibility.
        target.groupStep1 = Utils.findRequiredViewAsType(source, R.id.group_step_1, "field 'groupStep1'", Group.class);
        target.groupStep2 = Utils.findRequiredViewAsType(source, R.id.group_step_2, "field 'groupStep2'", Group.class);
        target.groupStep21 = Utils.findRequiredViewAsType(source, R.id.group_step_2_1, "field 'groupStep21'", Group.class);
        target.groupStep3 = Utils.findRequiredViewAsType(source, R.id.group_step_3, "field 'groupStep3'", Group.class);
        // Bound for its click only.
        view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
        imgCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceBindActivity target = this.target;
        // A second unbind throws; target is read into a local and nulled first so the check works.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSetBt = null;
        target.rvList = null;
        target.btnRetry = null;
        target.btnFinish = null;
        target.groupStep1 = null;
        target.groupStep2 = null;
        target.groupStep21 = null;
        target.groupStep3 = null;

        // Removing the listeners drops the anonymous handlers that reference the activity.
        btnSetBtView.setOnClickListener(null);
        btnSetBtView = null;
        btnRetryView.setOnClickListener(null);
        btnRetryView = null;
        btnFinishView.setOnClickListener(null);
        btnFinishView = null;
        imgCloseView.setOnClickListener(null);
        imgCloseView = null;
    }
}
