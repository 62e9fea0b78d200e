/*
 * Wires AddressSetActivity's annotated views and click handler. The constructor finds each
 * required view in the source hierarchy, casts it into the activity's field, and routes clicks on
 * the address field, search and back views to onViewClicked; unbind reverses this. The three
 * clickable views are kept here so their listeners can be removed, including back, which has no
 * field in the activity.
 */
package com.belvorio.sogood.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;

public class AddressSetActivity_ViewBinding implements Unbinder {
    private AddressSetActivity target;

    private View edtAddrView;
    private View tvSearchView;
    private View tvBackView;

    @UiThread
    public AddressSetActivity_ViewBinding(final AddressSetActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error built from the description string if the layout
        // lacks this id, so a missing or renamed id surfaces at bind time.
        view = Utils.findRequiredView(source, R.id.edt_addr, "field 'edtAddr' and method 'onViewClicked'");
        target.edtAddr = Utils.castView(view, R.id.edt_addr, "field 'edtAddr'", EditText.class);
        edtAddrView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks before forwarding to the
        // activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onViewClicked'");
        target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
        tvSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.rvOptions = Utils.findRequiredViewAsType(source, R.id.rv_options, "field 'rvOptions'", RecyclerView.class);
        // Back gets only a click handler, so this stored view is its only reference.
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
        tvBackView = view;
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
        AddressSetActivity target = this.target;
        // A second unbind call throws instead of running twice; target is nulled right after so
        // that check holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtAddr = null;
        target.tvSearch = null;
        target.rvOptions = null;

        // Listeners are detached so the views no longer reach the activity through the anonymous
        // handlers.
        edtAddrView.setOnClickListener(null);
        edtAddrView = null;
        tvSearchView.setOnClickListener(null);
        tvSearchView = null;
        tvBackView.setOnClickListener(null);
        tvBackView = null;
    }
}
