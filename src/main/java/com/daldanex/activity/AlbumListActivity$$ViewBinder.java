/*
 * Connects the album screen's layout to its activity. bind looks up each required view by id,
 * casts it into the matching field of the target, and gives six of the clickable views a debounced
 * listener that forwards to the target's single onClick, which dispatches on the view id. unbind
 * clears only the fields, so it must come after bind for the same target, and any listeners stay
 * on the views.
 */
package com.daldanex.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daldanex.view.SegmentTabLayout;
import com.belrelin.rxdrone.R;

public class AlbumListActivity$$ViewBinder<T extends com.daldanex.activity.AlbumListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted text names the
    // field or method in that failure message, so a missing view stops binding at this point.
    view = finder.findRequiredView(source, R.id.wait_text, "field 'wait_text'");
    target.wait_text = finder.castView(view, R.id.wait_text, "field 'wait_text'");
    view = finder.findRequiredView(source, R.id.con_back, "field 'conBack' and method 'onClick'");
    target.conBack = finder.castView(view, R.id.con_back, "field 'conBack'");
    // DebouncingOnClickListener drops a click that follows another too closely, then calls
    // doClick, which hands the view on so onClick can tell the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_del, "field 'ivDel' and method 'onClick'");
    target.ivDel = finder.castView(view, R.id.iv_del, "field 'ivDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.share_recod, "field 'shareRecod' and method 'onClick'");
    target.shareRecod = finder.castView(view, R.id.share_recod, "field 'shareRecod'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_title, "field 'rlTitle'");
    target.rlTitle = finder.castView(view, R.id.rl_title, "field 'rlTitle'");
    view = finder.findRequiredView(source, R.id.st_tab_layout, "field 'stTabLayout'");
    target.stTabLayout = finder.castView(view, R.id.st_tab_layout, "field 'stTabLayout'");
    view = finder.findRequiredView(source, R.id.vp_content, "field 'vpContent'");
    target.vpContent = finder.castView(view, R.id.vp_content, "field 'vpContent'");
    // The select-all and cancel-select views get a listener but no field here; the activity looks
    // them up itself with findViewById into its own private fields.
    view = finder.findRequiredView(source, R.id.text_photo, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_video, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_select, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the seven bound fields are nulled; the three listener-only views and all listeners are
    // left untouched.
    target.wait_text = null;
    target.conBack = null;
    target.ivDel = null;
    target.shareRecod = null;
    target.rlTitle = null;
    target.stTabLayout = null;
    target.vpContent = null;
  }
}
