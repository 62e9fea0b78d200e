/*
 * Base fragment that loads data in onCreate, keeps a flag for whether its view exists, and offers
 * helpers that forward navigation and message requests to the hosting MainActivity. The helpers
 * act only when the fragment is attached to a MainActivity; in any other host, or when detached,
 * they do nothing.
 */
package com.belvorio.sogood.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvorio.common.device.Logger;
import com.belvorio.sogood.activity.MainActivity;

/**
 * 基础Fragment
 */

public abstract class BaseFragment extends Fragment {

    protected final String tag = getClass().getName();

    /**
     * True from onViewCreated until onDestroyView, so code that runs after the view is torn down
     * can check it before touching views.
     */
    protected boolean viewReady;
    protected Context hostContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before initData runs, so subclasses can use it there; it is the activity
        // attached at creation time.
        hostContext = getActivity();

        // Called from onCreate, before onCreateView, so implementations cannot reach the
        // fragment's views yet.
        initData();

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewReady = true;

        Logger.logInfo(tag, "onViewCreated: ---view创建-->");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        viewReady = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * 初始化数据
     */
    public abstract void initData();


    protected void showHome() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showResult(10, null);
        }
    }
    protected void showMessage(String message){
        if(getActivity()!=null && getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).showMessage(12, message, 0.f);
        }
    }

    protected void navigateTo(int page){
        if (getActivity()!=null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showMessage(page, null, 0f);
        }
    }
}
