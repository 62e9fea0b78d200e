/*
 * Reuses MultiOptionBindingBase unchanged, so DataBinderMapper can give item_navi_history its own
 * class while both rows share the same view lookups and binding.
 */
package com.belvorio.sogood.binding;

import android.databinding.DataBindingComponent;
import android.view.View;

/**
 * Binding of item_navi_history: the row holds the same views as item_multi_option and shows the
 * history entry's MultiOption (variable 6) the same way.
 */
public class NaviHistoryBindingBase extends MultiOptionBindingBase {

    public NaviHistoryBindingBase(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
