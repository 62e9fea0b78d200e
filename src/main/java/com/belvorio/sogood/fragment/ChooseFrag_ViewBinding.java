/*
 * Binds a ChooseFrag to its inflated layout. The constructor looks up the title, option list,
 * option container and prompt views into the fragment's fields, and wires the back view to the
 * fragment's no-argument onViewClicked. unbind nulls those fields and removes the click listener,
 * clearing target first so a second call throws IllegalStateException.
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

public class ChooseFrag_ViewBinding implements Unbinder {
  private ChooseFrag target;

  private View backView;

  @UiThread
  public ChooseFrag_ViewBinding(final ChooseFrag target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at bind time if the layout lacks the id or the view has another type, so
    // these fields are non-null while bound.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rvOptions = Utils.findRequiredViewAsType(source, R.id.rv_options, "field 'rvOptions'", RecyclerView.class);
    target.llOptions = Utils.findRequiredViewAsType(source, R.id.ll_options, "field 'llOptions'", LinearLayout.class);
    target.tvPrompt = Utils.findRequiredViewAsType(source, R.id.tv_prompt, "field 'tvPrompt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rvOptions = null;
    target.llOptions = null;
    target.tvPrompt = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
