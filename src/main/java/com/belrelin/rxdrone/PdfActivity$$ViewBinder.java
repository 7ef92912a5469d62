/*
 * Generated ButterKnife binder for PdfActivity: bind finds pdfView, text and exit by resource ID
 * in the source, with the Finder failing if any is missing, and casts each into the activity's
 * field; unbind sets the same three fields back to null.
 */
package com.belrelin.rxdrone;

import android.view.View;

public class PdfActivity$$ViewBinder<T extends PdfActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pdfView, "field 'pdfView'");
    target.pdfView = finder.castView(view, R.id.pdfView, "field 'pdfView'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.exit, "field 'exit'");
    target.exit = finder.castView(view, R.id.exit, "field 'exit'");
  }

  @Override public void unbind(T target) {
    target.pdfView = null;
    target.text = null;
    target.exit = null;
  }
}
