/*
 * Binds PhoneCallFrag's prompt and command text fields to views under source, and sends clicks on
 * tv_back to onViewClicked(). unbind clears both fields and that listener. A second call throws.
 */
package com.belvorio.sogood.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;

public class PhoneCallFrag_ViewBinding implements Unbinder {
  private PhoneCallFrag target;

  /**
   * Kept only so that unbind can remove the back view's click listener.
   */
  private View viewTvBack;

  @UiThread
  public PhoneCallFrag_ViewBinding(final PhoneCallFrag target, View source) {
    this.target = target;

    View view;
    target.llPrompt = Utils.findRequiredViewAsType(source, R.id.ll_prompt, "field 'llPrompt'", LinearLayout.class);
    target.tvCmd = Utils.findRequiredViewAsType(source, R.id.tv_cmd, "field 'tvCmd'", TextView.class);
    // The handler takes no argument, so the clicked view is not passed on.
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
    PhoneCallFrag target = this.target;
    // A null target means the bindings were cleared before, so this call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llPrompt = null;
    target.tvCmd = null;

    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
  }
}
