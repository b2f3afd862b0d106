/*
 * Binds the taxi screen's back image, title text and list view into a YDHTaxiActivity, and throws
 * if any is missing from the layout. No click listener is attached here; the activity sets its own
 * back-click handler in initView. unbind() clears the fields and target and may run only once.
 */
package com.belmedor.transportsystems.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;

public class YDHTaxiActivity_ViewBinding<T extends YDHTaxiActivity> implements Unbinder {
  protected T target;

  @UiThread
  public YDHTaxiActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.txtTitlename = Utils.findRequiredViewAsType(source, R.id.txt_titlename, "field 'txtTitlename'", TextView.class);
    target.taxiListview = Utils.findRequiredViewAsType(source, R.id.taxi_listview, "field 'taxiListview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind() already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgBack = null;
    target.txtTitlename = null;
    target.taxiListview = null;

    this.target = null;
  }
}
