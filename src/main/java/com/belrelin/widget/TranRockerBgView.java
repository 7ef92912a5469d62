package com.belrelin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The stick that pans the zoomed picture (the screen's virtual PTZ): a {@link RockerBgView} whose
 * values move the picture instead of the drone.
 */
public class TranRockerBgView extends RockerBgView {

    public TranRockerBgView(Context context) {
        super(context);
    }

    /**
     * Inflating from a layout file uses this constructor. The wheel layout comes from
     * RockerBgView.
     */
    public TranRockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
