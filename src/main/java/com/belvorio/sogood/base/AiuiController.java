/*
 * Turns the results of an AIUI agent into the app's response objects and side effects. One shared
 * controller keeps the agent in a static field, and startListening, startAudio, sendAudio and
 * sendText send messages to it; audio and text writes also carry the latitude and longitude kept
 * in PreferenceStore. The listener built by createListener parses each result event and passes its
 * intent to handleResult. handleResult first tries local keyword rules on the recognized text,
 * then dispatches on the service name to the handle* helpers, which post ChooseAction events,
 * drive AudioPlayer or build ResponseValues. Results and errors go to the registered
 * ResultCallback, and many branches also store the result in the static lastResult.
 */
package com.belvorio.sogood.base;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.netlocation.AMapNetworkLocationClient;
import com.github.promeg.pinyinhelper.Pinyin;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.location.LocationListener;
import com.iflytek.location.PosLocator;
import com.iflytek.location.result.LocResult;
import com.iflytek.location.result.NetLocResult;
import com.belvorio.common.device.AppContextHolder;
import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.bean.eventbus.ChooseAction;
import com.belvorio.sogood.fragment.GuideInitFrag;
import com.belvorio.sogood.mvp.core.UseCase;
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
import com.belvorio.sogood.player.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance, because the constructor is private. The constructor reads
 * the application context from AppContextHolder and PicoApplication, so both must be ready before
 * the first call.
 */
public class AiuiController {

	/**
	 * Replaced on every createListener call. The constructor calls createListener once, so the
	 * field is set as soon as the singleton exists.
	 */
	private AIUIListener listener;
	private Context context;
	/**
	 * Static and set by the constructor; setBluetoothSco returns early while it is null.
	 */
	private static AudioManager audioManager = null;
	private static AiuiController instance;
	/**
	 * Static and shared by every caller, set only through setAgent. Each send method and
	 * destroyAgent checks it for null, so until setAgent runs they do nothing.
	 */
	private static AIUIAgent agent;
	/**
	 * Written by handleResult and several helpers as they build a response; the local dial branch
	 * in handleResult returns without updating it.
	 */
	private static UseCase.ResponseValues lastResult;
	private ResultCallback resultCallback;
	/**
	 * indexOfPrefix takes the first match, so longer prefixes must come before shorter ones they
	 * begin with. For example, "拨打电话给" must precede "拨打". Index 2 ("拨打") is the only prefix for
	 * which handleResult also strips a suffix.
	 */
	private static final String[] dialPrefixes = {"拨打电话给", "拨打给", "拨打", "打电话给", "打给"};
	/**
	 * Stripped from a dial query only when the matched prefix is at index 2.
	 */
	private static final String[] dialSuffixes = {"的号码"};
	private TextCallback textCallback;
	public void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}
	public void setTextCallback(TextCallback textCallback) {
		this.textCallback = textCallback;
	}

	/**
	 * Creates the controller on the first call and returns that same object afterwards, so the
	 * callbacks set on it are shared by every caller.
	 */
	public static AiuiController getInstance() {

		if (instance == null) {
            instance = new AiuiController();
		}
		return instance;
	}

	public void setAgent(AIUIAgent agent) {
		AiuiController.agent = agent;
	}

	/**
	 * Events are told apart by numeric eventType. Only case 1 (results) and case 2 (errors) reach
	 * the ResultCallback; the log text labels 11, 12 and 4, which are only logged, and 6 and
	 * unknown types are ignored.
	 */
	public AIUIListener createListener() {
		listener = new AIUIListener() {
			@Override
			public void onEvent(AIUIEvent event) {

				switch (event.eventType) {
					//result事件携带结果数据，info字段包含结果，data字段包含焦点对应的二进制数据，若无则为null
					case 1: {
						try {
							// The info JSON is read along the path data[0].params.sub and
							// data[0].content[0]. A missing key makes getJSONArray or
							// getJSONObject throw, which ends handling of this event.
							JSONObject bizParamJson = new JSONObject(event.info);
							JSONArray dataArray = bizParamJson.getJSONArray("data");
							JSONObject data = dataArray.getJSONObject(0);
							JSONObject params = data.getJSONObject("params");
							String sub = params.optString("sub");
							JSONObject resultJson = data.getJSONArray("content").getJSONObject(0);
							Logger.logInfo("aiuidbg", "onEvent: --aiui response--->" + resultJson.toString());
							// A result is handled only when content[0] has cnt_id and sub is
							// "nlp". The bytes stored under that cnt_id in event.data are decoded
							// as UTF-8, and their "intent" object goes to handleResult.
							if (resultJson.has("cnt_id")) {
								if (sub.equals("nlp")) {
									String cntId = resultJson.getString("cnt_id");
									String result = new String(event.data.getByteArray(cntId), "utf-8");
									JSONObject nlpJson = new JSONObject(result);
									final JSONObject intent = nlpJson.getJSONObject("intent");
									final UseCase.ResponseValues responseValues = handleResult(intent);
									// The callback can receive null, because several handleResult
									// branches only post an event or drive the player and return
									// nothing.
									if(resultCallback != null) {
										resultCallback.onResult(responseValues);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					}


					case 6: {

						break;
					}

					case 11: {
						Logger.logInfo("aiuidbg", "onEvent: ---EVENT_START_RECORD-->");
						break;
					}

					case 12: {
						Logger.logInfo("aiuidbg", "onEvent: ---EVENT_STOP_RECORD-->");
						break;
					}

					case 2: {
						Logger.logInfo("aiuidbg", "onEvent: ---EVENT_error-->");
						// handleError returns null for codes below 10106, and the callback is
						// still invoked with that null.
						UseCase.ResponseValues errResponseValues = handleError(event);
						if(resultCallback != null) {
							resultCallback.onResult(errResponseValues);
						}
						break;
					}

					case 4:
						Logger.logInfo("aiuidbg", "onEvent: ---EVENT_WAKEUP-->");
						break;

					default:
						break;
				}
			}

		};
		return listener;
	}

	/**
	 * Only codes of 10106 and above produce a message. The four listed codes map to the
	 * request_timeout string resource, and any other code uses event.info as the text. For
	 * example, 10120 gives the timeout text, while 10200 passes through whatever event.info holds.
	 */
	private UseCase.ResponseValues handleError(AIUIEvent event) {
		final int code = event.arg1;
		UseCase.ResponseValues responseValues = null;
		if(code >= 10106) {
			Logger.logInfo("aiuidbg", "handleError: ---code-->" + code + "\n--describe--->" + event.info);
			if (code == 20001 || code == 10120 || code == 10146 ||code == 10147) {
				responseValues = new SimpleStringResponse(AppContextHolder.getInstance().getApplicationContext().getString(R.string.request_timeout));
			} else {
				responseValues = new SimpleStringResponse(event.info);
			}
		}
		return responseValues;
	}

	public void startAudio() {

		if (agent != null) {

			// Opens recording with 16 kHz audio parameters. Unlike sendAudio, it adds no location.
			AIUIMessage startRecord = new AIUIMessage(3, 0, 0, "data_type=audio,sample_rate=16000", null);
			agent.sendMessage(startRecord);
		}
	}

	public void startListening() {
		if (agent != null) {
			final Context appContext = PicoApplication.getInstance().getContext();
			// The location arrives asynchronously and is only saved to PreferenceStore; the
			// message below is sent at once without waiting. Writes made before the callback runs
			// therefore carry whatever coordinates were stored earlier.
			PosLocator.getInstance(appContext).asyncGetLocation(0, new LocationListener() {
				@Override
				public void onResult(LocResult locResult) {
					Logger.logInfo("aiuidbg", "onResult: --高德定位返回-->");
					// This client is created only so that its network location can be logged.
					AMapNetworkLocationClient aMapNetworkLocationClient = new AMapNetworkLocationClient(appContext);
					Logger.logInfo("aiuidbg", "onSuccess: ---->" + aMapNetworkLocationClient.getNetworkLocation());
					NetLocResult netLocResult = (NetLocResult) locResult;
					// Coordinates are narrowed to float and saved as strings, so they keep about
					// seven significant digits.
					float lat = (float) netLocResult.getLat();
					float lon = (float) netLocResult.getLon();
					PreferenceStore.getInstance().setLat(lat + "");
					PreferenceStore.getInstance().setLon(lon + "");
					Logger.logInfo("aiuidbg", "onResult: --->" + lat + "\n--->" + lon);
				}
			});
			Logger.logInfo("aiuidbg", "startAIUICommand: ====>");
			AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
			agent.sendMessage(wakeupMsg);
		}
	}

	public void sendAudio(byte[] buffer) {
		if (agent != null) {
			// The parameter string is rebuilt on every call, so each chunk uses the latest stored
			// coordinates.
			String param = "data_type=audio,sample_rate=16000,msc.lng=" + PreferenceStore.getInstance().getLon() + ",msc.lat=" + PreferenceStore.getInstance().getLat();
			AIUIMessage writeMsg = new AIUIMessage(2, 0, 0, param, buffer);
			agent.sendMessage(writeMsg);
		}
	}

	/**
	 * Used by handleResult when the service name is not one it knows.
	 */
	private void sendReset() {
		if (agent != null) {
			AIUIMessage resetMsg = new AIUIMessage(21, 0, 0, "", null);
			agent.sendMessage(resetMsg);
		}
	}

	/**
	 * Sends a type 7 message first, then posts the text write 300 ms later. new Handler() binds to
	 * the calling thread's Looper, so the caller must run on a thread that has one, such as the
	 * main thread.
	 */
	public void sendText(final String text) {
		if (agent != null) {

			AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
			agent.sendMessage(wakeupMsg);


			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String param = "data_type=text,msc.lng=" + PreferenceStore.getInstance().getLon() + ",msc.lat=" +PreferenceStore.getInstance().getLat();
					// getBytes() uses the platform default charset, which is UTF-8 on Android. The
					// coordinates are read when the delayed task runs, not when sendText is
					// called.
					AIUIMessage writeMsg = new AIUIMessage(2, 0, 0, param, text.getBytes());
					agent.sendMessage(writeMsg);
				}
			}, 300);

		}
	}

	/**
	 * The listener is registered with the application before the null check, so it is kept even
	 * when no AudioManager exists. A value of 1 turns SCO on and 2 turns it off. The listener is
	 * told here only when SCO is already in the requested state; when a change is started, this
	 * method reports nothing.
	 */
	public void setBluetoothSco(int what, PicoApplication.ScoStateListener stateListener) {
        PicoApplication.getInstance().setScoListener(stateListener);
		if(audioManager == null) return;

        // Read once, before any change, so both checks in each case test the earlier state.
        final boolean scoOn = audioManager.isBluetoothScoOn();
        Logger.logInfo("aiuidbg", "states are sco on? " + scoOn
                + " speakerphone on? " + audioManager.isSpeakerphoneOn()
                + " mode is " + audioManager.getMode());
		switch (what) {
			case 1:
                if(!scoOn) {
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                }
                if(scoOn && stateListener != null) {
					stateListener.onScoStateChanged(1);
                }
				break;
			case 2:
                if(scoOn) {
					audioManager.setBluetoothScoOn(false);
					audioManager.stopBluetoothSco();
				}
                if(!scoOn && stateListener != null) {
					stateListener.onScoStateChanged(2);
                }
				break;
			default:
				break;
		}
	}

	/**
	 * Destroys the agent if one is set; the static field still holds the reference afterwards.
	 */
	public void destroyAgent() {
		if (agent != null) {
			agent.destroy();
		}
	}

	/**
	 * Runs once, through getInstance. It takes the audio service from the application context and
	 * builds the listener.
	 */
	private AiuiController() {
		audioManager = (AudioManager) AppContextHolder.getInstance().getApplicationContext().
				getSystemService(Context.AUDIO_SERVICE);
		context = PicoApplication.getInstance().getContext();
		createListener();
	}

	/**
	 * First reports the recognized text to textCallback and reads answer.text as the reply. It
	 * then applies local rules in a fixed order: home, office, playlist, close player, dial
	 * prefixes. Only after those does it use "service". Because of this order, a query that starts
	 * with a dial prefix is handled locally, even when the service would have been telephone.
	 */
	private UseCase.ResponseValues handleResult(JSONObject intent) throws JSONException {
		UseCase.ResponseValues responseValues = null;
		//get json parts to handle
		Logger.logInfo("aiuidbg", "handleResultCase: ---aiui available response-->" + intent.toString());
		int serviceCode;
		String query = "";
		if (intent.has("text")) {
			query = intent.getString("text");
			if (textCallback != null) {
				textCallback.onText(query);
			}
		}
		String reply = "";
		if (intent.has("answer")) {
                JSONObject answer = intent.getJSONObject("answer");
                reply = answer.getString("text");
        }

		//如果判断是导航回家，不用判断其它，直接回家
		if (matchesKeyword("导航回家,我要回家,回家", query)) {
			responseValues = new LabelResponse(reply, PreferenceStore.getInstance().getHomeAddress(PicoApplication.getInstance().getContext()));
			lastResult = responseValues;
			return responseValues;
		}

		//去公司，本地解析, 回公司 导航回公司
		if (matchesKeyword("导航去公司,导航到公司,去公司,导航回公司,回公司,我要去公司,我要回公司", query)) {
			responseValues = new LabelResponse(reply, PreferenceStore.getInstance().getOfficeAddress(PicoApplication.getInstance().getContext()));
			lastResult = responseValues;
			return responseValues;
		}


		//播放列表，本地解析
		if (containsAny("歌曲列表,播放列表,音乐列表,列表", query)) {
			if (containsAny("打开,启动,显示", query)) {
				EventBus.getDefault().post(new ChooseAction(-5));
				return null;
			} else if (containsAny("关闭,结束,隐藏", query)) {
				EventBus.getDefault().post(new ChooseAction(-6));
				responseValues = new PlainResponse("好的");
				lastResult = responseValues;
				return responseValues;
			} else {
				return null;
			}
		}

		//关闭播放器
		if (containsAny("关闭播放器,关闭音乐播放器", query)) {
			EventBus.getDefault().post(new ChooseAction(-8));
			responseValues = new PlainResponse("好的");
			lastResult = responseValues;
			return responseValues;
		}

		//本地解析拨打电话
		int prefixIndex = indexOfPrefix(query, dialPrefixes);
		if(prefixIndex > -1) {
			String name;
			String number;
			if(prefixIndex == 2) {
				final int suffixIndex = indexOfSuffix(query, dialSuffixes);
				if(suffixIndex > -1) {
					name = "";
					number = query.replace(dialPrefixes[prefixIndex], "").replace(dialSuffixes[0], "");
				} else {
					name = "";
					number = query.replace(dialPrefixes[prefixIndex], "");
				}
			} else {
				name = "";
				number = query.replace(dialPrefixes[prefixIndex], "");
			}
			if (AppHelper.getInstance().isDigits(number)) {
				responseValues = new PairResponse(null, name, number);
				return responseValues;
			} else {
				responseValues = new PairResponse(null, number, "");
				return responseValues;
			}
		}

		//begin to judge skill
		if(intent.has("service")) {
			Logger.logInfo("aiuidbg", "handleResultCase: --service type-->" + intent.getString("service"));
			final String service = intent.getString("service");

			switch (service) {
				case "constellation":
					serviceCode = 15;
					break;
				case "petrolPrice":
					serviceCode = 18;
					break;
				case "musicX":
					serviceCode = 0;
					break;
				case "openQA":
					serviceCode = 11;
					break;
				case "poetry":
					serviceCode = 21;
					break;
				case "carNumber":
					serviceCode = 14;
					break;
				case "datetimeX":
					serviceCode = 17;
					break;
				case "app":
					serviceCode = 7;
					break;
				case "cmd":
					serviceCode = 10;
					break;
				case "calc":
					serviceCode = 13;
					break;
				case "joke":
					serviceCode = 19;
					break;
				case "mapU":
					serviceCode = 8;
					break;
				case "news":
					serviceCode = 2;
					break;
				case "baike":
					serviceCode = 12;
					break;
				case "drama":
					serviceCode = 1;
					break;
				case "novel":
					serviceCode = 5;
					break;
				case "radio":
					serviceCode = 4;
					break;
				case "story":
					serviceCode = 3;
					break;
				case "wordsMeaning":
					serviceCode = 20;
					break;
				case "telephone":
					serviceCode = 9;
					break;
				case "weather":
					serviceCode = 16;
					break;
				case "crossTalk":
					serviceCode = 6;
					break;
				default:
					serviceCode = -1;
					break;
			}
			switch (serviceCode) {
				case 0:
					responseValues = handlePlayControl(reply, intent);
					lastResult = responseValues;
					return responseValues;

				case -1:
					sendReset();
					responseValues = new PlainResponse("非常抱歉，我不清楚");
					lastResult = responseValues;
					break;
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					// The [k3] and [k0] markers are removed from the reply text before it is
					// returned.
					if (reply.contains("[k3]")) {
						reply = reply.replace("[k3]", "");
					}
					if (reply.contains("[k0]")) {
						reply = reply.replace("[k0]", "");
					}
					responseValues = new PlainResponse(reply);
					lastResult = responseValues;
					return responseValues;

				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					responseValues = handleMultiOptions(reply, intent);
					lastResult = responseValues;
					return responseValues;
				case 7:
					responseValues = handleSemanticIntent(reply, intent);
					lastResult = responseValues;
					return responseValues;
				case 8:
					// This reads "text" again with getString, which throws when the key is absent;
					// the listener catches that and drops the event.
					responseValues = handleMap(intent.getString("text"),reply, intent);
					lastResult = responseValues;
					return responseValues;
				case 9:
					responseValues = handleDial(reply, intent);
					lastResult = responseValues;
					return responseValues;
				case 10:
					responseValues = handleInstruction(intent);
					lastResult = responseValues;
					return responseValues;
				default:
					break;
			}
		} else {
			//handle normal sentence
			responseValues =  handleNormalSentence(intent);
			lastResult = responseValues;
			return responseValues;
		}
		return responseValues;

	}

	/**
	 * @return 返回字符串开始处存在的前缀索引值，无则返回-1
	 */
	private int indexOfPrefix(String text, String[] prefixes) {
		int index = -1;
		if(!TextUtils.isEmpty(text)) {
			if (prefixes != null && prefixes.length > 0) {
				for (int i = 0; i < prefixes.length; i++) {
					if (text.startsWith(prefixes[i])) {
						index = i;
						break;
					}
				}
			}

		}
		return index;
	}

	/**
	 * @return 返回字符串结尾处存在的后缀索引值，无则返回-1
	 */
	private int indexOfSuffix(String text, String[] suffixes) {
		int index = -1;
		if(!TextUtils.isEmpty(text)) {
			if (suffixes != null && suffixes.length > 0) {
				for (int i = 0; i < suffixes.length; i++) {
					if (text.endsWith(suffixes[i])) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}



	/**
	 * Branches on AppConfig.optionsShown. In the options view, ordinals, yes words, no words and
	 * cancel post ChooseAction codes, and only unrecognized text gets an apology. Outside it,
	 * navigation, play, dial and nearby-search phrases are handled.
	 */
	private UseCase.ResponseValues handleNormalSentence(JSONObject intent) throws JSONException {

		if (intent.has("text")) {

			final String text = intent.getString("text");
			Logger.logInfo("aiuidbg", "handleNormalSentence: --是否在option页面-->" + AppConfig.optionsShown);
			if (AppConfig.optionsShown) {
				if(intent.has("text")) {
					// Ordinals are checked before yes/no words. Digits are read first, as for "第3首";
					// when there are none, the Chinese number is parsed.
					if (text.startsWith("第") &&(text.endsWith("个") || text.endsWith("首") || text.endsWith("章") || text.endsWith("曲"))) {
						int index = AppHelper.getInstance().parseDigits(text);
						if(index == 0) {
							index = AppHelper.getInstance().chineseNumberToInt(text);
						}
						// The ordinal, yes and cancel branches post their event and fall through
						// to return null, so no response is produced.
						EventBus.getDefault().post(new ChooseAction(-7, index));
					} else if (matchesKeyword("好的,好吧,好呀,是,嗯,好,对,行,没错,是的,对的,可以", text)) {
						EventBus.getDefault().post(new ChooseAction(-1));
					} else if (matchesKeyword("不是,不好,不对,不行,错的,不要", text)) {
						EventBus.getDefault().post(new ChooseAction(-2));
						return null;
					} else if (matchesKeyword("取消", text)) {
						EventBus.getDefault().post(new ChooseAction(-4));
					} else {
						lastResult = new PlainResponse("非常抱歉，我不清楚");
						return lastResult;
					}
				}
			} else {
				//没有在列表页面...
				if (matchesKeyword("打开导航,启动导航,开始导航,导航", text)) {
					lastResult = new PlainResponse("请指定一个目的地，比如我要去北京天安门");
					return lastResult;
				} else if (matchesKeyword("关闭导航,结束导航,终止导航,停止导航,退出导航", text)) {
					// Closing navigation, like resuming playback below, only posts or acts and
					// then returns null.
					EventBus.getDefault().post(new ChooseAction(-3));
				} else if (matchesKeyword("播放", text)) {
					// Resumes only when musicStarted is set and a current option exists; otherwise
					// it asks what to play.
					if(AppConfig.musicStarted && AudioPlayer.getInstance().getCurrentOption() != null) {
						AudioPlayer.getInstance().resume();
					} else {
						lastResult = new PlainResponse("您想听点什么?");
						return lastResult;
					}
				} else if (containsAny("拨打", text)) {
					// handleResult has already taken queries that start with a dial prefix, so
					// here "拨打" appears later in the text. For example, "请拨打10086" becomes
					// "请10086", fails isDigits and gets the invalid-number prompt.
					final String number = text.replace("拨打", "");
					final boolean isValidPhone = AppHelper.getInstance().isDigits(number);
					if (isValidPhone) {
						lastResult = new PairResponse(null, "", number);
					} else {
						lastResult = new PlainResponse("无效号码，请说一个正确的号码，比如拨打幺零零八六");
					}
					return lastResult;
				} else if (containsAny("周边,附近,周围,最近", text)){
					String poi = text;
					for (String keyword : "周边,附近,周围,最近".split(",")) {
						poi = poi.replace(keyword, "");
					}
					if (poi.startsWith("的")) {
						poi = poi.substring(1);
					}
					lastResult = new OptionsResponse(text, "", poi);
					return lastResult;
				} else {
					lastResult = new PlainResponse("非常抱歉，我不清楚");
					return lastResult;
				}

			}
		}
		return null;
	}

	/**
	 * Each comma-separated keyword is compared with the whole text, either exactly or by pinyin
	 * with "." separators. A keyword that is only a substring of the text does not match.
	 */
	private boolean matchesKeyword(String keywords, String text) {
		String[] keywordArray = keywords.split(",");
		for (String keyword : keywordArray) {
			if (keyword.equals(text) || (Pinyin.toPinyin(keyword, ".").equals(Pinyin.toPinyin(text, ".")))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when any comma-separated keyword occurs anywhere in the text, so "打开歌曲列表"
	 * matches "列表".
	 */
	public boolean containsAny(String keywords, String text) {
		String[] keywordArray = keywords.split(",");
		for (String keyword : keywordArray) {
			if (text.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * isEqual picks whole-text equality; otherwise the test is a substring match, as in
	 * containsAny.
	 */
	public boolean matchesKeywords(String keywords, String text, boolean isEqual) {
		String[] keywordArray = keywords.split(",");
		for (String keyword : keywordArray) {
			if (isEqual) {
				if (text.equals(keyword)) {
					return true;
				}
			} else {
				if (text.contains(keyword)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return >>>>>>>>> dial skill <<<<<<<<<<<<
	 */
	private UseCase.ResponseValues handleDial(String reply, JSONObject intent) throws JSONException {
		JSONArray semantic = intent.getJSONArray("semantic");
		UseCase.ResponseValues responseValues;
		if(semantic != null && semantic.length() > 0) {
			JSONObject firstSemantic = semantic.getJSONObject(0);
			if (firstSemantic.getString("intent").equals("DIAL")) {
				JSONArray slots = firstSemantic.getJSONArray("slots");
				String name = "";
				String code = "";
				if(slots != null && slots.length() > 0) {
					for (int i = 0; i < slots.length(); i++) {
						JSONObject slot = slots.getJSONObject(i);
						String slotName = slot.getString("name");
						String slotValue = slot.getString("value");
						if (slotName.equals("code")) {
							code = slotValue;
						} else if (slotName.equals("name")) {
							name = slotValue;
						}
					}
					responseValues = new PairResponse(reply, name, code);
				} else {
					responseValues = new PlainResponse(reply);
				}
			} else {
				return handleInstruction(intent);
			}
		} else {
			return null;
		}

		return responseValues;
	}

	/**
	 * @return >>>>> navigation skill <<<<
	 */
	private UseCase.ResponseValues handleMap(String text, String reply, JSONObject intent) throws JSONException {
		JSONArray semantic = intent.getJSONArray("semantic");
		
		if (semantic != null && semantic.length() > 0) {

			JSONObject firstSemantic = semantic.getJSONObject(0);
			String intentAim = firstSemantic.getString("intent");
			Logger.logInfo("aiuidbg", "handleMapRelated: --操作intent-->" + intentAim);
			
			//语音导航，分为关键字 起点 终点
			if (intentAim.equals("LOCATE")) {
				if(intent.has("data")) {
					GuideInitFrag.guideShown = true;
					return handleLocate(text, reply, firstSemantic, intent);
				} else {
					GuideInitFrag.guideShown = false;
					return new TagResponse(reply);
				}
			} else if (intentAim.equals("CLOSE_MAP")) {
				GuideInitFrag.guideShown = false;
				EventBus.getDefault().post(new ChooseAction(-3));
			} else {
				GuideInitFrag.guideShown = false;
				if (intent.has("data")) {
					return handleLocate(text, reply, firstSemantic, intent);
				} else {
					return handleGuide(intent);
				}
			}

		} else {
			return null;
		}
		
		return null;
	}

	/**
	 * A keyword.ori_loc slot wins and ends the loop, and otherwise the last endLoc.ori_loc is
	 * used. For example, [endLoc=A, keyword=B] gives B, and [endLoc=A, endLoc=C] gives C. When no
	 * place is found, the request goes to handleGuide.
	 */
	private UseCase.ResponseValues handleLocate(String text, String reply, JSONObject firstSemantic, JSONObject intent) throws JSONException {
		UseCase.ResponseValues responseValues;
		String poi = "";
		JSONArray slots = firstSemantic.getJSONArray("slots");
		if(slots != null && slots.length() > 0) {
			for (int j = 0; j < slots.length(); j++) {
				final JSONObject slot = slots.getJSONObject(j);
				if(slot.getString("name").equals("keyword.ori_loc")) {
					poi = slot.getString("value");
					break;
				} else if (slot.getString("name").equals("endLoc.ori_loc")) {
					poi = slot.getString("value");
				}
			}
		}

		if (!TextUtils.isEmpty(poi)) {
			responseValues = new OptionsResponse(text, reply, poi);
			lastResult = responseValues;
		} else {
			//>>>>>>>>返回值里头可能没有目的地，按照建议导航处理...
			return handleGuide(intent);
		}
		return responseValues;
	}

	/**
	 * Every path returns the same destination prompt; the close-navigation phrases also post the
	 * close event first.
	 */
	private UseCase.ResponseValues handleGuide(JSONObject intent) throws JSONException {
		final String query = intent.getString("text");
		if (matchesKeyword("打开导航,启动导航,开始导航,导航", query)) {
			lastResult = new PlainResponse("请指定一个目的地，比如我要去北京天安门");
			return lastResult;
		} else if (matchesKeyword("关闭导航,结束导航,终止导航,停止导航,退出导航", query)) {
			EventBus.getDefault().post(new ChooseAction(-3));
		}
		lastResult = new PlainResponse("请指定一个目的地，比如我要去北京天安门");
		return lastResult;
	}

	/**
	 * @return >>>>> handle some system skill by intent <<<<
	 */
	private UseCase.ResponseValues handleSemanticIntent(String reply, JSONObject intent) throws JSONException {
		JSONArray semantic = intent.getJSONArray("semantic");
		UseCase.ResponseValues responseValues;
		if(semantic != null && semantic.length() > 0) {
			final JSONObject service = semantic.getJSONObject(0);
			final String intentName = service.getString("intent");
			final JSONArray slots = service.getJSONArray("slots");
			String slotValue = "";
			if(slots != null && slots.length() > 0) {
				final JSONObject slot = slots.getJSONObject(0);
				slotValue = slot.getString("value");
			}
			responseValues = new TitledResponse(reply, slotValue, intentName);
			lastResult = responseValues;
		} else {
			responseValues = null;
		}
		return responseValues;
	}

	/**
	 * handleInstruction runs first, so playback commands given inside these skills control the
	 * player. Only when it returns null is a list built from data.result, with 1-based indexes.
	 * The name comes from title, then name, then aliasName, and the url from url, then playUrl.
	 * describe1 comes from a field chosen by service, read with getString, which throws if that
	 * field is missing. An empty result returns the plain reply, and a missing "data" returns
	 * null.
	 */
	private UseCase.ResponseValues handleMultiOptions(String reply, JSONObject intent) throws JSONException {
		UseCase.ResponseValues responseValues;
		List<MultiOption> multiOptions = new ArrayList<>();
		responseValues = handleInstruction(intent);
		if(responseValues == null) {
			if (intent.has("data")) {
				JSONObject data = intent.getJSONObject("data");
				JSONArray result = data.getJSONArray("result");
				if (result != null && result.length() > 0) {
					for (int i = 0; i < result.length(); i++) {
						JSONObject info = result.getJSONObject(i);
						MultiOption multiOption = new MultiOption();
						multiOption.setIndex((i + 1));
						multiOption.setType(MultiOption.TYPE_AUDIO);
						if (info.has("title")) {
							multiOption.setName(info.getString("title"));
						} else if (info.has("name")) {
							multiOption.setName(info.getString("name"));
						} else if (info.has("aliasName")) {
							multiOption.setName(info.getString("aliasName"));
						}
						if(info.has("imgUrl")) {
							multiOption.setPicUrl(info.getString("imgUrl"));
						}
						if (info.has("url")) {
							multiOption.setUrl(info.getString("url"));
						} else if (info.has("playUrl")) {
							multiOption.setUrl(info.getString("playUrl"));
						}
						switch (intent.getString("service")) {
							case "story":
								multiOption.setDescribe1(info.getString("category"));
								break;
							case "history":
								multiOption.setDescribe1(info.getString("album"));
								break;
							case "drama":
							case "crossTalk":
							case "storyTelling":
								multiOption.setDescribe1(info.getString("actor"));
								break;
							case "novel":
								multiOption.setDescribe1(info.getString("author"));
								break;
							case "radio":
								multiOption.setDescribe1(info.getString("code"));
								break;
							default:
								multiOption.setDescribe1(info.getString("source"));
						}
						multiOptions.add(multiOption);
					}
					responseValues = new MultiOptionResponse(reply, multiOptions);

				} else {
					responseValues = new PlainResponse(reply);
				}
			} else {
				return null;
			}
		}
		return responseValues;
	}

	/**
	 * Acts on the first semantic entry only. For INSTRUCTION, the first slot's value, compared
	 * case-insensitively, drives AudioPlayer. next and past return a NoteResponse that holds null
	 * on success, or the already_last or already_first text. playlist and cancel post events.
	 * Every other value returns the reply as a NoteResponse. PLAY and RANDOM_SEARCH gather song,
	 * artist, source and genre into a QuadResponse, and any other intent returns null.
	 */
	private UseCase.ResponseValues handlePlayControl(String reply, JSONObject intent) throws JSONException {
		JSONArray semantic = intent.getJSONArray("semantic");

		if (semantic != null && semantic.length() > 0) {

			final JSONObject service = semantic.getJSONObject(0);
			final String intentName = service.getString("intent");
			switch (intentName) {
				case "INSTRUCTION":
					final JSONArray instructionSlots = service.getJSONArray("slots");
					if(instructionSlots != null && instructionSlots.length() > 0) {
						final JSONObject instructionSlot = instructionSlots.getJSONObject(0);
						String value = instructionSlot.getString("value");
						switch (value.toLowerCase()) {
							case "pause":
								AudioPlayer.getInstance().pauseOnInterrupt();
								break;
							case "replay":
								AudioPlayer.getInstance().resume();
								break;
							case "next":
								final boolean next = AudioPlayer.getInstance().next();
								return new NoteResponse(next ? null : context.getString(R.string.already_last));
							case "past":
								final boolean prev = AudioPlayer.getInstance().previous();
								return new NoteResponse(prev ? null : context.getString(R.string.already_first));
							case "close":
								AudioPlayer.getInstance().pauseOnInterrupt();
								break;
							case "playlist":
								EventBus.getDefault().post(new ChooseAction(-5));
								return new PlainResponse("好的");
							case "cancel":
								EventBus.getDefault().post(new ChooseAction(-6));
								return new PlainResponse("好的");
							case "volume_plus": //增大音量
								AudioPlayer.getInstance().volumeUp();
								break;
							case "volume_minus": //减小音量
								AudioPlayer.getInstance().volumeDown();
								break;
							default:
								break;
						}
					}
					return new NoteResponse(reply);
				case "PLAY":
				case "RANDOM_SEARCH":
					String song = "";
					String artist = "";
					String source = "";
					String genre = "";
					final JSONArray slots = service.getJSONArray("slots");
					if(slots != null && slots.length() > 0) {
						for (int i = 0; i < slots.length(); i++) {
							JSONObject slot = slots.getJSONObject(i);
							String slotName = slot.getString("name");
							String slotValue = slot.getString("value");
							if (slotName.equals("song")) {
								song = slotValue;
							} else if (slotName.equals("artist")) {
								artist = slotValue;
							} else if (slotName.equals("source")) {
								source = slotValue;
							} else if (slotName.equals("genre")) {
								genre = slotValue;
							}
						}
					}
					return new QuadResponse(null, song, artist, source, genre);
			}
		}

		return null;
	}

	/**
	 * INSTRUCTION passes its first slot's value to handleCommand. SET handles only a first slot
	 * named series. Any other intent name is itself passed to handleCommand, so an intent such as
	 * "next" acts as a command. An INSTRUCTION or SET without slots returns null.
	 */
	private UseCase.ResponseValues handleInstruction(JSONObject intent) throws JSONException {
		JSONArray semantic = intent.getJSONArray("semantic");
		UseCase.ResponseValues responseValues = null;
		if(semantic != null && semantic.length() > 0) {

			final JSONObject service = semantic.getJSONObject(0);
			final String intentName = service.getString("intent");
			if (intentName.equals("INSTRUCTION")) {
				final JSONArray instructionSlots = service.getJSONArray("slots");
				if (instructionSlots != null && instructionSlots.length() > 0) {
					final JSONObject instructionSlot = instructionSlots.getJSONObject(0);
					String value = instructionSlot.getString("value");
					return handleCommand(value);
				}
			} else {
				if (intentName.equals("SET")) {
					final JSONArray slots = service.getJSONArray("slots");
					if(slots != null && slots.length() > 0) {
						final JSONObject slot = slots.getJSONObject(0);
						String slotName = slot.getString("name");
						// Only a first slot named "series" is handled. A value that does not parse
						// as an integer, like any other SET slot, returns null.
						switch (slotName.toLowerCase()) {
							//控制音量的大小
							case "series":
								String value = slot.getString("value");
								try {
									AudioPlayer.getInstance().setVolume(Integer.parseInt(value));
								} catch (NumberFormatException e) {
									return null;
								}
								return new NoteResponse(null);
						}
					}
				} else {
					return handleCommand(intentName);
				}
			}
		}
		return responseValues;
	}

	/**
	 * Matches case-insensitively. The volume cases also call resumeAfterFocus. quit posts the
	 * cancel action and returns null, and unknown words return null; in handleMultiOptions, that
	 * null lets the option list be built.
	 */
	private NoteResponse handleCommand(String instruction) {
		switch (instruction.toLowerCase()) {
			case "next":
				final boolean next = AudioPlayer.getInstance().next();
				return new NoteResponse(next ? null : context.getString(R.string.already_last));
			case "past":
				final boolean prev = AudioPlayer.getInstance().previous();
				return new NoteResponse(prev ? null : context.getString(R.string.already_first));
			case "quit":
				EventBus.getDefault().post(new ChooseAction(-4));
				return null;
			case "continue":
			case "replay":
			case "play_continues":
				AudioPlayer.getInstance().resume();
				return new NoteResponse(null);
			case "pause":
				AudioPlayer.getInstance().pauseOnInterrupt();
				return new NoteResponse(null);
			case "volume_plus": //增大音量
				AudioPlayer.getInstance().volumeUp();
				AudioPlayer.getInstance().resumeAfterFocus();
				return new NoteResponse(null);
			case "volume_minus": //减小音量
				AudioPlayer.getInstance().volumeDown();
				AudioPlayer.getInstance().resumeAfterFocus();
				return new NoteResponse(null);
			case "volume_min":
				AudioPlayer.getInstance().mute();
				AudioPlayer.getInstance().resumeAfterFocus();
				return new NoteResponse(null);
			case "volume_max":
				AudioPlayer.getInstance().volumeMax();
				AudioPlayer.getInstance().resumeAfterFocus();
				return new NoteResponse(null);
			default:
				return null;
		}
	}

	//The result callback class and interface used to handle Agent Result event
	public interface ResultCallback {
		void onResult(UseCase.ResponseValues responseValues);
	}

	/**
	 * Receives the recognized text before any local rule or service dispatch runs.
	 */
	public interface TextCallback {
		void onText(String text);
	}
}
