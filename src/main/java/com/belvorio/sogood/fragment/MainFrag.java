/*
 * Home screen fragment that shows the Bluetooth connection state, a now-playing panel driven by
 * AudioPlayer callbacks, a clock fed by the application's time ticks, and the latest text from
 * AiuiController. Clicks become playback commands, activity launches, or view switches through
 * MainActivity. onCreateView registers this fragment with EventBus, AudioPlayer, the application's
 * tick listener and AiuiController's text callback, and onDestroyView clears all four. Views,
 * however, are unbound only in onDestroy. Playback state on screen lives in imgPlayPause's content
 * description, which the play/pause click reads back to choose between pausing and resuming.
 */
package com.belvorio.sogood.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.BleManager;
import com.belvorio.common.device.DeviceChecker;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.activity.DeviceBindActivity;
import com.belvorio.sogood.activity.FreqSetActivity;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.base.BaseFragment;
import com.belvorio.sogood.base.PicoApplication;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.bean.eventbus.ScheduleAction;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.PreferenceStore;
import com.belvorio.sogood.view.MarqueeTextview;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFrag extends BaseFragment implements AudioPlayer.PlayerListener {
  @BindView(R.id.tv_state) TextView tvState;
  @BindView(R.id.tv_song_name) MarqueeTextview tvSongName;
  @BindView(R.id.tv_cmd) TextView tvCmd;
  @BindView(R.id.tv_time) TextView tvTime;
  @BindView(R.id.img_album) ImageView imgAlbum;
  @BindView(R.id.img_play_pause) ImageView imgPlayPause;
  @BindView(R.id.rl_music) RelativeLayout rlMusic;
  @BindView(R.id.tv_add) TextView tvAdd;

  /**
   * Assigned in onCreateView and released in onDestroy rather than onDestroyView, so the view
   * fields stay bound between those two calls.
   */
  Unbinder unbinder;

  @Override
  public void initData() {

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_main, container, false);
    // This pairs with the unregister in onDestroyView; EventBus throws if the same subscriber
    // registers twice.
    EventBus.getDefault().register(this);
    unbinder = ButterKnife.bind(this, view);
    AudioPlayer.getInstance().setListener(this);
    // refreshMusicState and startClock use the bound views, so they must run after
    // ButterKnife.bind.
    refreshMusicState();
    startClock();
    Logger.logInfo(tag, "onCreateView: ---exe-->");
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Logger.logInfo(tag, "onViewCreated: --exe-->");
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.logInfo(tag, "onResume: --->");
    // The add button shows only while no device id is stored.
    if (TextUtils.isEmpty(PreferenceStore.getInstance().getDeviceId(hostContext))) {
      tvAdd.setVisibility(View.VISIBLE);
    } else {
      tvAdd.setVisibility(View.GONE);
    }
    if (BleManager.getInstance().isGattConnected() && !TextUtils.isEmpty(PreferenceStore.getInstance().getAvailable(hostContext))) {
      // The label reads connected only when GATT is connected, an available value is stored, and
      // the connected address matches the stored id once colons are stripped and letters
      // lower-cased. For example, AA:BB:CC:DD:EE:FF becomes aabbccddeeff.
      String macId = BleManager.getInstance().getTargetAddress().replace(":", "").toLowerCase();
      Logger.logInfo(tag, "onResume: ---macid-->" + macId + "\n---存储id--->" + PreferenceStore.getInstance().getDeviceId(hostContext));
      if (macId.equals(PreferenceStore.getInstance().getDeviceId(hostContext))) {
        setConnectionState(getString(R.string.connected));
      } else {
        setConnectionState(getString(R.string.disconnected));
      }
    } else {
      setConnectionState(getString(R.string.disconnected));
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Each registration from onCreateView is undone here, so these singletons stop calling into a
    // fragment whose views are gone.
    EventBus.getDefault().unregister(this);
    AudioPlayer.getInstance().setListener(null);
    PicoApplication.getInstance().setTimeTickListener(null);
    AiuiController.getInstance().setTextCallback(null);
    Logger.logInfo(tag, "onDestroyView: --exe--->");
  }

  @Override
  public void onDestroy() {
    unbinder.unbind();
    super.onDestroy();
    Logger.logInfo(tag, "onDestroy: --exe--->");
  }

  @Override
  public void onStateChanged(final MultiOption option, final int stateCode, int source, int index) {
    // The mode is recorded before the null and visibility checks, so AudioPlayer.mode follows
    // every state change even when the panel is not redrawn.
    AudioPlayer.mode = stateCode;
    if (option == null)
      return;
    // The panel updates only while the fragment is visible. A change made while it is hidden shows
    // up only when onCreateView runs refreshMusicState again.
    if (getActivity() != null && isVisible())
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (rlMusic.getVisibility() != View.VISIBLE) {
            rlMusic.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.GONE);
          }
          if (!TextUtils.isEmpty(option.getPicUrl())) {
            Uri uri = Uri.parse(option.getPicUrl());
            Glide.with(MainFrag.this).load(uri).placeholder(R.drawable.img_logo).into(imgAlbum);
          } else {
            imgAlbum.setImageResource(R.drawable.img_logo);
          }
          tvSongName.setText(option.getName());
          // stateCode 1 shows the pause icon and sets the description to play; any other code
          // shows the play icon with description pause. The play/pause click relies on this
          // pairing.
          if (stateCode == 1) {
            imgPlayPause.setContentDescription(getString(R.string.play));
            imgPlayPause.setImageResource(R.drawable.ic_pause_n);
          } else {
            imgPlayPause.setContentDescription(getString(R.string.pause));
            imgPlayPause.setImageResource(R.drawable.ic_play_n);
          }
        }
      });
  }

  @Override
  public void onProgress(long currentTime, long duration) {

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onScheduleAction(ScheduleAction action){
    // Only ACTION_DEVICE_INVALID is handled: it reruns onResume to refresh the add button and the
    // connection label. Other action names are ignored.
    switch(action.getActionName()){
      case "ACTION_DEVICE_INVALID":
        onResume();
        break;
    }
  }


  @OnClick({R.id.tv_add, R.id.tv_state, R.id.img_set, R.id.img_prev, R.id.img_next, R.id.img_play_pause, R.id.img_list, R.id.img_close_music, R.id.img_menu, R.id.tv_media, R.id.tv_guide, R.id.tv_phone, R.id.tv_near})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.tv_add:
        // Binding opens only when Bluetooth, GPS and permissions all pass. The checks stop at the
        // first failure, in that order.
        if (DeviceChecker.getInstance().checkBluetooth(hostContext) &&
            DeviceChecker.getInstance().checkGps(hostContext) &&
            DeviceChecker.getInstance().allPermissionsGranted()){
          startActivity(new Intent(hostContext, DeviceBindActivity.class));
        }
        break;
      case R.id.tv_state:
        // The label text is compared with the disconnected string to read the connection state
        // back from the screen.
        if (tvState.getText().equals(getString(R.string.disconnected))){
          startActivity(new Intent(hostContext, DeviceBindActivity.class));
        }
        break;
      case R.id.img_set:
        if (PreferenceStore.getInstance().isVoiceReady()) {
          startActivity(new Intent(getActivity(), FreqSetActivity.class));
        } else {
          AppHelper.getInstance().showToast(hostContext, getString(R.string.please_connect_first));
        }
        break;
      case R.id.img_prev:
        if (!AudioPlayer.getInstance().previous()) {
          AppHelper.getInstance().showToast(hostContext, hostContext.getString(R.string.already_first));
        }
        break;
      case R.id.img_next:
        if (!AudioPlayer.getInstance().next()) {
          AppHelper.getInstance().showToast(hostContext, hostContext.getString(R.string.already_last));
        }
        break;
      case R.id.img_play_pause:
        // A description equal to play means playback is running, so the click pauses and flips
        // both icon and description. Otherwise playback resumes only if the voice device is ready
        // and hasNext is true.
        if (imgPlayPause.getContentDescription().toString().equals(getString(R.string.play))) {
          imgPlayPause.setContentDescription(getString(R.string.pause));
          imgPlayPause.setImageResource(R.drawable.ic_play_n);
          AudioPlayer.getInstance().pauseOnInterrupt();
        } else {
          if (PreferenceStore.getInstance().isVoiceReady()) {
            if (AudioPlayer.getInstance().hasNext()) {
              imgPlayPause.setContentDescription(getString(R.string.play));
              imgPlayPause.setImageResource(R.drawable.ic_pause_n);
              AudioPlayer.getInstance().resume();
            } else {
              AppHelper.getInstance().showToast(hostContext, hostContext.getString(R.string.already_last));
            }
          } else {
            AppHelper.getInstance().showToast(hostContext, getString(R.string.please_connect_first));
          }
        }
        break;
      case R.id.img_list:
        Bundle bundle = new Bundle();
        // The cast needs getPlaylist to return an ArrayList of Parcelable items; any other List
        // type throws ClassCastException here.
        bundle.putParcelableArrayList("dt_options", (ArrayList<? extends Parcelable>) AudioPlayer.getInstance().getPlaylist());
        navigateTo(5, bundle);
        break;
      case R.id.img_close_music:
        // This also stops playback, not just the panel.
        resetMusicView();
        break;
      case R.id.img_menu:
        if (getActivity() != null && getActivity() instanceof MainActivity) {
          ((MainActivity) getActivity()).setDrawerOpen(true);
        }
        break;
      case R.id.tv_media:
        navigateTo(1, null);
        break;
      case R.id.tv_guide:
        navigateTo(2, null);
        break;
      case R.id.tv_phone:
        navigateTo(3, null);
        break;
      case R.id.tv_near:
        navigateTo(4, null);
        break;
    }
  }

  public synchronized void setConnectionState(String text) {
    // The update is skipped once the fragment has no activity, so late callers do not write to a
    // detached view.
    if (getActivity() != null) {
      tvState.dispatchWindowFocusChanged(true);
      tvState.setText(text);
    }
  }

  private void startClock() {
    // On each tick, tvTime gets the current time formatted as HH:mm (for example 14:05) on the UI
    // thread, provided an activity is still attached.
    PicoApplication.getInstance().setTimeTickListener(new PicoApplication.TimeTickListener() {
      @Override
      public void onTick() {
        if (getActivity() != null) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              tvTime.setText(AppHelper.getInstance().formatDate("HH:mm", System.currentTimeMillis()));
            }
          });
        }
      }
    });
  }

  private void refreshMusicState() {
    // The panel is rebuilt from AudioPlayer's current item, so a recreated view shows what is
    // already playing. With no current item the clock shows instead.
    MultiOption option = AudioPlayer.getInstance().getCurrentOption();
    if (option != null) {
      rlMusic.setVisibility(View.VISIBLE);
      tvTime.setVisibility(View.GONE);
      tvSongName.setText(option.getName());
      if (!TextUtils.isEmpty(option.getPicUrl())) {
        Uri uri = Uri.parse(option.getPicUrl());
        Glide.with(this).load(uri).placeholder(R.drawable.img_logo).into(imgAlbum);
      } else {
        imgAlbum.setImageResource(R.drawable.img_logo);
      }
      // This uses the same pairing as onStateChanged: paused shows the play icon with description
      // pause, and playing shows the pause icon with description play.
      if (AudioPlayer.getInstance().isPaused()) {
        imgPlayPause.setContentDescription(getString(R.string.pause));
        imgPlayPause.setImageResource(R.drawable.ic_play_n);
      } else {
        imgPlayPause.setContentDescription(getString(R.string.play));
        imgPlayPause.setImageResource(R.drawable.ic_pause_n);
      }
    } else {
      rlMusic.setVisibility(View.GONE);
      tvTime.setVisibility(View.VISIBLE);
      tvTime.setText(AppHelper.getInstance().formatDate("HH:mm", System.currentTimeMillis()));
    }
    // The AIUI text callback is cleared in onDestroyView. A null text leaves the last command on
    // screen.
    AiuiController.getInstance().setTextCallback(new AiuiController.TextCallback() {
      @Override
      public void onText(final String text) {
        if (getActivity() != null) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (text != null) {
                tvCmd.setText(text);
              }
            }
          });
        }
      }
    });
  }

  public void resetMusicView() {
    // Playback stops before the panel hides, so closing it does not leave audio running with no
    // visible controls.
    AudioPlayer.getInstance().stop();
    rlMusic.setVisibility(View.GONE);
    tvTime.setVisibility(View.VISIBLE);
    tvTime.setText(AppHelper.getInstance().formatDate("HH:mm", System.currentTimeMillis()));
  }

  private void navigateTo(int targetId, Bundle params) {
    // Forwards the target id and the optional bundle to MainActivity.showResult. Nothing happens
    // when the fragment is detached or hosted by another activity.
    if (getActivity() != null && getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).showResult(targetId, params);
    }
  }


}
