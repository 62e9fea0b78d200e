/*
 * Hosts the app's voice-assistant screen: a drawer, a fragment container and a microphone control
 * whose state is kept in its content description. A mic tap and the device's trigger byte (also
 * replayed by ChooseAction -9) each check voice readiness, permissions and network, switch
 * Bluetooth SCO and, once SCO reports state 2, ask the presenter held in speechController to start
 * a command. The presenter answers through showResult, which picks the content fragment, and
 * showMessage, which moves the mic between ready, speaking, recording and thinking and hands long
 * replies to SpeechHelper in pieces. A map fragment, once created, stays hidden under later
 * fragments until resetToMainFragment drops it. BLE callbacks drive the connection status, the
 * validation service binding and the wakeup manager.
 */
package com.belvorio.sogood.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.iflytek.aiui.AIUISetting;
import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.BleManager;
import com.belvorio.common.device.DeviceChecker;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.base.BaseActivity;
import com.belvorio.sogood.base.PicoApplication;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.bean.eventbus.ChooseAction;
import com.belvorio.sogood.fragment.ChooseFrag;
import com.belvorio.sogood.fragment.GuideFrag;
import com.belvorio.sogood.fragment.GuideInitFrag;
import com.belvorio.sogood.fragment.MainFrag;
import com.belvorio.sogood.fragment.MapFrag;
import com.belvorio.sogood.fragment.MediaFrag;
import com.belvorio.sogood.fragment.NearbyFrag;
import com.belvorio.sogood.fragment.PhoneCallFrag;
import com.belvorio.sogood.mvp.contract.Contract;
import com.belvorio.sogood.mvp.usecase.AgentInitUseCase;
import com.belvorio.sogood.mvp.usecase.ByteDataUseCase;
import com.belvorio.sogood.mvp.usecase.ClearUseCase;
import com.belvorio.sogood.mvp.usecase.LogUseCase;
import com.belvorio.sogood.conversation.ConversationPresenter;
import com.belvorio.sogood.mvp.core.UseCaseHandler;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.PreferenceStore;
import com.belvorio.sogood.player.SpeechHelper;
import com.belvorio.sogood.player.WakeupManager;
import com.belvorio.sogood.service.ValidateService;
import com.belvorio.sogood.view.WaveBars;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for ConversationPresenter, the BLE listener for BleManager and the TTS callback
 * for SpeechHelper. Several UI methods post their work with runOnUiThread so they can be called
 * from any thread.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener
        , BleManager.BleCallback
        , Contract.View
        , SpeechHelper.SpeechCallback {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.fl_container)
    FrameLayout flContainer;
    /**
     * The content description of this view doubles as the mic state, holding one of the
     * mic_normal, mic_speaking, mic_recording or mic_thinking strings. showMessage writes it, and
     * the fragment-switch and device-byte paths compare against it.
     */
    @BindView(R.id.img_mic)
    ImageView imgMic;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.pb_think)
    ProgressBar pbThink;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    /**
     * Shown only while recording; its level comes from the percent passed to showMessage types 13
     * and 15.
     */
    @BindView(R.id.wb_record)
    WaveBars wbRecord;
    /**
     * Presenter that runs speech commands. It is assigned in onCreate through onResult and used by
     * every startCommand, cancel and submit call, so it must be set before any mic or BLE event
     * arrives.
     */
    private Contract.Actions speechController;
    private FragmentManager fragmentManager;
    private ServiceConnection validateConnection;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or an unbind;
     * bindValidateService(false) unbinds only while it is true.
     */
    private boolean validateBound;
    private ValidateService validateService;

    /**
     * Pieces of the current reply text, rebuilt by splitContent before each spoken reply and read
     * by the SCO listener that speaks them in order.
     */
    private ArrayList<String> contentParts;
    /**
     * Time in ms of the last back press on the main screen, used for the 1500 ms double-press
     * exit.
     */
    private long lastBackPressTime;
    /**
     * The map fragment while navigation exists. When non-null, switchFragment and showResult case
     * 2 hide or show it instead of replacing the container. Only resetToMainFragment clears it.
     */
    private Fragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before initViews and initListeners, which use them.
        ButterKnife.bind(this);
        // Unregistered in onDestroy; onChooseAction receives these events on the main thread.
        EventBus.getDefault().register(this);


        // Create the Presenter
        onResult(new ConversationPresenter(this
                , UseCaseHandler.getInstance()
                , new LogUseCase()
                , new ClearUseCase()
                , new ByteDataUseCase()
                , new AgentInitUseCase()));
        // Must be set before initViews adds the first MainFrag.
        fragmentManager = getSupportFragmentManager();
        //开启验证service
        validateConnection = new ServiceConnection() {
            // The binder is cast to ValidateService.LocalBinder, so the service must run in this
            // process; validation starts as soon as the connection is made.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                validateBound = true;
                ValidateService.LocalBinder binder = (ValidateService.LocalBinder) service;
                validateService = binder.getService();
                validateService.startValidation();
                Logger.logInfo(tag, "onServiceConnected:--开始验证--->");

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The flag is cleared first, so a later bindValidateService(false) skips the
                // unbind; the service then stops its validation and itself.
                validateBound = false;
                if (validateService != null) {
                    validateService.stopValidation();
                    validateService.stopSelf();
                }
            }
        };
        //便于对长文字进行拆分
        contentParts = new ArrayList<>();
        // Adds the starting MainFrag and the drawer listener; initListeners then wires the mic,
        // device-message and TTS callbacks.
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a stored device is reconnected after returning from other
        // screens; connectDevice does nothing without a stored device id.
        connectDevice();
        // 设备未连接时重置主界面的音乐视图
        if (!PreferenceStore.getInstance().isVoiceReady() && AppConfig.musicStarted) {
            // With no ready voice device but music already started, the main screen's music
            // controls are reset.
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof MainFrag)
                ((MainFrag) fragment).resetMusicView();
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Wakeup, the validation service and, when closing, the BLE listener are released before
        // teardown.
        WakeupManager.getInstance().release();
        // Unbinds only if the connection callback has already run.
        bindValidateService(false);
        // The BLE listener is cleared only when the activity is finishing, not on other destroys.
        if (isFinishing())
            BleManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the connection after the permission dialog, because connectDevice connects only
        // once all permissions are granted.
        connectDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a GuideFrag on top receives the result; other fragments do not get it.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof GuideFrag) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_device) {

            // The device item opens frequency settings when a GATT connection exists and the help
            // screen otherwise.
            if (BleManager.getInstance().isGattConnected()) {
                startActivity(new Intent(MainActivity.this, FreqSetActivity.class));
            } else {
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
            }
        } else if (itemId == R.id.nav_guide) {
            startActivity(new Intent(MainActivity.this, HelpActivity.class));
        } else if (itemId != R.id.nav_comment && itemId == R.id.nav_set) {
            startActivity(new Intent(MainActivity.this, DeviceInfoActivity.class));
        }
        drawerLayout.closeDrawer(Gravity.START);
        // Returning true marks the item as selected.
        return true;
    }

    // 按分隔字符将长文本拆成不超过510字的片段
    private void splitContent(String content) {
        // Content of at most 510 chars is kept whole. Longer content is scanned backwards from
        // index 510 for a separator char; the part before it is kept, the separator itself is
        // dropped and the rest is split again recursively. Example: 1200 chars whose last
        // separator before index 511 is at index 300 give a 300-char part, then the 899 chars
        // after it are split the same way.
        if (content.length() > 510) {
            for (int i = 510; i >= 0; i--) {
                if (AppHelper.getInstance().containsSpecialChars(String.valueOf(content.charAt(i)))) {

                    contentParts.add(content.substring(0, i));
                    splitContent(content.substring(i + 1, content.length()));
                    return;
                }
                // With no separator in the first 511 chars the text is cut hard at 510, so every
                // part holds at most 510 chars.
                if (i == 0) {
                    contentParts.add(content.substring(0, 510));
                    splitContent(content.substring(510, content.length()));
                    return;
                }
            }
        } else {
            Logger.logInfo(tag, "getContentParts: --exe4->");
            contentParts.add(content);
        }
    }


    @Override
    public void setLoading(final boolean loading) {
        Logger.logInfo(tag, "loading: ---显示状态-->" + loading);
        // Posted so the presenter may call it from any thread; true shows the loading indicator
        // through the fragment manager, false hides it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    AppHelper.getInstance().showLoading(getSupportFragmentManager());
                } else {
                    AppHelper.getInstance().hideLoading();
                }
            }
        });
    }

    @Override
    public void clearViews() {
        // Posted to the UI thread: the song list arrives on OkHttp's thread, and the player
        // may only be used on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A map on screen stays; otherwise the main screen is shown.
                if (!(getCurrentFragment() instanceof MapFrag)) {
                    switchFragment(new MainFrag());
                }
                // Starts the first track of the playlist from position 0, so the playlist must not
                // be empty when this runs.
                AudioPlayer player = AudioPlayer.getInstance();
                player.playTrack(player.getPlaylist().get(0), 0);
            }
        });
    }

    /**
     * Callable from any thread; the drawer change is posted to the UI thread.
     */
    public void setDrawerOpen(final boolean open) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (open) {
                    drawerLayout.openDrawer(Gravity.START);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);

                }
            }
        });

    }

    @Override
    public void showResult(int type, final Bundle bundle) {

        // Type codes choose the screen: 10 main, 5 choice list, 6 map, 1 media, 3 phone, 4 nearby,
        // 2 navigation guide, 7 guide init. This method does not post to the UI thread itself, and
        // its commits allow state loss so a call after the state is saved does not throw.
        switch (type) {
            case 10://回主页
                switchFragment(new MainFrag());
                break;
            case 5://选择列表
                // No choice list is shown while AppConfig.addressSearchShown is set.
                if (AppConfig.addressSearchShown) return;
                ChooseFrag chooseFrag = new ChooseFrag();
                chooseFrag.setArguments(bundle);
                //地图界面需要先将mapfrag 隐藏，再添加选择界面
                if (getCurrentFragment() instanceof MapFrag) {

                    fragmentManager.beginTransaction().hide(mapFragment).add(R.id.fl_container, chooseFrag).commitAllowingStateLoss();
                    // After 500 ms the mic is reset to the ready state, giving the transaction
                    // time to apply first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(11, null, 0);

                        }
                    }, 500);
                } else {
                    switchFragment(chooseFrag);
                }
                break;
            case 6://地图
                // The mic is hidden on the map, and the new MapFrag replaces the container under
                // the tag mapfrag; mapFragment keeps it so later switches hide it instead of
                // dropping it.
                imgMic.setVisibility(View.GONE);
                mapFragment = new MapFrag();
                fragmentManager.beginTransaction().replace(R.id.fl_container, mapFragment, "mapfrag").commitAllowingStateLoss();
                break;
            case 1://媒体
                switchFragment(new MediaFrag());

                break;
            case 3://电话
                switchFragment(new PhoneCallFrag());
                break;
            case 4://周边
                switchFragment(new NearbyFrag());
                break;
            case 2://导航引导
                // When a map already exists, the top fragment (unless it is the map) is removed and
                // the hidden map is shown again. Otherwise a fresh GuideFrag replaces the container.
                if (mapFragment != null) {
                    imgMic.setVisibility(View.GONE);
                    FragmentTransaction guideTransaction = fragmentManager.beginTransaction();
                    if (getCurrentFragment() != mapFragment)
                        guideTransaction.remove(getCurrentFragment());
                    guideTransaction.show(mapFragment).commitAllowingStateLoss();
                } else {
                    Fragment guideFragment = new GuideFrag();
                    fragmentManager.beginTransaction().replace(R.id.fl_container, guideFragment).commitAllowingStateLoss();
                }
                break;
            case 7://引导初始化
                // GuideInitFrag is added with a tag but no container view, and getCurrentFragment
                // never returns it, so it does not count as the current screen.
                GuideInitFrag guideInitFrag = new GuideInitFrag();
                guideInitFrag.setArguments(bundle);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(guideInitFrag, "guideinitfrag");
                transaction.show(guideInitFrag);
                transaction.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(final int type, final String content, final float percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // currentState is read once when the runnable runs, so cases 14 and 15 act only if
                // the mic was recording at that moment.
                String currentState = imgMic.getContentDescription().toString();
                switch (type) {
                    case 11://麦克风显示可输入
                        speechController.cancel();
                        // Any running command is cancelled first. On the map the mic stays hidden;
                        // elsewhere it is shown as ready and clickable.
                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment != null && currentFragment instanceof MapFrag) {
                            imgMic.setVisibility(View.GONE);
                        } else {
                            imgMic.setVisibility(View.VISIBLE);
                        }
                        imgMic.setImageResource(R.drawable.img_mic_normal);
                        pbThink.setVisibility(View.GONE);
                        wbRecord.setVisibility(View.GONE);
                        imgMic.setContentDescription(getString(R.string.mic_normal));
                        imgMic.setEnabled(true);
                        break;
                    case 12://暂不可输入，有tts播报
                        // Speaking state: the mic is shown but disabled, so a tap cannot start
                        // input over TTS.
                        speechController.cancel();
                        imgMic.setVisibility(View.VISIBLE);
                        imgMic.setImageResource(R.drawable.img_mic_speaking);
                        pbThink.setVisibility(View.GONE);
                        wbRecord.setVisibility(View.GONE);
                        imgMic.setEnabled(false);
                        imgMic.setContentDescription(getString(R.string.mic_speaking));
                        // With text, the reply is split into parts of at most 510 chars, SCO is
                        // requested, and only when SCO reports state 2 are the parts passed to
                        // SpeechHelper in order. Null or empty text only changes the mic, which is
                        // how onSpeechStart uses it.
                        if (!TextUtils.isEmpty(content)) {
                            contentParts.clear();
                            splitContent(content);

                            AiuiController.getInstance().setBluetoothSco(2, new PicoApplication.ScoStateListener() {
                                @Override
                                public void onScoStateChanged(int state) {
                                    if (state == 2) {

                                        Logger.logInfo(tag, "准备播放结果 0");
                                        if (contentParts.size() > 0) {
                                            Logger.logInfo(tag, "准备播放结果 1");
                                            for (int i = 0; i < contentParts.size(); i++) {
                                                synchronized (this) {
                                                    Logger.logInfo(tag, "准备播放结果 2");
                                                    SpeechHelper.getInstance().speak(contentParts.get(i));
                                                }
                                            }

                                        }
                                    }
                                }
                            });
                        }
                        break;

                    case 13://正在录音，显示音量
                        // Recording replaces the mic with the wave bars and sets their level from
                        // percent.
                        imgMic.setVisibility(View.GONE);
                        pbThink.setVisibility(View.GONE);
                        wbRecord.setVisibility(View.VISIBLE);
                        imgMic.setEnabled(false);
                        imgMic.setContentDescription(getString(R.string.mic_recording));
                        wbRecord.setCurPercent(percent);
                        break;
                    case 14://输入完毕，显示为正在理解的状态
                        // Thinking is entered only from recording, so an end message after a
                        // cancel or reset does nothing.
                        if (currentState.equals(getString(R.string.mic_recording))) {
                            imgMic.setVisibility(View.GONE);
                            pbThink.setVisibility(View.VISIBLE);
                            wbRecord.setVisibility(View.GONE);
                            imgMic.setEnabled(false);
                            imgMic.setContentDescription(getString(R.string.mic_thinking));
                            // Watchdog: if the mic is still thinking after 3000 ms, it is set back
                            // to ready and, as in onSpeechFinish, recognition restarts for a
                            // choice list or paused audio resumes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //表示结束回调未收到
                                    if ((imgMic.getContentDescription().toString().equals(getString(R.string.mic_thinking)))) {
                                        showMessage(11, null, 0);
                                        if (!startRecognitionIfChoosing()) {
                                            AudioPlayer.getInstance().resumeAfterFocus();
                                        }
                                    }
                                }
                            }, 3000);
                        }
                        break;
                    case 15://录音中更新音量
                        // Volume updates are ignored unless recording, so late updates do nothing
                        // once recording ends.
                        if (currentState.equals(getString(R.string.mic_recording))) {
                            wbRecord.setCurPercent(percent);

                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts to the UI thread. A non-empty state is shown only on MainFrag, and the connected state
     * also dismisses any snackbar; a non-empty hint is shown as a snackbar on the container with
     * the given duration code.
     */
    private void showStatus(final String state, final String hint, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof MainFrag) {
                    if (!TextUtils.isEmpty(state)) {
                        ((MainFrag) currentFragment).setConnectionState(state);
                        if (state.equals(getString(R.string.connected))) {
                            AppHelper.getInstance().dismissSnackbar();
                        }
                    }
                }
                if (!TextUtils.isEmpty(hint)) {
                    AppHelper.getInstance().showSnackbar(MainActivity.this, flContainer, hint, duration);
                }

            }
        });
    }

    private void initListeners() {
        // Messages from DeviceChecker appear as snackbar hints.
        DeviceChecker.getInstance().setListener(new DeviceChecker.MessageListener() {
            @Override
            public void onMessage(String message) {
                showStatus(null, message, 1);
            }
        });
        imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A mic tap needs a ready voice device, all permissions and a network; each
                // failing check shows its own hint instead. On success SCO is requested and the
                // command starts only once SCO reports state 2.
                if (PreferenceStore.getInstance().isVoiceReady()) {
                    if (DeviceChecker.getInstance().allPermissionsGranted()) {
                        if (DeviceChecker.getInstance().checkNetwork(MainActivity.this)) {
                            AiuiController.getInstance().setBluetoothSco(2, new PicoApplication.ScoStateListener() {
                                @Override
                                public void onScoStateChanged(int state) {
                                    if (state == 2) {

                                        speechController.startCommand();
                                    }
                                }
                            });
                        } else {
                            showStatus(null, getString(R.string.no_network), 1);

                        }
                    } else {

                        showStatus(null, getString(R.string.authority_not_complete), 1);
                    }
                } else {
                    AppHelper.getInstance().showToast(MainActivity.this, getString(R.string.please_connect_first));
                }
            }
        });
        // TTS start, finish and error come back to onSpeechStart, onSpeechFinish and onError.
        SpeechHelper.getInstance().setCallback(this);
    }

    private void initViews() {

        // The first MainFrag is committed with commit(), running here in onCreate before any state
        // is saved; later transactions use commitAllowingStateLoss.
        fragmentManager.beginTransaction().add(R.id.fl_container, new MainFrag()).commit();

        navView.setNavigationItemSelectedListener(this);
        tvVersion.setText(AppHelper.getInstance().getAppVersionName(this));
    }

    private void switchFragment(Fragment targetFragment) {
        // The mic is shown again first when it is ready or speaking, since the map may have hidden
        // it.
        updateMicVisibility();
        // While a map fragment exists it stays hidden under the top fragment. Only the top
        // fragment is removed, or hidden if it is the map, so the map keeps its state.
        if (mapFragment != null) {
            FragmentTransaction switchTransaction = fragmentManager.beginTransaction().hide(mapFragment);
            if (getCurrentFragment() != mapFragment)
                switchTransaction.remove(getCurrentFragment());
            switchTransaction.add(R.id.fl_container, targetFragment).commitAllowingStateLoss();
        } else if (!(getCurrentFragment() instanceof MainFrag) || !(targetFragment instanceof MainFrag)) {
            Logger.logInfo(tag, "switchFrag: --新建frag-->");
            fragmentManager.beginTransaction().replace(R.id.fl_container, targetFragment).commitAllowingStateLoss();
        }
    }

    private Fragment getCurrentFragment() {
        // Fragments are scanned from last to first, and the first one of the seven content types
        // is returned, so the latest-added content fragment wins and other fragments such as
        // GuideInitFrag are skipped. Returns null when none is present, including when the list is
        // empty.
        List<Fragment> childFragments = fragmentManager.getFragments();
        if (childFragments.size() > 0) {
            // 从后往前找最上层的内容fragment
            for (int i = childFragments.size() - 1; i >= 0; i--) {
                Fragment childFragment = childFragments.get(i);
                if (childFragment instanceof MainFrag || childFragment instanceof GuideFrag || childFragment instanceof MediaFrag
                        || childFragment instanceof PhoneCallFrag || childFragment instanceof NearbyFrag || childFragment instanceof ChooseFrag || childFragment instanceof MapFrag) {
                    return childFragment;
                }
            }
        }
        return null;
    }

    private void updateMicVisibility() {
        // Recording and thinking states keep whatever visibility they have; only the ready and
        // speaking states force the mic visible.
        String currentState = imgMic.getContentDescription().toString();
        if (currentState.equals(getString(R.string.mic_normal))
                || currentState.equals(getString(R.string.mic_speaking))) {
            imgMic.setVisibility(View.VISIBLE);
        }
    }

    private void connectDevice() {
        // Does nothing until a device id is stored. The listener is set even when a check fails,
        // so BLE callbacks still reach this activity; connect starts only when the permission,
        // Bluetooth and network checks all pass.
        if (!TextUtils.isEmpty(PreferenceStore.getInstance().getDeviceId(MainActivity.this))) {
            BleManager.getInstance().setListener(MainActivity.this);
            if (DeviceChecker.getInstance().allPermissionsGranted() && DeviceChecker.getInstance().checkBluetooth(MainActivity.this) && DeviceChecker.getInstance().checkNetwork(MainActivity.this)) {
                Logger.logInfo(tag, "connectingDevice: ---->" + AIUISetting.getLocationEnable());
                Logger.logInfo(tag, "connectingDevice: ---开始搜搜-->");
                BleManager.getInstance().connect();
            }
        }
    }

    /**
     * true binds with BIND_AUTO_CREATE, creating the service if needed; false unbinds only when
     * validateBound is set, then clears it.
     */
    private void bindValidateService(boolean isBind) {
        if (isBind) {
            bindService(new Intent(MainActivity.this, ValidateService.class), validateConnection, BIND_AUTO_CREATE);
        } else {
            if (validateBound) {
                unbindService(validateConnection);
                validateBound = false;
            }
        }
    }

    @Override
    public void onConnectStateChanged(boolean connected, BluetoothGatt gatt) {
        if (connected) {
            // The connected address has its colons removed and is lower-cased before it is
            // compared with the stored id, so the stored id must be in that form; a different
            // device opens DeviceBindActivity instead.
            String deviceId = BleManager.getInstance().getTargetAddress().replace(":", "").toLowerCase();
            if (deviceId.equals(PreferenceStore.getInstance().getDeviceId(this))) {
                // Validation is bound for every build whose file_name string is not SOGOOD.
                if (!getString(R.string.file_name).equals("SOGOOD"))
                    bindValidateService(true);
                Logger.logInfo(tag, "onConnectStateChanged ohhhhh!!!");
                showStatus(getString(R.string.connected), null, 0);
                // The presenter gets the stored availability and the device id before wakeup
                // starts.
                speechController.submit(PreferenceStore.getInstance().getAvailable(this), deviceId);
                WakeupManager.getInstance().startWakeup();
            } else {
                startActivity(new Intent(MainActivity.this, DeviceBindActivity.class));
            }
        } else {
            // On disconnect, wakeup is released, the status shows disconnected and playback is
            // paused.
            WakeupManager.getInstance().release();
            showStatus(getString(R.string.disconnected), null, 0);
            AudioPlayer.getInstance().pauseOnInterrupt();

        }
    }

    @Override
    public void onBleStateChanged(final int errorCode) {
        // Codes 6, 7 and 8 all show disconnected with the connect-Bluetooth hint, code 7 only when
        // no scan is running; other codes are ignored.
        switch (errorCode) {
            case 6:
                showStatus(getString(R.string.disconnected), getString(R.string.connect_bt), 4);
                break;
            case 7:
                if (!BleManager.getInstance().isScanning()) {
                    showStatus(getString(R.string.disconnected), getString(R.string.connect_bt), 4);
                }
                break;
            case 8:
                showStatus(getString(R.string.disconnected), getString(R.string.connect_bt), 4);
                break;
            default:
                break;
        }

    }

    @Override
    public void onScanStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finished scan that found nothing shows the can't-find hint.
                showStatus(getString(R.string.disconnected), getString(R.string.can_not_find_ble), 4);
            }
        });
    }

    @Override
    public void onBleNotSupported() {

        showStatus(getString(R.string.disconnected), getString(R.string.not_support_ble), 4);
    }

    @Override
    public void showScanning() {
        // Shows the connecting state without a hint.
        showStatus(getString(R.string.connecting), null, 0);
    }

    @Override
    public void onScanError(int error) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer before anything else.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawer(Gravity.START);
            else {
                if (getCurrentFragment() instanceof MainFrag) {
                    // Two back presses on the main screen within 1500 ms exit. For example, a
                    // press at 10000 ms shows the toast and is consumed; a press at 11200 ms, 1200
                    // ms later, exits, while one at 11600 ms shows the toast again.
                    if ((System.currentTimeMillis() - lastBackPressTime) > 1500) {
                        AppHelper.getInstance().showToast(this, getString(R.string.press_again_to_exit));
                        lastBackPressTime = System.currentTimeMillis();
                        return true;
                    } else {

                        // Exit path: unbinds validation, broadcasts exit, tears down, reports the
                        // kill to analytics and ends the process.
                        bindValidateService(false);
                        AppHelper.getInstance().sendExitBroadcast(this);
                        onDestroy();
                        finish();
                        MobclickAgent.onKillProcess(this);
                        System.exit(1);
                    }
                } else if (getCurrentFragment() instanceof MapFrag) {
                    // From the map, the map is hidden rather than removed and a MainFrag is added
                    // over it, so mapFragment remains; the mic resets after 500 ms.
                    fragmentManager.beginTransaction().hide(mapFragment).add(R.id.fl_container, new MainFrag()).commitAllowingStateLoss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(11, null, 0);
                        }
                    }, 500);
                } else {
                    // Any other content fragment returns home through switchFragment.
                    switchFragment(new MainFrag());
                }
            }

        }
        // Only the first back press on the main screen returns true.
        return false;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void onDataReceived(final byte[] data) {
        // The last byte is read before posting, so data must be non-empty. Only a last byte of
        // -124 acts, and only with a ready device, permissions and network; with no ready device
        // any data shows the connect toast.
        final byte last = data[data.length - 1];
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (PreferenceStore.getInstance().isVoiceReady()) {
                    if (last == -124) {
                        if (DeviceChecker.getInstance().allPermissionsGranted()) {
                            if (DeviceChecker.getInstance().checkNetwork(MainActivity.this)) {
                                Logger.logInfo(tag, "mic 当前状态--->" + imgMic.getContentDescription());
                                // The byte toggles input: when not recording it starts a command
                                // once SCO reaches state 2, and when recording it cancels and
                                // resets the mic to ready.
                                if (!imgMic.getContentDescription().equals(getString(R.string.mic_recording))) {
                                    AiuiController.getInstance().setBluetoothSco(2, new PicoApplication.ScoStateListener() {
                                        @Override
                                        public void onScoStateChanged(int state) {
                                            if (state == 2) {
                                                speechController.startCommand();
                                            }

                                        }
                                    });
                                } else if (imgMic.getContentDescription().equals(getString(R.string.mic_recording))) {
                                    speechController.cancel();
                                    showMessage(11, null, 0);
                                }
                            } else {
                                showStatus(null, getString(R.string.no_network), 1);
                            }
                        } else {
                            showStatus(null, getString(R.string.authority_not_complete), 1);
                        }
                    }
                } else {
                    AppHelper.getInstance().showToast(MainActivity.this, getString(R.string.please_connect_first));
                }
            }
        });

    }

    @Override
    public void onResult(Contract.Actions controller) {
        // Stores the presenter; onCreate calls this.
        this.speechController = controller;
    }

    @Override
    public void onSpeechStart() {
        // Null content only switches the mic to speaking; no text is queued.
        showMessage(12, null, 0);
    }

    @Override
    public void onSpeechProgress(int progress) {

    }

    @Override
    public void onSpeechFinish() {
        // After TTS the mic returns to ready; a non-audio choice list listens again, otherwise
        // audio paused for focus resumes.
        showMessage(11, null, 0);
        if (!startRecognitionIfChoosing()) {
            AudioPlayer.getInstance().resumeAfterFocus();
        }
    }

    /**
     * Returns true once re-listening has been requested, even though startCommand runs only after
     * SCO reports state 2. Audio choice lists do not re-listen.
     */
    private boolean startRecognitionIfChoosing() {
        if (getCurrentFragment() instanceof ChooseFrag) {
            if (((ChooseFrag) getCurrentFragment()).getCurrentType() != MultiOption.TYPE_AUDIO) {
                AiuiController.getInstance().setBluetoothSco(2, new PicoApplication.ScoStateListener() {

                    @Override
                    public void onScoStateChanged(int state) {
                        if (state == 2) {
                            speechController.startCommand();
                        }
                    }
                });

                return true;
            }
        }
        return false;
    }

    @Override
    public void onError() {

        // On a TTS error the mic resets and a choice list listens again, but paused audio is not
        // resumed here.
        showMessage(11, null, 0);
        startRecognitionIfChoosing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseAction(ChooseAction action) {
        // Codes: -9 replays the device trigger byte, -8 stops music, -6 goes home, -5 shows the
        // playlist, -3 leaves navigation; others are ignored.
        switch (action.getAction()) {
            case -9:
                onDataReceived(new byte[]{-124});
                break;
            case -8:
                // On the main screen the music view is reset; elsewhere the player is stopped.
                if (getCurrentFragment() instanceof MainFrag) {
                    ((MainFrag) getCurrentFragment()).resetMusicView();
                } else {
                    AudioPlayer.getInstance().stop();
                }
                break;

            case -6:
                showResult(10, null);
                break;
            case -5:
                ArrayList<MultiOption> playList = (ArrayList<MultiOption>) AudioPlayer.getInstance().getPlaylist();
                // A non-empty playlist is shown as a choice list under the key dt_options together
                // with a short spoken reply; a null or empty list only gets a spoken reply.
                if (playList != null && playList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("dt_options", playList);
                    showResult(5, bundle);
                    showMessage(12, "好的", 0);
                } else {
                    showMessage(12, "暂无列表信息", 0);
                }
                break;
            case -3:
                // Navigation is quit on the map before the map is dropped.
                if (mapFragment != null) {
                    ((MapFrag) mapFragment).quitNavi();
                }
                resetToMainFragment();
                break;
            default:
                break;
        }
    }

    public void resetToMainFragment() {
        // Clearing mapFragment makes later switches replace the container again. The replace
        // removes every fragment in the container, the hidden map included, and the mic resets to
        // ready after 500 ms.
        mapFragment = null;
        fragmentManager.beginTransaction().replace(R.id.fl_container, new MainFrag()).commitAllowingStateLoss();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(11, null, 0);
            }
        }, 500);
    }
}
