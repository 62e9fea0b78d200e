// Stand-in for the Baidu navigation SDK (not served): markers with one icon on the guidance map.
// The stand-in has no map to draw on; it keeps the items and whether they are shown.
package com.baidu.navisdk.adapter.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class BNItemizedOverlay {

    private final Drawable marker;
    private final List<BNOverlayItem> items = new ArrayList<>();
    private boolean shown;

    public BNItemizedOverlay(Drawable marker) {
        this.marker = marker;
    }

    public void addItem(BNOverlayItem item) {
        items.add(item);
    }

    public void show() {
        shown = true;
    }
}
