package com.daldanex.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item spacing that a subclass chooses per position; a ColorDecoration also paints the gap.
 */
public abstract class UniversalItemDecoration extends RecyclerView.ItemDecoration {

    public abstract Decoration getItemOffsets(int position);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Decoration decoration = getItemOffsets(parent.getChildAdapterPosition(view));
        if (decoration != null) {
            outRect.set(decoration.left, decoration.top, decoration.right, decoration.bottom);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Decoration decoration = getItemOffsets(parent.getChildAdapterPosition(child));
            if (decoration != null) {
                decoration.draw(c, child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }
    }

    public static class Decoration {
        public int left, top, right, bottom;

        /** Paints the gaps around the child whose bounds are given; a plain gap stays clear. */
        public void draw(Canvas c, int l, int t, int r, int b) {
        }
    }

    public static class ColorDecoration extends Decoration {
        public int decorationColor;
        private final Paint paint = new Paint();

        @Override
        public void draw(Canvas c, int l, int t, int r, int b) {
            paint.setColor(decorationColor);
            c.drawRect(l - left, t - top, l, b + bottom, paint);
            c.drawRect(l, t - top, r, t, paint);
            c.drawRect(r, t - top, r + right, b + bottom, paint);
            c.drawRect(l, b, r, b + bottom, paint);
        }
    }
}
