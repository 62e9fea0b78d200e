/*
 * Phone-call screen that swaps its prompt for the latest text delivered by AiuiController.
 * onCreateView inflates frag_phone_call, binds the views with ButterKnife and registers a text
 * callback. onDestroyView unbinds and clears that callback again, so the two steps must stay
 * paired. Tapping tv_back returns to the home screen through showHome.
 */
package com.belvorio.sogood.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belvorio.sogood.R;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.base.BaseFragment;

public class PhoneCallFrag extends BaseFragment {


    /**
     * Returned by ButterKnife.bind and used once, in onDestroyView, to null the bound fields.
     */
    Unbinder binder;

    @BindView(R.id.ll_prompt)
    LinearLayout llPrompt;
    @BindView(R.id.tv_cmd)
    TextView tvCmd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_phone_call, container, false);
        binder = ButterKnife.bind(this, rootView);

        // The callback updates views, so it runs on the UI thread. It skips the update when the
        // fragment is detached or the text is null.
        AiuiController.getInstance().setTextCallback(new AiuiController.TextCallback() {
            @Override
            public void onText(final String text) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (text != null) {
                                // The first text hides the prompt and shows the command view.
                                // Later texts only replace what is shown.
                                llPrompt.setVisibility(View.GONE);
                                tvCmd.setText(text);
                                tvCmd.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });

        return rootView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback is cleared after unbinding, so later text is no longer delivered to this
        // screen.
        binder.unbind();
        AiuiController.getInstance().setTextCallback(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        showHome();
    }
}
