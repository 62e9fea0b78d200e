/*
 * Initializes the Baidu navigation engine and then its TTS, so that spoken guidance lowers the
 * app's audio player. init passes the external storage root and the app directory to the engine.
 * On success, initTts runs before InitCallback.onSuccess; on failure, onFailure is called. The key
 * authorization result is only logged and does not affect either callback.
 */
package com.belvorio.sogood.player;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.PicoApplication;

public class NaviGuide {

	private final String tag = "GuideUtil";
	private final ConnectionManager connection = ConnectionManager.getInstance();

	private static final NaviGuide instance = new NaviGuide();

	private NaviGuide() {

	}

	private InitCallback callback;

	public static NaviGuide getInstance() {
		return instance;
	}

	public void init(Activity activity, final InitCallback callback) {
		this.callback = callback;
		BaiduNaviManagerFactory.getBaiduNaviManager().init(activity,
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				connection.appDirectory, new IBaiduNaviManager.INaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						String result;
						if (0 == status) {
							result = "key校验成功!";
						} else {
							result = "key校验失败, " + msg;
						}
						Logger.logInfo(tag, "onAuthResult:==key verify result-=>" + result);
					}

					public void initStart() {
					}

					// initTts runs before onSuccess, so TTS is already set up when the caller goes
					// on.
					public void initSuccess() {
						Logger.logInfo(tag, "百度导航引擎初始化成功: ");
						initTts();
						if (null != callback) {
							callback.onSuccess();
						}
					}

					public void initFailed() {
						Logger.logInfo(tag, "百度导航引擎初始化失败: ");
						if (null != callback) {
							callback.onFailure();
						}
					}
				});
	}

	public interface InitCallback {
		void onSuccess();
		void onFailure();
	}

	// 内部tts模块相关回调及初始化
	private void initTts() {

		// The TTS engine uses the same storage root and app directory as the navigation engine,
		// and its key is read from resources.
		BaiduNaviManagerFactory.getTTSManager().initTTS(PicoApplication.getInstance().getContext(),
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				connection.appDirectory, PicoApplication.getInstance().getContext().getString(R.string.bd_tts_key));

		// The audio player is ducked when a prompt starts and restored when it ends. Errors are
		// only logged and do not change the duck state.
		BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(new IBNTTSManager.IOnTTSPlayStateChangedListener() {
			@Override
			public void onPlayStart() {
				AudioPlayer.getInstance().setDucked(true);
				Logger.logInfo(tag, "ttsCallback.onPlayStart");
			}

			@Override
			public void onPlayEnd(String speechId) {
				AudioPlayer.getInstance().setDucked(false);
				Logger.logInfo(tag, "ttsCallback.onPlayEnd");
			}

			@Override
			public void onPlayError(int code, String message) {
				Logger.logInfo(tag, "ttsCallback.onPlayError "+code);
			}
		});

		// Messages arrive on the main thread and are only logged.
		BaiduNaviManagerFactory.getTTSManager()
				.setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Logger.logInfo(tag, "ttsHandler.msg.what=" + msg.what);
			}
		});
	}
}
