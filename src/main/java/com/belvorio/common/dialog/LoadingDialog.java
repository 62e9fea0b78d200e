/*
 * A dialog fragment whose only content is the dialog_loading layout; it keeps no state and only
 * supplies the view.
 */
package com.belvorio.common.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvorio.sogood.R;

/**
 * Loading dialog shown by AppHelper.showLoading and dismissed by AppHelper.hideLoading.
 */
public class LoadingDialog extends AppCompatDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }
}
