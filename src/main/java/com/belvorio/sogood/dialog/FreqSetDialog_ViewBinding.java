/*
 * Connects a FreqSetDialog to its inflated layout. The constructor finds edtCur and the cancel and
 * confirm views in source and routes both clicks to onViewClicked, which tells them apart by view
 * id. unbind reverses this and clears target first, so a second unbind throws
 * IllegalStateException.
 */
package com.belvorio.sogood.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;

public class FreqSetDialog_ViewBinding implements Unbinder {
  private FreqSetDialog target;

  private View cancelView;

  private View confirmView;

  @UiThread
  public FreqSetDialog_ViewBinding(final FreqSetDialog target, View source) {
    this.target = target;

    View view;
    target.edtCur = Utils.findRequiredViewAsType(source, R.id.edt_cur, "field 'edtCur'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run again after
    // the first, so a quick double tap on confirm reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FreqSetDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtCur = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
