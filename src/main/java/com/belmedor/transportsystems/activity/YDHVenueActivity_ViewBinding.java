/*
 * Connects the views of a venue screen layout to fields of YDHVenueActivity and routes back-button
 * taps to its onViewClicked. The constructor finds each required view in the source view and
 * assigns it. unbind must then be called once to null those fields and remove the click listener.
 */
package com.belmedor.transportsystems.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;

public class YDHVenueActivity_ViewBinding<T extends YDHVenueActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the back button.
   */
  private View imgBackView;

  @UiThread
  public YDHVenueActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.txtTitlename = Utils.findRequiredViewAsType(source, R.id.txt_titlename, "field 'txtTitlename'", TextView.class);
    target.gridviewVenue = Utils.findRequiredViewAsType(source, R.id.gridview_venue, "field 'gridviewVenue'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because target was cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.imgBack = null;
    target.txtTitlename = null;
    target.gridviewVenue = null;

    imgBackView.setOnClickListener(null);
    imgBackView = null;

    this.target = null;
  }
}
