/*
 * Connects FreqSetActivity's fields and click handler to its layout. The constructor looks up each
 * required view, casts it into the matching field, and gives the device-info, frequency and back
 * views a debouncing click listener that calls onViewClicked. Those three views are kept so unbind
 * can remove their listeners, and unbind clears the fields and the target. unbind may run only
 * once.
 */
package com.belvorio.sogood.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;

public class FreqSetActivity_ViewBinding implements Unbinder {
  private FreqSetActivity target;

  /**
   * Each of these three views is kept only so unbind can detach its click listener.
   */
  private View deviceInfoView;

  private View freqView;

  private View backView;

  @UiThread
  public FreqSetActivity_ViewBinding(final FreqSetActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_device_info, "field 'tvDeviceInfo' and method 'onViewClicked'");
    target.tvDeviceInfo = Utils.castView(view, R.id.tv_device_info, "field 'tvDeviceInfo'", TextView.class);
    deviceInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_freq, "field 'tvFreq' and method 'onViewClicked'");
    target.tvFreq = Utils.castView(view, R.id.tv_freq, "field 'tvFreq'", TextView.class);
    freqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The seek bar is bound as a field only and gets no click listener.
    target.sbFreq = Utils.findRequiredViewAsType(source, R.id.sb_freq, "field 'sbFreq'", SeekBar.class);
    // The back view has no field; it is looked up only to route its clicks.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    backView = view;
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
    FreqSetActivity target = this.target;
    // A second unbind fails here because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceInfo = null;
    target.tvFreq = null;
    target.sbFreq = null;

    deviceInfoView.setOnClickListener(null);
    deviceInfoView = null;
    freqView.setOnClickListener(null);
    freqView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
