/*
 * Connects YDHSubwayQueryLineFragment's view fields to its layout by id, and routes clicks on the
 * line name and the swap image to onViewClicked, which tells them apart by view id. The
 * constructor throws if a required view is missing or has the wrong type. unbind nulls the fields,
 * detaches both click listeners and clears target, so a second call throws IllegalStateException.
 */
package com.belmedor.transportsystems.frg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.view.NoScrollListView;

public class YDHSubwayQueryLineFragment_ViewBinding<T extends YDHSubwayQueryLineFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View subwayLinenameView;

  private View imgChangeView;

  @UiThread
  public YDHSubwayQueryLineFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.subway_linename, "field 'subway_linename' and method 'onViewClicked'");
    target.subway_linename = Utils.castView(view, R.id.subway_linename, "field 'subway_linename'", TextView.class);
    subwayLinenameView = view;
    // DebouncingOnClickListener forwards a click to doClick, which calls the fragment's
    // onViewClicked with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.txtStartStation = Utils.findRequiredViewAsType(source, R.id.txt_startStation, "field 'txtStartStation'", TextView.class);
    target.txtEndStation = Utils.findRequiredViewAsType(source, R.id.txt_endStation, "field 'txtEndStation'", TextView.class);
    target.txtStationTime = Utils.findRequiredViewAsType(source, R.id.txt_stationTime, "field 'txtStationTime'", TextView.class);
    target.txtTicketPay = Utils.findRequiredViewAsType(source, R.id.txt_ticketPay, "field 'txtTicketPay'", TextView.class);
    target.listviewStationname = Utils.findRequiredViewAsType(source, R.id.listview_stationname, "field 'listviewStationname'", NoScrollListView.class);
    // img_change has no field in the fragment; it is looked up only to receive clicks.
    view = Utils.findRequiredView(source, R.id.img_change, "method 'onViewClicked'");
    imgChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.subway_linename = null;
    target.txtStartStation = null;
    target.txtEndStation = null;
    target.txtStationTime = null;
    target.txtTicketPay = null;
    target.listviewStationname = null;

    // Removing the listeners drops their references to the fragment, whose onViewClicked would
    // otherwise still run on clicks after its fields were nulled.
    subwayLinenameView.setOnClickListener(null);
    subwayLinenameView = null;
    imgChangeView.setOnClickListener(null);
    imgChangeView = null;

    this.target = null;
  }
}
