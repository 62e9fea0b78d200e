/*
 * Binds NearbyFrag's prompt, grid and command text fields to views under source, and sends clicks
 * on tv_back to onViewClicked(). unbind nulls the three fields, removes that listener and throws
 * if it is called again. The grid's adapter and decoration are set by NearbyFrag, not here.
 */
package com.belvorio.sogood.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;

public class NearbyFrag_ViewBinding implements Unbinder {
  private NearbyFrag target;

  /**
   * Kept only so that unbind can remove the back view's click listener.
   */
  private View viewTvBack;

  @UiThread
  public NearbyFrag_ViewBinding(final NearbyFrag target, View source) {
    this.target = target;

    View view;
    target.llPrompt = Utils.findRequiredViewAsType(source, R.id.ll_prompt, "field 'llPrompt'", LinearLayout.class);
    target.rvKinds = Utils.findRequiredViewAsType(source, R.id.rv_kinds, "field 'rvKinds'", RecyclerView.class);
    target.tvCmd = Utils.findRequiredViewAsType(source, R.id.tv_cmd, "field 'tvCmd'", TextView.class);
    // The back view is found but not cast or stored on the fragment. Only its click matters.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    viewTvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NearbyFrag target = this.target;
    // A null target means unbind already ran, so the cleared views are not touched a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llPrompt = null;
    target.rvKinds = null;
    target.tvCmd = null;

    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
  }
}
