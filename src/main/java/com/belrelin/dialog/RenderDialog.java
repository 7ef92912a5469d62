/*
 * The constructor only stores its arguments. onCreate, which runs on show, builds one radio button
 * per array entry, marks the current filter and split, and reports each later choice through
 * FilterCallback as a zero-based index.
 */
package com.belrelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrelin.rxdrone.R;

/**
 * Picks the picture filter and the split for the music-video screen; each pick is handed on at
 * once. The lists come from the arrays "render_filters" and "render_splits".
 */
public class RenderDialog extends Dialog {

    public interface FilterCallback {
        void onFilteSuccess(int index);

        void onSplitSuccess(int index);
    }

    private final int filter;
    private final int split;
    private final FilterCallback callback;

    public RenderDialog(Context context, int filter, int split, FilterCallback callback) {
        super(context);
        this.filter = filter;
        this.split = split;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_render);
        fill(findViewById(R.id.render_filters), R.array.render_filters, filter, true);
        fill(findViewById(R.id.render_splits), R.array.render_splits, split, false);
    }

    private void fill(RadioGroup group, int names, int checked, final boolean isFilter) {
        String[] items = getContext().getResources().getStringArray(names);
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Ids start at 1 so that none equals the framework's -1 for no checked button: index i
            // maps to id i + 1, so the third entry gets id 3 and is reported as 2.
            button.setId(i + 1);
            button.setText(items[i]);
            group.addView(button);
        }
        // The selection is checked before the listener is set, so it does not reach the callback;
        // an index outside the list leaves no button checked.
        group.check(checked + 1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int id) {
                // Both groups share this listener code; isFilter, fixed for each call of fill,
                // picks which callback method gets the index.
                if (isFilter) {
                    callback.onFilteSuccess(id - 1);
                } else {
                    callback.onSplitSuccess(id - 1);
                }
            }
        });
    }
}
