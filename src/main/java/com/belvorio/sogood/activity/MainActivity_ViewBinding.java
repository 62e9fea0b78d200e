/*
 * Looks up seven views by id under the given root view and stores each in the matching field of a
 * MainActivity, then nulls those fields again on unbind. The constructor must run before the
 * activity uses any of the fields. unbind may run only once, because it drops its reference to the
 * activity and throws if that reference is already gone.
 */
package com.belvorio.sogood.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;
import com.belvorio.sogood.view.WaveBars;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found under source or the view is not of the given
    // class, and the quoted field name is put into that error message.
    target.imgMic = Utils.findRequiredViewAsType(source, R.id.img_mic, "field 'imgMic'", ImageView.class);
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    target.wbRecord = Utils.findRequiredViewAsType(source, R.id.wb_record, "field 'wbRecord'", WaveBars.class);
    target.pbThink = Utils.findRequiredViewAsType(source, R.id.pb_think, "field 'pbThink'", ProgressBar.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before the views are cleared, so a
    // second unbind fails with IllegalStateException instead of clearing the fields again.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMic = null;
    target.flContainer = null;
    target.drawerLayout = null;
    target.navView = null;
    target.wbRecord = null;
    target.pbThink = null;
    target.tvVersion = null;
  }
}
