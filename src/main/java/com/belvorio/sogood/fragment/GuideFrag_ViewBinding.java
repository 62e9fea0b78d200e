/*
 * Wires a GuideFrag's views after its layout is built, and releases them later. The constructor
 * finds each required view in the source view by id and stores typed references in the fragment's
 * fields. It also sends clicks on five views to the fragment's one onViewClicked handler through
 * debouncing listeners. Those five views are kept here as well, so unbind can remove their
 * listeners. Call unbind once, after the constructor; a second call throws IllegalStateException.
 */
package com.belvorio.sogood.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;
import com.belvorio.sogood.view.MarqueeTextview;

public class GuideFrag_ViewBinding implements Unbinder {
  private GuideFrag target;

  /**
   * These fields exist only so unbind can detach click listeners. tvHomeAddr, tvOfficeAddr and
   * tvBack are bound for clicks alone and get no field on the fragment.
   */
  private View rlHomeView;
  private View rlOfficeView;
  private View tvHomeAddrView;
  private View tvOfficeAddrView;
  private View tvBackView;

  @UiThread
  public GuideFrag_ViewBinding(final GuideFrag target, View source) {
    this.target = target;

    View view;
    // The findRequiredView calls throw when an id is absent from source. A layout missing any of
    // these ids therefore fails here, not later through a null field.
    target.llAddrSet = Utils.findRequiredViewAsType(source, R.id.ll_addr_set, "field 'llAddrSet'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_home, "field 'rlHome' and method 'onViewClicked'");
    target.rlHome = Utils.castView(view, R.id.rl_home, "field 'rlHome'", RelativeLayout.class);
    rlHomeView = view;
    // The debouncing listener drops further clicks until the main thread has handled the current
    // one. All five views share onViewClicked, so that method has to tell them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_office, "field 'rlOffice' and method 'onViewClicked'");
    target.rlOffice = Utils.castView(view, R.id.rl_office, "field 'rlOffice'", RelativeLayout.class);
    rlOfficeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvHome = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'tvHome'", MarqueeTextview.class);
    target.tvOffice = Utils.findRequiredViewAsType(source, R.id.tv_office, "field 'tvOffice'", MarqueeTextview.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.tvCmd = Utils.findRequiredViewAsType(source, R.id.tv_cmd, "field 'tvCmd'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_home_addr, "method 'onViewClicked'");
    tvHomeAddrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_office_addr, "method 'onViewClicked'");
    tvOfficeAddrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideFrag target = this.target;
    // Clearing target first makes a repeated unbind fail at once instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAddrSet = null;
    target.rlHome = null;
    target.rlOffice = null;
    target.tvHome = null;
    target.tvOffice = null;
    target.rvList = null;
    target.tvCmd = null;

    // Removing the listeners releases the anonymous classes that capture the fragment, so these
    // views no longer hold a reference to it.
    rlHomeView.setOnClickListener(null);
    rlHomeView = null;
    rlOfficeView.setOnClickListener(null);
    rlOfficeView = null;
    tvHomeAddrView.setOnClickListener(null);
    tvHomeAddrView = null;
    tvOfficeAddrView.setOnClickListener(null);
    tvOfficeAddrView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
  }
}
