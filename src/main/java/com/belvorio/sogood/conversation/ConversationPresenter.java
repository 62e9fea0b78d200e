/*
 * Turns voice-assistant results into actions on the device: recording, music, app launch, calls,
 * nearby place search, navigation and location replies. startCommand plays a cue, then starts a
 * VoiceRecorder after a delay, and the recorder callback streams audio chunks to ByteDataUseCase
 * until a result arrives. AiuiController delivers results to onResult, which sets responseReceived
 * and passes them to handleResponse. handleResponse picks a branch by response type, and several
 * branches start asynchronous location, map-search or HTTP calls whose callbacks report back
 * through the view. cancel stops the recorder, restarts wake-up listening and runs ClearUseCase;
 * startRecording and stopRecording share one recorder field under the instance lock.
 */
package com.belvorio.sogood.conversation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.netlocation.AMapNetworkLocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.google.gson.Gson;
import com.iflytek.location.LocationListener;
import com.iflytek.location.PosLocator;
import com.iflytek.location.result.LocResult;
import com.iflytek.location.result.NetLocResult;
import com.belvorio.common.device.AppContextHolder;
import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.base.PicoApplication;
import com.belvorio.sogood.bean.DistanceOrder;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.mvp.contract.Contract;
import com.belvorio.sogood.mvp.core.UseCase;
import com.belvorio.sogood.mvp.core.UseCaseHandler;
import com.belvorio.sogood.mvp.usecase.AgentInitUseCase;
import com.belvorio.sogood.mvp.usecase.ByteDataUseCase;
import com.belvorio.sogood.mvp.usecase.ClearUseCase;
import com.belvorio.sogood.mvp.usecase.LogUseCase;
import com.belvorio.sogood.mvp.usecase.response.LabelResponse;
import com.belvorio.sogood.mvp.usecase.response.MultiOptionResponse;
import com.belvorio.sogood.mvp.usecase.response.NoteResponse;
import com.belvorio.sogood.mvp.usecase.response.OptionsResponse;
import com.belvorio.sogood.mvp.usecase.response.PairResponse;
import com.belvorio.sogood.mvp.usecase.response.PlainResponse;
import com.belvorio.sogood.mvp.usecase.response.QuadResponse;
import com.belvorio.sogood.mvp.usecase.response.SimpleStringResponse;
import com.belvorio.sogood.mvp.usecase.response.TagResponse;
import com.belvorio.sogood.mvp.usecase.response.TitledResponse;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.GeocodeClient;
import com.belvorio.sogood.player.LocationHelper;
import com.belvorio.sogood.player.NaviGuide;
import com.belvorio.sogood.player.PreferenceStore;
import com.belvorio.sogood.player.SpeechHelper;
import com.belvorio.sogood.player.VoiceRecorder;
import com.belvorio.sogood.player.WakeupManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationPresenter implements Contract.Actions, AiuiController.ResultCallback {

	/**
	 * Rewritten by every startCommand call: 500 ms for the normal cue, 1000 ms for the wake cue.
	 */
	private static int delayMillis = 500;
	/**
	 * Public so other code can ask for the longer wake cue; the delayed recording task sets it
	 * back to false, so it covers one command only.
	 */
	public static boolean useLongDelay = false;

	/**
	 * Assigned as the last step of the constructor, so getInstance returns null until a presenter
	 * has been built, and each new presenter replaces the one before it.
	 */
	private static ConversationPresenter instance;

	private final Contract.View view;
	private final UseCaseHandler useCaseHandler;
	private LogUseCase logUseCase;
	private ClearUseCase clearUseCase;
	private ByteDataUseCase byteDataUseCase;
	private AgentInitUseCase agentInitUseCase;

	private Context context;

	/**
	 * Cleared by startCommand and set by onResult; while it is false, the recorder callback keeps
	 * sending audio and showing volume.
	 */
	private boolean responseReceived;
	/**
	 * Retry count for the nearby POI search; handleResponse resets it to 0 before the first
	 * search, and searchPoi raises it on each empty result.
	 */
	private int searchRetries;

	/**
	 * Created in init without a Looper argument, so it is bound to the looper of the thread that
	 * builds the presenter, and the delayed recording start runs there.
	 */
	private Handler handler;
	private VoiceRecorder voiceRecorder;
	private VoiceRecorder.RecorderCallback recorderCallback;

	private AudioPlayer audioPlayer;

	public static ConversationPresenter getInstance() {
		return instance;
	}

	/**
	 * Passes this presenter to the view, registers for AiuiController results and phone-state
	 * changes in init, and only then publishes the instance.
	 */
	public ConversationPresenter(Contract.View view, UseCaseHandler useCaseHandler,
								 LogUseCase logUseCase, ClearUseCase clearUseCase,
								 ByteDataUseCase byteDataUseCase, AgentInitUseCase agentInitUseCase) {
		this.view = view;
		this.useCaseHandler = useCaseHandler;

		this.logUseCase = logUseCase;
		this.clearUseCase = clearUseCase;
		this.byteDataUseCase = byteDataUseCase;
		this.agentInitUseCase = agentInitUseCase;
		this.view.onResult(this);
		init();
		instance = this;
	}

	/**
	 * Wires this presenter into the singletons: the application context, the AIUI result callback,
	 * the recorder callback and the call-state listener.
	 */
	private void init() {
		context = AppContextHolder.getInstance().getApplicationContext();
		handler = new Handler();

		AiuiController.getInstance().setResultCallback(this);

		recorderCallback = new VoiceRecorder.RecorderCallback() {
			@Override
			public void onSpeechStart() {
				super.onSpeechStart();
			}

			@Override
			public void onAudio(byte[] data, int size, int volume) {
				super.onAudio(data, size, volume);

				// Chunks are forwarded only until a result has been received; the volume is scaled
				// by 1/100, so a volume of 50 is shown as 0.5.
				if (!responseReceived) {
					view.showMessage(15, null, volume / 100F);
					// Each audio chunk is wrapped in its own ByteDataRequest; the empty response
					// is ignored.
					useCaseHandler.execute(byteDataUseCase, new ByteDataUseCase.ByteDataRequest(data), new UseCase.UseCaseCallback<ByteDataUseCase.EmptyResponse>() {
						@Override
						public void onResult(ByteDataUseCase.EmptyResponse response) {

						}
					});
				}
			}

			@Override
			public void onSpeechEnd() {
				super.onSpeechEnd();
				if (!responseReceived) {
					view.showMessage(14, null, 0);
				}
				// The end of speech always leads to cancel, which stops this recorder and restarts
				// wake-up listening, whether or not a result came.
				ConversationPresenter.this.cancel();
			}
		};

		audioPlayer = AudioPlayer.getInstance();
		// Ringing or off-hook pauses playback; returning to idle resumes it. Other states are
		// ignored.
		PicoApplication.getInstance().setCallStateListener(new PicoApplication.CallStateListener() {
			@Override
			public void onCallStateChanged(int state) {
				switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
					case TelephonyManager.CALL_STATE_OFFHOOK:
						AudioPlayer.getInstance().pauseOnInterrupt();
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						view.showMessage(11, null, 0);
						AudioPlayer.getInstance().resume();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void submit(String appKey, String deviceId) {
		useCaseHandler.execute(agentInitUseCase, new AgentInitUseCase.AgentRequest(appKey, deviceId), new UseCase.UseCaseCallback<AgentInitUseCase.AgentResponse>() {
			@Override
			public void onResult(AgentInitUseCase.AgentResponse response) {
				view.setLoading(false);
				AiuiController.getInstance().setAgent(response.getAgent());

				PosLocator.getInstance(context).asyncGetLocation(0, new LocationListener() {
					@Override
					public void onResult(LocResult result) {
						Logger.logInfo("ConversationPresenter", "onResult: --高德定位返回-->");
						Logger.logInfo("ConversationPresenter", "onSuccess: ---->" + new AMapNetworkLocationClient(context).getNetworkLocation());
						// The location result is cast to NetLocResult; its latitude and longitude
						// are narrowed to float and stored as strings in PreferenceStore.
						NetLocResult locResult = (NetLocResult) result;
						float lat = (float) locResult.getLat();
						float lon = (float) locResult.getLon();
						PreferenceStore.getInstance().setLat("" + lat);
						PreferenceStore.getInstance().setLon("" + lon);
						Logger.logInfo("ConversationPresenter", "onResult: --->" + lat + "\n" + "--->" + lon);
					}
				});
			}
		});
	}

	@Override
	public void startCommand() {
		Logger.logInfo("leojq", "startCommand: --开始录音-->");
		responseReceived = false;
		SpeechHelper.getInstance().stopSpeech();
		AudioPlayer.getInstance().pauseOnFocusLoss();
		AppHelper.getInstance().hideWindow();
		useCaseHandler.execute(logUseCase, new LogUseCase.LogRequest(), new UseCase.UseCaseCallback<LogUseCase.LogResponse>() {
			@Override
			public void onResult(LogUseCase.LogResponse response) {

			}
		});

		// Normal commands use the start sound and a 500 ms delay; when useLongDelay is set, the
		// wake sound and a 1000 ms delay are used instead.
		if (!useLongDelay) {
			delayMillis = 500;
			AudioPlayer.getInstance().playStartSound();
		} else {
			delayMillis = 1000;
			AudioPlayer.getInstance().playWakeSound();
		}
		// Wake-up listening is stopped before recording starts; cancel starts it again.
		WakeupManager.getInstance().stopWakeup();

		// Prepares a looper on a calling thread that has none; the posted task still runs on the
		// handler's own looper.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRecording();
				useLongDelay = false;
			}
		}, delayMillis);
	}

	@Override
	public void cancel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				stopRecording();
				WakeupManager.getInstance().startWakeup();
			}
		}).start();

		useCaseHandler.execute(clearUseCase, new ClearUseCase.ClearRequest(), new UseCase.UseCaseCallback<ClearUseCase.StringResponse>() {
			@Override
			public void onResult(ClearUseCase.StringResponse response) {

			}
		});
	}

	@Override
	public void onResult(UseCase.ResponseValues responseValues) {
		if (responseValues != null && (responseValues instanceof ClearUseCase.StringResponse)) {
			responseReceived = true;
			handleResponse((ClearUseCase.StringResponse) responseValues);
		}
	}

	/**
	 * Checks the response types in a fixed order and only the first matching branch runs, so a
	 * response that matches more than one type goes to the earlier branch. A response matching
	 * none of them does nothing.
	 */
	private void handleResponse(ClearUseCase.StringResponse response) {
		if (response == null) {
			return;
		}

		if (response instanceof QuadResponse) {//音乐结果
			handleMusic((QuadResponse) response);
		} else if (response instanceof NoteResponse) {
			String note = ((NoteResponse) response).getMessage();
			if (TextUtils.isEmpty(note)) {
				view.showMessage(11, null, 0);
			} else {
				view.showMessage(12, note, 0);
			}
		} else if (response instanceof MultiOptionResponse) {//播放结果
			MultiOptionResponse optionResponse = (MultiOptionResponse) response;
			List<MultiOption> options = optionResponse.getOptions();
			// A null or empty option list leaves the current playlist and views unchanged.
			if (options != null && options.size() > 0) {
				audioPlayer.setPlaylist(optionResponse.getOptions());
				view.showMessage(11, null, 0);
				view.clearViews();
			}
		} else if (response instanceof TitledResponse) {//打开APP结果
			TitledResponse appResponse = (TitledResponse) response;

			// Only the subtitles LAUNCH and EXIT are handled; a launch reports the app title on
			// success and a failure string otherwise, and any other subtitle shows nothing.
			if (appResponse.getSubtitle().equals("LAUNCH")) {
				//打开app
				if (!AppHelper.getInstance().launchAppByName(context, appResponse.getTitle())) {
					view.showMessage(12, context.getString(R.string.app_open_failed), 0);
				} else {
					AppHelper.getInstance().hideWindow();
					view.showMessage(12, "将为您打开：" + appResponse.getTitle(), 0);
				}
			} else if (appResponse.getSubtitle().equals("EXIT")) {
				//退出app
				view.showMessage(12, "抱歉,目前只支持打开指令", 0);
			}
		} else if (response instanceof SimpleStringResponse) {
			AudioPlayer.getInstance().playTimeoutSound();
			view.showMessage(11, "", 0f);
		} else if (response instanceof OptionsResponse) {//附近搜索
			OptionsResponse optionsResponse = (OptionsResponse) response;
			AppHelper.getInstance().showWindow();
			// The list is cast to ArrayList because Bundle.putParcelableArrayList needs one.
			ArrayList<MultiOption> options = (ArrayList<MultiOption>) optionsResponse.getOptions();

			// Ready-made options are shown at once under the key dt_options and the same list is
			// posted on EventBus. Without options, a non-empty code starts a location-based
			// search; with neither, a no-place message is shown.
			if (options != null && options.size() > 0) {
				Logger.logInfo("ConversationPresenter", "handleResponse: --收到map信息-->");
				Bundle args = new Bundle();
				args.putParcelableArrayList("dt_options", options);
				view.showResult(5, args);
				EventBus.getDefault().post(args.getParcelableArrayList("dt_options"));
			} else if (!TextUtils.isEmpty(optionsResponse.getCode())) {
				Logger.logInfo("ConversationPresenter", "handleResponse: ---对话presen 关键字--->" + optionsResponse.getCode());
				// Takes the nearby POI search when the label holds a proximity word or the code
				// matches the category list; otherwise the code is used as a free-text suggestion
				// query.
				if (AiuiController.getInstance().containsAny("周边,附近,周围,最近", optionsResponse.getLabel())
						|| AiuiController.getInstance().matchesKeywords("厕所,ATM,银行,加油站,地铁站,公交站,公交车站,商场,电影院,停车场,超市,医院,景点,KTV,餐厅,小吃,美食,火锅,自助餐,足疗,快递,药店,咖啡厅,宾馆,酒店,旅馆,茶餐厅,网吧,洗手间,火车站,汽车站,修车,体育馆,游泳馆,公园,游乐园,农家乐,温泉,动物园,植物园,诊所,理发店,学校,便利店,书店,花店,步行街", optionsResponse.getCode(), true)) {
					searchRetries = 0;
					// Every POI search starts at a 10000 m radius, with the retry counter reset.
					searchPoi(optionsResponse.getMessage(), optionsResponse.getCode(), 10000);
				} else {
					searchSuggestion(optionsResponse.getMessage(), optionsResponse.getCode());
				}
			} else {
				view.showMessage(12, "抱歉，没有搜索到对应地点", 0);
			}

		} else if (response instanceof LabelResponse) {//导航结果
			String json = ((LabelResponse) response).getLabel();
			if (!TextUtils.isEmpty(json)) {
				view.showMessage(11, null, 0);
				// The label holds a JSON MultiOption that Gson parses into the destination. If the
				// navigation manager is not yet initialised, NaviGuide is initialised with the
				// host activity first, and the destination is shown only on success.
				final MultiOption option = new Gson().fromJson(json, MultiOption.class);
				if (option != null) {
					if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
						Bundle args = new Bundle();
						args.putParcelable("dt_destination", option);
						view.showResult(7, args);
					} else {
						NaviGuide.getInstance().init(view.getHostActivity(), new NaviGuide.InitCallback() {
							@Override
							public void onSuccess() {
								Bundle args = new Bundle();
								args.putParcelable("dt_destination", option);
								view.showResult(7, args);
							}

							@Override
							public void onFailure() {

							}
						});
					}
				}

			} else {
				view.showMessage(12, "抱歉，您还没有设置该信息，您可以在导航页面中进行设置", 0);
			}
		} else if (response instanceof TagResponse) {
			// Asks for a fresh location and reads the address back; failure shows the
			// locate-failed string.
			LocationHelper.getInstance().startLocation(context, new LocationHelper.LocationCallback() {
				@Override
				public void onFailure() {
					super.onFailure();
					view.showMessage(12, context.getString(R.string.locate_failed), 0);
				}

				@Override
				public void onLocation(double latitude, double longitude, String city, String address) {
					super.onLocation(latitude, longitude, city, address);
					view.showMessage(12, "您的位置在：" + address, 0);
				}
			}, true);
		} else if (response instanceof PairResponse) {//打电话结果
			handleCall((PairResponse) response);
		} else if (response instanceof PlainResponse) {
			view.showMessage(12, response.getMessage(), 0);
		}
	}


	/**
	 * Gets the current location, then runs a nearby POI search around it with the given radius,
	 * turning each hit into a destination option. An empty answer retries with a larger radius, up
	 * to three times.
	 */
	private void searchPoi(String category, String keyword, int radius) {
		// The loading indicator is raised only when AppConfig.nearbyShown is false, but the result
		// path below always clears it.
		if (!AppConfig.nearbyShown) {
			view.setLoading(true);
		}
		LocationHelper.getInstance().startLocation(PicoApplication.getInstance().getContext(), new LocationHelper.LocationCallback() {
			@Override
			public void onFailure() {
				super.onFailure();
				view.showMessage(12, context.getString(R.string.locate_failed), 0);
				view.setLoading(false);
			}

			@Override
			public void onLocation(double latitude, double longitude, String city, String address) {
				super.onLocation(latitude, longitude, city, address);
				Logger.logInfo("ConversationPresenter", "onLocationInfoGet: ---->" + latitude + "\n" + "--->" + longitude);
				final LatLng curLocation = new LatLng(latitude, longitude);
				final PoiSearch search = PoiSearch.newInstance();
				search.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
					@Override
					public void onGetPoiResult(PoiResult result) {
						final ArrayList<MultiOption> options = new ArrayList<>();
						if (result != null) {
							Logger.logInfo("ConversationPresenter", "onGetPoiResult: ---->" + result.getTotalPoiNum());
							List<PoiInfo> poiInfoList = result.getAllPoi();
							if (poiInfoList != null && poiInfoList.size() > 0) {
								for (int poi = 0; poi < poiInfoList.size(); poi++) {
									PoiInfo poiInfo = poiInfoList.get(poi);
									Logger.logInfo("leojq", "onGetPoiResult: ---->" + poiInfo.toString());
									MultiOption poiOption = new MultiOption();
									poiOption.setIndex(poi + 1);
									poiOption.setType(MultiOption.TYPE_DESTINATION);
									poiOption.setName(poiInfo.getName());
									poiOption.setDescribe1(poiInfo.getAddress());
									LatLng dst = poiInfo.getLocation();
									String distance = "";
									// Uses the distance from the POI detail when there is one;
									// otherwise it uses the straight-line distance from the
									// current location. Both go through
									// PreferenceStore.formatDistance.
									if (poiInfo.getPoiDetailInfo() != null) {
										distance = PreferenceStore.getInstance().formatDistance(poiInfo.getPoiDetailInfo().getDistance() + "");
									} else if (dst != null) {
										distance = PreferenceStore.getInstance().formatDistance(DistanceUtil.getDistance(curLocation, dst) + "");
									}

									poiOption.setDescribe2(distance);
									if (dst != null) {
										poiOption.setValue1(dst.latitude + "");
										poiOption.setValue2(dst.longitude + "");
									}
									options.add(poiOption);

								}
								//重新设置序号
								Collections.sort(options, new DistanceOrder());
								for (int i = 0; i < options.size(); i++) {
									options.get(i).setIndex(i + 1);
								}
							} else {
								// 无结果时扩大搜索半径重试
								if (searchRetries < 3) {
									searchRetries++;
									searchPoi(category, keyword, (searchRetries + 1) * 10000);
									search.destroy();
									return;
								} else {
									// After the third retry also comes back empty, the counter is
									// reset and the not-found message is shown; the empty list is
									// still published below.
									searchRetries = 0;
									view.showMessage(12, "抱歉，没有搜索到对应地点", 0);
								}

							}
						}
						// Runs for filled, null and final empty results: the list is shown under
						// dt_options, loading is cleared, the list is posted on EventBus and the
						// search object is released.
						Bundle args = new Bundle();
						args.putParcelableArrayList("dt_options", options);
						view.showResult(5, args);
						view.setLoading(false);
						EventBus.getDefault().post(args.getParcelableArrayList("dt_options"));
						search.destroy();
					}

					@Override
					public void onGetPoiDetailResult(PoiDetailResult result) {

					}

					@Override
					public void onGetPoiDetailResult(PoiDetailSearchResult result) {

					}

					@Override
					public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

					}
				});
				search.searchNearby(new PoiNearbySearchOption().keyword(keyword).scope(2).location(curLocation).radius(radius).pageNum(0));
			}
		}, true);

	}

	/**
	 * Gets the current location and city, then asks for place suggestions for the keyword near
	 * that point. Each suggestion becomes a destination option with a distance label, and the
	 * options are sorted by DistanceOrder.
	 */
	public void searchSuggestion(String category, String keyword) {

		if (!AppConfig.addressSearchShown) {
			view.setLoading(true);
		}
		LocationHelper.getInstance().startLocation(PicoApplication.getInstance().getContext(), new LocationHelper.LocationCallback() {
			@Override
			public void onFailure() {
				super.onFailure();
				view.showMessage(12, context.getString(R.string.locate_failed), 0);
				if (!AppConfig.addressSearchShown) {
					view.setLoading(false);
				}
			}

			@Override
			public void onLocation(final double latitude, final double longitude, final String city, String address) {
				super.onLocation(latitude, longitude, city, address);
				final SuggestionSearch search = SuggestionSearch.newInstance();
				final ArrayList<MultiOption> options = new ArrayList<>();
				search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
					@Override
					public void onGetSuggestionResult(SuggestionResult sugResult) {
						if (sugResult != null) {
							List<SuggestionResult.SuggestionInfo> suggestionInfos = sugResult.getAllSuggestions();
							if (suggestionInfos != null && suggestionInfos.size() > 0) {
								for (int poi = 0; poi < suggestionInfos.size(); poi++) {
									SuggestionResult.SuggestionInfo poiInfo = suggestionInfos.get(poi);

									LatLng dst = poiInfo.getPt();
									// The distance is cut to whole metres, so suggestions less
									// than 1 m away become 0 and are left out by the check below.
									String distance = (int) DistanceUtil.getDistance(new LatLng(latitude, longitude), dst) + "";
									if (Integer.parseInt(distance) > 0) {
										MultiOption poiOption = new MultiOption();
										poiOption.setIndex(poi + 1);
										poiOption.setType(MultiOption.TYPE_DESTINATION);
										poiOption.setName(poiInfo.getKey());
										poiOption.setDescribe1(poiInfo.getAddress());
										String distanceText;
										// 超过三位数时以公里显示，保留一位小数
										if (distance.length() > 3) {
											String kmText = distance.substring(0, distance.length() - 2);
											kmText = kmText.substring(0, kmText.length() - 1) + "." + kmText.substring(kmText.length() - 1, kmText.length()) + "km";
											distanceText = kmText;
										} else {
											distanceText = distance + "m";
										}

										poiOption.setDescribe2(distanceText);

										if (dst != null) {
											poiOption.setValue1(dst.latitude + "");
											poiOption.setValue2(dst.longitude + "");
										}
										options.add(poiOption);
									}

								}
								//重新设置序号
								Collections.sort(options, new DistanceOrder());
								for (int i = 0; i < options.size(); i++) {
									options.get(i).setIndex(i + 1);
								}
							} else {
								view.showMessage(12, "抱歉，没有搜索到对应地点", 0);
							}
						}
						// An empty or null result still publishes an empty list and clears
						// loading, but the loading flag is touched only when
						// AppConfig.addressSearchShown is false, the same rule as when it was set.
						Bundle args = new Bundle();
						args.putParcelableArrayList("dt_options", options);
						view.showResult(5, args);
						if (!AppConfig.addressSearchShown) {
							view.setLoading(false);
						}
						EventBus.getDefault().post(args.getParcelableArrayList("dt_options"));
						search.destroy();
					}
				});
				// The city from the location fix and the current point are both passed so the
				// suggestion query is tied to where the user is.
				search.requestSuggestion(new SuggestionSearchOption().keyword(keyword).location(new LatLng(latitude, longitude)).city(city));
			}
		}, true);

	}

	/**
	 * Calls directly when the response carries a number in its second field; otherwise it treats
	 * the first field as a contact name and looks it up. One match is called directly, and several
	 * matches are shown as options to pick from.
	 */
	private void handleCall(PairResponse call) {
		String number = call.getSecond();
		int byNumber;

		if (TextUtils.isEmpty(number)) {
			number = call.getFirst();
			byNumber = 0;
		} else {
			byNumber = 1;
		}
		// Ends the recording session before dialling, and pauses playback only after the call has
		// been placed.
		cancel();
		view.showMessage(11, null, 0);
		if (byNumber != 0) {
			if (!AppHelper.getInstance().callPhoneNumber(context, number)) {
				view.showMessage(12, context.getString(R.string.call_failed), 0);
			} else {
				AudioPlayer.getInstance().pauseOnInterrupt();
			}
		} else {
			ArrayList<MultiOption> options = AppHelper.getInstance().queryContactsByName(context, number);
			if (options != null && options.size() > 0) {
				if (options.size() == 1) {
					if (!AppHelper.getInstance().callPhoneNumber(context, options.get(0).getDescribe1())) {
						view.showMessage(12, context.getString(R.string.call_failed), 0);
					} else {
						AudioPlayer.getInstance().pauseOnInterrupt();
					}
				} else {
					Bundle args = new Bundle();
					args.putParcelableArrayList("dt_options", options);
					view.showResult(5, args);
				}
			} else {
				view.showMessage(12, context.getString(R.string.no_contact), 0);
			}

		}
	}

	/**
	 * Maps the response to song search terms: getName as type, getCity as keyword and getZip as
	 * artist. When both type and keyword are empty, the default list is played instead of a
	 * search.
	 */
	private void handleMusic(QuadResponse response) {
		String type = response.getName();
		String keyword = response.getCity();
		String artist = response.getZip();

		if (TextUtils.isEmpty(type) && TextUtils.isEmpty(keyword)) {
			// 参数为空时播放默认歌曲列表
			playRandomMusic();
		} else {
			Logger.logInfo("leojq", "handleMusicResponse: --查找歌曲-->");
			searchMusic(type, keyword, artist);

		}
	}

	private void playRandomMusic() {
		// Empty type, keyword and artist request the default song list. OkHttp runs these
		// callbacks on its worker threads, not on the main thread.
		GeocodeClient.getInstance().searchSongs("", "", "", new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				view.showMessage(12, AppContextHolder.getInstance().getApplicationContext().getString(R.string.play_music_failed), 0);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.body() != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response.body().string());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (jsonObject != null) {
						int errorCode = jsonObject.optInt("error_code");
						// Only error_code 22000 goes on to read song_list; any other code, and a
						// body that fails to parse, ends with no message.
						if (errorCode == 22000) {
							try {
								JSONArray jsonArray = jsonObject.getJSONArray("song_list");
								if (jsonArray != null && jsonArray.length() > 0) {
									view.showMessage(12, "将为您播放歌曲", 0);
									// Entries in the default list hold their id under song_id,
									// while search results use songid.
									queueSongs(jsonArray, "song_id");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	private void searchMusic(String type, String keyword, String artist) {
		GeocodeClient.getInstance().searchSongs(type, keyword, artist, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				view.showMessage(12, AppContextHolder.getInstance().getApplicationContext().getString(R.string.play_music_failed), 0);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				if (response.body() != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response.body().string());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (jsonObject != null) {
						int errorCode = jsonObject.optInt("error_code");

						if (errorCode == 22000) {
							JSONArray jsonArray = jsonObject.optJSONArray("song");
							if (jsonArray != null && jsonArray.length() > 0) {
								view.showMessage(12, "将为您播放歌曲", 0);
								queueSongs(jsonArray, "songid");
							}
						} else if (errorCode == 22001) {
							view.showMessage(12, "对不起,没有找到有关歌曲", 0);
						}
					}
				}
			}
		});
	}

	/**
	 * Starts one fetch per list entry, all at once, and gathers the finished songs through
	 * songEnded. The counter array shares the count of ended fetches among the callbacks.
	 */
	private void queueSongs(final JSONArray jsonArray, String idKey) {
		final List<MultiOption> options = new ArrayList<>();
		// Fetches of this queue that have ended, with or without a song.
		final int[] ended = {0};
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject entry = jsonArray.optJSONObject(i);
			String id = entry.optString(idKey);
			GeocodeClient.getInstance().fetchSong(id, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					view.showMessage(12, AppContextHolder.getInstance().getApplicationContext().getString(R.string.play_music_failed), 0);
					// Every failure path still reports to songEnded with no song, so the ended
					// count can reach the total and the songs that did arrive are still played.
					songEnded(options, null, ended, jsonArray.length());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						JSONObject songJson = new JSONObject(response.body().string());
						int errorCode = songJson.optInt("error_code");
						Logger.logInfo("leojq", "onResponse: 查询歌曲错误码:" + errorCode);
						// A song is built only for error_code 22000, using the title, author,
						// album art and id from songinfo and the file link and duration from
						// bitrate.
						if (errorCode == 22000) {
							JSONObject jsonObject = songJson.optJSONObject("songinfo");
							JSONObject bitrateObject = songJson.getJSONObject("bitrate");
							String title = jsonObject.optString("title");
							String songId = jsonObject.getString("song_id");
							String artist = jsonObject.optString("author");
							String album = jsonObject.optString("album_title");
							String icon = jsonObject.optString("pic_premium");
							String url = bitrateObject.optString("file_link");
							int duration = bitrateObject.optInt("file_duration");
							MultiOption option = new MultiOption();
							option.setName(title);
							option.setDescribe1(artist);
							option.setValue1(songId);
							option.setValue3(duration);
							option.setPicUrl(icon);
							option.setUrl(url);
							option.setType(MultiOption.TYPE_AUDIO);
							songEnded(options, option, ended, jsonArray.length());
						} else {
							view.showMessage(12, AppContextHolder.getInstance().getApplicationContext().getString(R.string.play_music_failed), 0);
							songEnded(options, null, ended, jsonArray.length());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						songEnded(options, null, ended, jsonArray.length());
					}
				}
			});
		}
	}

	/**
	 * Adds the song of an ended fetch, if any, numbered by its place; the list follows the order
	 * in which the fetches end. The playlist is handed to the player once every fetch of the
	 * queue has ended, when it holds at least one song.
	 */
	private synchronized void songEnded(List<MultiOption> options, MultiOption option, int[] ended, int total) {
		// For example, with three fetches where the second to end fails, the two songs get indices
		// 1 and 2 in the order they end. The third call to end hands the two-song list to the
		// player.
		if (option != null) {
			options.add(option);
			option.setIndex(options.size());
		}
		if (++ended[0] == total && options.size() > 0) {
			AudioPlayer.getInstance().setPlaylist(options);
			view.clearViews();
		}
	}

	/**
	 * Stops any recorder still running before replacing it, so only one recorder captures audio at
	 * a time. Holding the lock keeps this from overlapping with stopRecording, which cancel runs
	 * on its own thread.
	 */
	private synchronized void startRecording() {
		if (voiceRecorder != null) {
			voiceRecorder.stop();
		}
		voiceRecorder = new VoiceRecorder(recorderCallback);
		voiceRecorder.start();

		view.showMessage(13, null, 0);
	}

	/**
	 * Clears the field after stopping, so a repeated cancel finds nothing to stop.
	 */
	private synchronized void stopRecording() {
		if (voiceRecorder != null) {
			Logger.logInfo("ConversationPresenter", "停止录音!!!");
			voiceRecorder.stop();
			voiceRecorder = null;
		}
	}
}
