/*
 * Keeps one MultiOption in observable slot 0 and copies its index, name and two descriptions into
 * four TextViews. setVariable, invalidateAll and field changes all set the dirty flag; the base
 * class then runs executeBindings, which clears the flag and reads the option under the same lock.
 */
package com.belvorio.sogood.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.belvorio.sogood.R;
import com.belvorio.sogood.bean.MultiOption;

/**
 * Binding of item_multi_option: shows the row's MultiOption (variable 6) and rebinds whenever one
 * of its bindable properties (1 to 5) changes.
 */
public class MultiOptionBindingBase extends ViewDataBinding {

    private final TextView tvIndex;
    private final TextView tvName;
    private final TextView tvDescribe1;
    private final TextView tvDescribe2;

    private MultiOption option;
    private boolean dirty;

    public MultiOptionBindingBase(DataBindingComponent bindingComponent, View root) {
        // 1 is the number of observable slots; slot 0 watches the option.
        super(bindingComponent, root, 1);
        tvIndex = root.findViewById(R.id.tv_index);
        tvName = root.findViewById(R.id.tv_name);
        tvDescribe1 = root.findViewById(R.id.tv_describe1);
        tvDescribe2 = root.findViewById(R.id.tv_describe2);
        // The layout tag is cleared once the views have been found, and setRootTag then ties this
        // binding to the root view.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller that this binding does not know the variable.
        if (variableId != 6) {
            return false;
        }
        // Registering slot 0 moves the property listener from the old option to the new one before
        // the field is replaced.
        updateRegistration(0, (MultiOption) variable);
        option = (MultiOption) variable;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        // Returning true tells the base class that a rebind is needed, whichever property changed.
        return true;
    }

    @Override
    protected void executeBindings() {
        MultiOption option;
        // The option is read under the lock so that a concurrent setVariable cannot swap it
        // halfway through.
        synchronized (this) {
            dirty = false;
            option = this.option;
        }
        // With a null option the four views keep whatever text they already had.
        if (option != null) {
            // The index is converted to a String because setText(int) would treat it as a string
            // resource id.
            tvIndex.setText(String.valueOf(option.getIndex()));
            tvName.setText(option.getName());
            tvDescribe1.setText(option.getDescribe1());
            tvDescribe2.setText(option.getDescribe2());
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }
}
