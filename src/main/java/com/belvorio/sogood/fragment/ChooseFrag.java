/*
 * Shows a list of MultiOption entries passed under "dt_options" and acts on the one picked by tap
 * or by ChooseAction events from EventBus. The first entry's type decides the prompt, the initial
 * highlight and what selection does. That type is kept in the static currentType, which every
 * instance shares. Selection plays an audio track, calls a contact, or sends a place to
 * MainActivity page 7 under "dt_destination". AppConfig.optionsShown is set when the view is built
 * and, like the EventBus registration made in onCreate, cleared in onDestroy.
 */
package com.belvorio.sogood.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.Logger;
import com.belvorio.common.device.DeviceChecker;
import com.belvorio.sogood.R;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.adapter.MultiOptionAdapter;
import com.belvorio.sogood.base.BaseFragment;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.bean.eventbus.ChooseAction;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.NaviGuide;
import com.belvorio.sogood.player.SpeechHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 让用户选择选项，包括打电话、找路线、播放音频
 */

public class ChooseFrag extends BaseFragment implements MultiOptionAdapter.OnOptionSelectedListener {

    @BindView(R.id.tv_title)TextView tvTitle;
    @BindView(R.id.rv_options)RecyclerView rvOptions;
    @BindView(R.id.ll_options)LinearLayout llOptions;
    @BindView(R.id.tv_prompt)TextView tvPrompt;
    Unbinder unbinder;

    private ArrayList<MultiOption> options;
    private MultiOptionAdapter adapter;
    private MultiOption selected;
    /**
     * Static, so getCurrentType returns the same value from any instance; it changes only when
     * loadOptions finds a non-null first option.
     */
    private static int currentType;

    public int getCurrentType() {
        return currentType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app is in the background, the device is woken and unlocked and MainActivity is
        // started. FLAG_ACTIVITY_NEW_TASK is required because the start goes through the
        // application context rather than an activity.
        if (AppHelper.getInstance().isAppInBackground(hostContext)) {
            AppHelper.getInstance().wakeUpAndUnlock();
            Intent activityIntent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName(hostContext.getPackageName(), MainActivity.class.getName());
            activityIntent.setComponent(cn);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            hostContext.getApplicationContext().startActivity(activityIntent);
        }
        // Registration pairs with the unregister in onDestroy, so ChooseAction events still arrive
        // between onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_choose, container, false);
        unbinder = ButterKnife.bind(this, view);
        AppConfig.optionsShown = true;
        loadOptions();
        initOptionListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Removes the player callback so it stops touching the list and adapter once the views are
        // unbound.
        AudioPlayer.getInstance().setListener(null);
    }

    @Override
    public void onDestroy() {
        AppConfig.optionsShown = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        SpeechHelper.getInstance().pauseSpeech();
        navigateTo(11);
        showHome();
    }

    @Override
    public void initData() {

    }

    @Subscribe
    public void onChooseAction(ChooseAction action) {
        Logger.logInfo(tag, "选择内容--->" + action.toString());
        // Action codes: -1 acts on the current selection, -4 resumes audio and returns home, -7
        // picks an entry by a 1-based number, and -2 repeats the choose prompt; any other code is
        // ignored.
        switch (action.getAction()) {
            case -1:
                onOptionSelected(selected);
                break;
            case -4:
                AudioPlayer.getInstance().resumeAfterFocus();
                showMessage("已取消");
                showHome();
                break;
            case -7:
                int which = action.getIndex();
                // The spoken number is 1-based: with 5 options, 3 selects index 2, while 0 or 6
                // fails the range check and the message names 1 to 5.
                int i = which - 1;
                if (i >= 0 && i < options.size()) {
                    selected = options.get(i);
                    // The highlight is moved before acting so the list shows the chosen entry.
                    refreshChoices(selected);
                    onOptionSelected(selected);
                } else
                    showMessage("抱歉，数字范围只能选1到" + options.size());
                break;
            case -2:
                showMessage(getString(R.string.choose_which_one));
                break;
        }
    }

    @Override
    public void onOptionSelected(MultiOption option) {
        navigateTo(11);
        // The type decides the action: audio plays, a contact is dialled, places are navigated to.
        switch (option.getType()) {
            case MultiOption.TYPE_AUDIO:
                // The option's index is reduced by one before being passed as the track position,
                // e.g. index 1 becomes 0.
                AudioPlayer.getInstance().playTrack(option, option.getIndex() - 1);
                break;
            case MultiOption.TYPE_CONTACT:
                AppHelper.getInstance().callPhoneNumber(hostContext, option.getDescribe1());
                break;
            case MultiOption.TYPE_POI:
            case MultiOption.TYPE_DESTINATION:
                // Navigation requires all permissions; without them only the
                // authority_not_complete toast appears.
                if (DeviceChecker.getInstance().allPermissionsGranted()) {
                    // If the navigation manager is already initialised, the destination goes
                    // straight to page 7. Otherwise NaviGuide initialises it first and onSuccess
                    // sends the same bundle.
                    if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
                        Bundle b = new Bundle();
                        b.putParcelable("dt_destination", option);
                        forwardToMain(7, b);
                    } else {
                        NaviGuide.getInstance().init(getActivity(), new NaviGuide.InitCallback() {
                            @Override
                            public void onSuccess() {
                                Bundle b = new Bundle();
                                b.putParcelable("dt_destination", option);
                                forwardToMain(7, b);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                } else {
                    AppHelper.getInstance().showToast(hostContext, getString(R.string.authority_not_complete));
                }
                break;
        }
    }

    private void forwardToMain(int page, Bundle b) {
        // The page is shown only when the host is a MainActivity; under another host, or once
        // detached, the call does nothing.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showResult(page, b);
        }
    }

    //读取电话号码
    private String spellNumber(String number) {
        // Builds the spoken form of a number. A leading "+86" triggers removal (replace drops
        // every occurrence), then each remaining character is passed alone to digitToChinese and
        // the results are joined in order. For example, "+8613" becomes the conversions of "1"
        // then "3". Null or empty input returns an empty string.
        String phoneNumber = "";
        if (!TextUtils.isEmpty(number)) {
            if (number.startsWith("+86"))
                number = number.replace("+86", "");

            for (int i = 0; i < number.length(); i++) {
                String num = String.valueOf(number.charAt(i));
                phoneNumber += AppHelper.getInstance().digitToChinese(num);
            }
        }
        return phoneNumber;
    }

    private void initOptionListener() {
        rvOptions.setLayoutManager(new LinearLayoutManager(hostContext));
        rvOptions.setAdapter(adapter);
        // This must run after loadOptions, which creates the adapter. Player updates move the
        // highlight only for audio lists.
        AudioPlayer.getInstance().setListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onStateChanged(MultiOption option, int state, int source, int position) {
                // Updates are dropped when no option is given, the fragment is detached, or the
                // list is not an audio list.
                if (option == null)
                    return;
                if (getActivity() == null)
                    return;
                if (currentType != MultiOption.TYPE_AUDIO)
                    return;
                // runOnUiThread moves the selection change and adapter notify onto the main
                // thread; position is used directly as the index into options.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (options.size() > 0) {
                            selected = options.get(position);
                            refreshChoices(selected);
                        }
                    }
                });
            }

            @Override
            public void onProgress(long progress, long duration) {

            }
        });
    }

    /**
     * Copies the argument list into a fresh options list, takes the first entry as selected and
     * sets currentType from it, then prepares the prompt and initial highlight by type. The
     * adapter wraps this same list, so later setChoose calls appear after notifyDataSetChanged.
     */
    private void loadOptions() {
        options = new ArrayList<>();
        if (getArguments() != null) {
            ArrayList<MultiOption> optionList = getArguments().getParcelableArrayList("dt_options");
            if (optionList != null && optionList.size() > 0) {
                options.addAll(optionList);
                selected = options.get(0);
                if (selected == null)
                    return;
                currentType = selected.getType();
                switch (selected.getType()) {
                    case MultiOption.TYPE_POI:
                    case MultiOption.TYPE_DESTINATION:
                        // Places and contacts pause audio and pre-select the first entry, which is
                        // announced along with how to choose another.
                        AudioPlayer.getInstance().pauseOnFocusLoss();
                        options.get(0).setChoose(true);
                        showMessage("将为您导航至" + selected.getName() + ",您可以说" + getString(R.string.guide_choose_prompt));
                        break;
                    case MultiOption.TYPE_CONTACT:
                        tvPrompt.setText(getString(R.string.guide_choose_prompt_phone));
                        AudioPlayer.getInstance().pauseOnFocusLoss();
                        options.get(0).setChoose(true);
                        showMessage("找到多个联系人，将拨打号码" + spellNumber(selected.getDescribe1()) + ",您可以说" + getString(R.string.guide_choose_prompt_phone));
                        break;
                    case MultiOption.TYPE_AUDIO:
                        tvPrompt.setText(getString(R.string.guide_choose_prompt_audio));
                        // For audio, the entry whose url equals the player's current option is
                        // marked and all others are unmarked; if nothing is playing, no marks
                        // change.
                        MultiOption option = AudioPlayer.getInstance().getCurrentOption();
                        if (option != null) {
                            for (int i = 0; i < options.size(); i++) {
                                if (option.getUrl().equals(options.get(i).getUrl())) {
                                    options.get(i).setChoose(true);
                                } else {
                                    options.get(i).setChoose(false);
                                }
                            }
                        }
                        break;
                }
            }
        }
        adapter = new MultiOptionAdapter(hostContext, options);
        adapter.setListener(this);
    }

    /**
     * Every entry equal to option is marked and the rest unmarked, so duplicates are all
     * highlighted. Audio compares url, contacts compare describe1, and places need both value1 and
     * value2 equal. Other types change no marks but still notify the adapter.
     */
    private void refreshChoices(MultiOption option) {
        switch (option.getType()) {
            case MultiOption.TYPE_AUDIO:
                for (int i = 0; i < options.size(); i++) {
                    if (option.getUrl().equals(options.get(i).getUrl())) {
                        options.get(i).setChoose(true);
                    } else {
                        options.get(i).setChoose(false);
                    }
                }
                break;
            case MultiOption.TYPE_CONTACT:
                for (int i = 0; i < options.size(); i++) {
                    if (option.getDescribe1().equals(options.get(i).getDescribe1())) {
                        options.get(i).setChoose(true);
                    } else {
                        options.get(i).setChoose(false);
                    }
                }
                break;
            case MultiOption.TYPE_POI:
            case MultiOption.TYPE_DESTINATION:
                for (int i = 0; i < options.size(); i++) {
                    if (option.getValue1().equals(options.get(i).getValue1()) && option.getValue2().equals(options.get(i).getValue2())) {
                        options.get(i).setChoose(true);
                    } else {
                        options.get(i).setChoose(false);
                    }
                }
                break;
        }
        adapter.notifyDataSetChanged();
    }
}
