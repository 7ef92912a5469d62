package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

/** Stand-in for android-pdfview's listener: called after each page is drawn. */
public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
