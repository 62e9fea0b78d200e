/*
 * Connects a MainFrag to the views of its inflated layout, and later disconnects it. The
 * constructor looks up each id under source and fills the typed fields that MainFrag exposes.
 * Clicks on thirteen views all go to the one method onViewClicked(View), which has to tell them
 * apart by the view it is given. A reference to every clickable view is kept here so that unbind
 * can detach its listener. unbind clears the fragment's fields first and the listeners after, and
 * it can succeed only once per instance.
 */
package com.belvorio.sogood.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvorio.sogood.R;
import com.belvorio.sogood.view.MarqueeTextview;

public class MainFrag_ViewBinding implements Unbinder {
  /**
   * This is the fragment whose fields get filled. unbind sets it to null, and a null target marks
   * this binding as already cleared.
   */
  private MainFrag target;

  /**
   * Each View field below holds one clickable view. It exists only so that unbind can remove that
   * view's listener, whether or not MainFrag also keeps the view in a field of its own.
   */
  private View viewImgPlayPause;

  private View viewTvState;

  private View viewTvAdd;

  private View viewImgSet;

  private View viewImgMenu;

  private View viewTvMedia;

  private View viewTvGuide;

  private View viewTvPhone;

  private View viewTvNear;

  private View viewImgPrev;

  private View viewImgNext;

  private View viewImgCloseMusic;

  private View viewImgList;

  @UiThread
  public MainFrag_ViewBinding(final MainFrag target, View source) {
    this.target = target;

    // This variable is reused for each clickable view. The view is found, cast into MainFrag's
    // field if there is one, stored for unbind, and then given its listener.
    View view;
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.rlMusic = Utils.findRequiredViewAsType(source, R.id.rl_music, "field 'rlMusic'", RelativeLayout.class);
    target.imgAlbum = Utils.findRequiredViewAsType(source, R.id.img_album, "field 'imgAlbum'", ImageView.class);
    target.tvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'tvSongName'", MarqueeTextview.class);
    // The view is looked up once and serves both the field and the click handler, so the
    // description names both.
    view = Utils.findRequiredView(source, R.id.img_play_pause, "field 'imgPlayPause' and method 'onViewClicked'");
    target.imgPlayPause = Utils.castView(view, R.id.img_play_pause, "field 'imgPlayPause'", ImageView.class);
    viewImgPlayPause = view;
    // DebouncingOnClickListener ignores further clicks until the handled one has been released on
    // the main thread. A fast double tap therefore reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through unchanged, so onViewClicked can branch on its id.
        target.onViewClicked(v);
      }
    });
    target.tvCmd = Utils.findRequiredViewAsType(source, R.id.tv_cmd, "field 'tvCmd'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_state, "field 'tvState' and method 'onViewClicked'");
    target.tvState = Utils.castView(view, R.id.tv_state, "field 'tvState'", TextView.class);
    viewTvState = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add, "field 'tvAdd' and method 'onViewClicked'");
    target.tvAdd = Utils.castView(view, R.id.tv_add, "field 'tvAdd'", TextView.class);
    viewTvAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // MainFrag has no field for img_set. The view is kept here only so its listener can be removed
    // later. The same holds for every view after it.
    view = Utils.findRequiredView(source, R.id.img_set, "method 'onViewClicked'");
    viewImgSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_menu, "method 'onViewClicked'");
    viewImgMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_media, "method 'onViewClicked'");
    viewTvMedia = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_guide, "method 'onViewClicked'");
    viewTvGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_phone, "method 'onViewClicked'");
    viewTvPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_near, "method 'onViewClicked'");
    viewTvNear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_prev, "method 'onViewClicked'");
    viewImgPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_next, "method 'onViewClicked'");
    viewImgNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_close_music, "method 'onViewClicked'");
    viewImgCloseMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_list, "method 'onViewClicked'");
    viewImgList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * The target is read and set to null before any cleanup. A second call therefore sees null and
   * throws IllegalStateException instead of touching views that are already released.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to views of a layout that is being discarded. A late access
    // to them finds null rather than a stale view.
    target.tvTime = null;
    target.rlMusic = null;
    target.imgAlbum = null;
    target.tvSongName = null;
    target.imgPlayPause = null;
    target.tvCmd = null;
    target.tvState = null;
    target.tvAdd = null;

    // Each listener is an anonymous class that captures target. Clearing them stops the old views
    // from keeping the fragment reachable.
    viewImgPlayPause.setOnClickListener(null);
    viewImgPlayPause = null;
    viewTvState.setOnClickListener(null);
    viewTvState = null;
    viewTvAdd.setOnClickListener(null);
    viewTvAdd = null;
    viewImgSet.setOnClickListener(null);
    viewImgSet = null;
    viewImgMenu.setOnClickListener(null);
    viewImgMenu = null;
    viewTvMedia.setOnClickListener(null);
    viewTvMedia = null;
    viewTvGuide.setOnClickListener(null);
    viewTvGuide = null;
    viewTvPhone.setOnClickListener(null);
    viewTvPhone = null;
    viewTvNear.setOnClickListener(null);
    viewTvNear = null;
    viewImgPrev.setOnClickListener(null);
    viewImgPrev = null;
    viewImgNext.setOnClickListener(null);
    viewImgNext = null;
    viewImgCloseMusic.setOnClickListener(null);
    viewImgCloseMusic = null;
    viewImgList.setOnClickListener(null);
    viewImgList = null;
  }
}
