/*
 * Resolves which binding class to build for an inflated layout. getLayoutId turns a root view's
 * tag into a layout id, getDataBinder turns that id into a MultiOptionBindingBase or
 * NaviHistoryBindingBase, and convertBrIdToString names a bindable id by its position in
 * InnerBrLookup.
 */
package android.databinding;

import com.belvorio.sogood.R;
import com.belvorio.sogood.binding.MultiOptionBindingBase;
import com.belvorio.sogood.binding.NaviHistoryBindingBase;

/**
 * As the data-binding build generates it: maps the app's binding layouts to their binding classes
 * for DataBindingUtil.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.item_multi_option:
                return new MultiOptionBindingBase(bindingComponent, view);
            case R.layout.item_navi_history:
                return new NaviHistoryBindingBase(bindingComponent, view);
        }
        // Any other layout id, including the 0 that getLayoutId returns for an unknown tag, yields
        // null instead of a binding.
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // Always returns null, so no layout can be bound from an array of root views.
        return null;
    }

    /**
     * Tags are the layout path with a _0 suffix. A null or unknown tag gives 0, which
     * getDataBinder never matches.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/item_multi_option_0":
                return R.layout.item_multi_option;
            case "layout/item_navi_history_0":
                return R.layout.item_navi_history;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // The id indexes sKeys directly. For example, 6 gives option, the only id
        // MultiOptionBindingBase.setVariable accepts. Negative or too-large ids give null.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
                "_all",
                "describe1",
                "describe2",
                "name",
                "index",
                "isChoose",
                "option"};
    }
}
