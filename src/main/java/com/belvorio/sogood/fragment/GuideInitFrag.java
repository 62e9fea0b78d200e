/*
 * Shows a full-screen loading dialog while it gathers both ends of a navigation route, then asks
 * the Baidu navigation SDK to plan that route. onCreate reads a destination and an optional start
 * position from the arguments. Each end is filled from its stored coordinates, from a
 * current-location fix, or from an asynchronous geocode request, so the two ends can arrive in
 * either order. Each arrival calls planRoute with the shared startName, endName, startLatLng and
 * endLatLng fields, and planRoute does nothing until all four are set. A location or geocode
 * failure shows a message and dismisses the dialog; a successful plan dismisses it and calls
 * MainActivity.showResult(6, null).
 */
package com.belvorio.sogood.fragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.player.GeocodeClient;
import com.belvorio.sogood.player.LocationHelper;
import com.belvorio.sogood.player.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideInitFrag extends AppCompatDialogFragment {
  private String startName, endName;
  private LatLng startLatLng, endLatLng;
  public static boolean guideShown;

  public GuideInitFrag() {
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    // Resolution starts before any view exists, so callbacks may arrive before or after
    // onCreateView.
    resolveRoute();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_loading, container, false);
    getDialog().getWindow().setBackgroundDrawableResource(R.color.dark_gray_alpha);
    setCancelable(true);
    return view;
  }

  private void resolveRoute() {
    // The destination is resolved first, but either side can finish asynchronously, so neither can
    // rely on the other's result; planRoute is where they meet.
    resolveDestination();
    resolveStartPosition();
  }

  /**
   * 目的地
   */
  private void resolveDestination() {
    if (null != getArguments()) {
      // With no arguments or no destination, endName stays null, so planning never starts. The
      // dialog then stays until the start side fails or the user cancels it.
      MultiOption destination = getArguments().getParcelable("dt_destination");
      Logger.logInfo("GuideInitFrag", "getDestination: --目的地信息-->" + destination);
      if (null != destination) {
        try {
          // The destination is saved to navigation history before its coordinates are known, so it
          // is recorded even if geocoding later fails. A JsonParseException skips only the save.
          PreferenceStore.getInstance().saveNaviHistory(getContext(), destination);
        } catch (JsonParseException e) {
          e.printStackTrace();
        }
        // The name prefers describe1 and falls back to name: an empty describe1 with name "Home"
        // gives endName "Home".
        if (TextUtils.isEmpty(destination.getDescribe1())) {
          endName = destination.getName();
        } else {
          endName = destination.getDescribe1();
        }
        if (!TextUtils.isEmpty(destination.getValue1())) {
          // A non-empty value1 means value1 and value2 hold latitude and longitude as decimal
          // strings. Here the start is usually still unresolved, so this call normally just
          // returns.
          endLatLng = new LatLng(Double.parseDouble(destination.getValue1()), Double.parseDouble(destination.getValue2()));
          planRoute(startName, endName, startLatLng, endLatLng);
        } else {
          // Otherwise the destination is geocoded from value4 and endName. The reply runs on an
          // OkHttp worker thread, so any failure is shown through showFailure.
          GeocodeClient.getInstance().geocode(destination.getValue4(), endName, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
              String json = response.body().string();
              try {
                // keep only the JSON object inside the response text
                json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
                JSONObject jsonObject = new JSONObject(json);
                // Only status 0 sets endLatLng. Any other status ends the wait with a message, as
                // does a reply without such an object.
                if (jsonObject.getInt("status") == 0) {
                  // A status-0 reply must carry result.location.lat and lng. A missing key throws
                  // JSONException, which the catch below treats as a failure.
                  JSONObject result = jsonObject.getJSONObject("result");
                  double lat = result.getJSONObject("location").getDouble("lat");
                  double lng = result.getJSONObject("location").getDouble("lng");

                  endLatLng = new LatLng(lat, lng);
                  planRoute(startName, endName, startLatLng, endLatLng);
                } else {
                  showFailure(R.string.locate_failed);
                }
              } catch (JSONException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                showFailure(R.string.locate_failed);
              }
            }

            // A failed lookup ends the wait with a message too.
            @Override
            public void onFailure(Call call, IOException ex) {
              showFailure(R.string.locate_failed);
            }
          });
        }
      }
    }
  }

  /**
   * 获取初始位置名称
   */
  private void resolveStartPosition() {
    if (null != getArguments()) {
      MultiOption startPosition = getArguments().getParcelable("dt_start_position");
      // With no start position, or one without describe1, the device's current location is used.
      // Otherwise describe1 becomes startName and value4 is geocoded.
      if (startPosition == null || TextUtils.isEmpty(startPosition.getDescribe1())) {
        LocationHelper.getInstance().startLocation(getContext(), new LocationHelper.LocationCallback() {
          @Override
          public void onLocation(double latitude, double longitude, String city, String address) {
            super.onLocation(latitude, longitude, city, address);
            Logger.logInfo("GuideInitFrag", "onLocationInfoGet: --定位成功-->" + address);
            // The fix's address becomes startName. An empty address keeps planRoute from ever
            // proceeding for this start.
            startName = address;
            startLatLng = new LatLng(latitude, longitude);
            planRoute(startName, endName, startLatLng, endLatLng);
          }

          @Override
          public void onFailure() {
            super.onFailure();
            // A failed fix dismisses the dialog even when the destination is already resolved.
            showFailure(R.string.can_not_locate);
            Logger.logInfo("GuideInitFrag", "onFailed: --定位失败-->");

          }
        }, true);
      } else {
        startName = startPosition.getDescribe1();
        // The reply is parsed as in the destination lookup, but the result fills startLatLng.
        GeocodeClient.getInstance().geocode(startPosition.getValue4(), startName, new Callback() {
          @Override
          public void onResponse(Call call, Response response) throws IOException {
            String json = response.body().string();
            try {
              // keep only the JSON object inside the response text
              json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
              JSONObject jsonObject = new JSONObject(json);
              if (jsonObject.getInt("status") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                double lat = result.getJSONObject("location").getDouble("lat");
                double lng = result.getJSONObject("location").getDouble("lng");

                startLatLng = new LatLng(lat, lng);
                planRoute(startName, endName, startLatLng, endLatLng);
              } else {
                showFailure(R.string.locate_failed);
              }
            } catch (JSONException | StringIndexOutOfBoundsException e) {
              e.printStackTrace();
              showFailure(R.string.locate_failed);
            }
          }

          @Override
          public void onFailure(Call call, IOException ex) {
            showFailure(R.string.locate_failed);
          }
        });
      }
    }
  }

  /**
   * A location or geocode that fails or finds nothing: the message is shown and the dialog
   * dismissed. The callback can arrive after the activity is gone. The toast and dismissal are
   * posted to the UI thread only while it is alive.
   */
  private void showFailure(final int message) {
    if (getActivity() != null && !getActivity().isFinishing()) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          AppHelper.getInstance().showToast(getContext(), getString(message));
          // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
          // activity has saved its state.
          dismissAllowingStateLoss();
        }
      });
    }
  }

  /**
   * Each end calls this once it resolves, and it proceeds only when both names and both
   * coordinates are present, so whichever side finishes last starts planning. Callers always pass
   * the fields, which these parameters shadow.
   */
  private void planRoute(String startName, String endName, LatLng startLatLng, LatLng endLatLng) {
    Logger.logInfo("GuideInitFrag", "initNaviRoute: --准备规划路线-->");
    if (TextUtils.isEmpty(startName)
        || TextUtils.isEmpty(endName)
        || startLatLng == null
        || endLatLng == null) {
      return;
    }
    Logger.logInfo("GuideInitFrag", "initNaviRoute: --开始规划路线-->");
    // Coordinates are passed longitude first, the reverse of the order used to build each LatLng.
    BNRoutePlanNode startNode = new BNRoutePlanNode(startLatLng.longitude, startLatLng.latitude, startName, startName, 3);
    BNRoutePlanNode endNode = new BNRoutePlanNode(endLatLng.longitude, endLatLng.latitude, endName, endName, 3);
    List<BNRoutePlanNode> nodes = new ArrayList<>();
    nodes.add(startNode);
    nodes.add(endNode);

    // Binding the handler to the main looper runs its messages on the UI thread, where the dialog
    // can be dismissed and MainActivity updated.
    BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(nodes, 1, null,
        new Handler(Looper.getMainLooper()) {
          @Override
          public void handleMessage(Message msg) {
            switch (msg.what) {
              // Only 8000 dismisses the dialog and moves on. 1003 is only logged and every other
              // code is ignored, so in those cases the loading dialog stays until cancelled.
              case 8000:
                Logger.logInfo("GuideInitFrag", "handleMessage: ---规划成功，准备导航-->");
                dismissAllowingStateLoss();
                // The message can arrive after the fragment has been detached, so the host
                // activity is checked first.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                  ((MainActivity) getActivity()).showResult(6, null);
                }
                break;

              case 1003:
                Logger.logInfo("GuideInitFrag", "handleMessage: ---路线规划失败-->" + msg.toString() + "\n---->" + msg.describeContents());
                break;
            }
          }
        }
    );
  }
}
