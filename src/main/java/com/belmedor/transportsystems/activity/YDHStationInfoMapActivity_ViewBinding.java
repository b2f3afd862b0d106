/*
 * Wires the views of a station-info map screen into the fields of a YDHStationInfoMapActivity and
 * later removes that wiring. The constructor finds each required view under the given source view
 * and stores it on the target. It also attaches a debounced click listener to the back image that
 * forwards to target.onViewClicked(). unbind() may run only once after construction: it nulls
 * every bound field, detaches the click listener and clears target, so a second call throws
 * IllegalStateException.
 */
package com.belmedor.transportsystems.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torrerio.android.maps.MapView;
import com.belmedor.transportsystems.R;

public class YDHStationInfoMapActivity_ViewBinding<T extends YDHStationInfoMapActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind() can remove the click listener it set on the back image.
   */
  private View view2131296491;

  @UiThread
  public YDHStationInfoMapActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the layout lacks this id, the lookup throws an exception that names both the field and
    // the click method, so layout edits must keep the id.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    view2131296491 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.txtTitlename = Utils.findRequiredViewAsType(source, R.id.txt_titlename, "field 'txtTitlename'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapView'", MapView.class);
    target.slidingLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingLayout'", SlidingUpPanelLayout.class);
    target.tvStationTip = Utils.findRequiredViewAsType(source, R.id.tv_station_tip, "field 'tvStationTip'", TextView.class);
    target.listviewStation = Utils.findRequiredViewAsType(source, R.id.listview_station, "field 'listviewStation'", ListView.class);
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'imgBg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target becomes null only in an earlier unbind(), so this guard is what makes a second
    // unbind() fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgBack = null;
    target.txtTitlename = null;
    target.mapView = null;
    target.slidingLayout = null;
    target.tvStationTip = null;
    target.listviewStation = null;
    target.imgBg = null;

    view2131296491.setOnClickListener(null);
    view2131296491 = null;

    this.target = null;
  }
}
