/*
 * Binds a station row holder: the constructor finds the line grid and the name text by id in the
 * row, checking their types and failing if either is absent, and unbind clears both fields and the
 * target.
 */
package com.belmedor.transportsystems.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.view.NoScrollGridView;

public class YDHStationInfoMapActivity$YDHStationAdapter$ViewHolder_ViewBinding<T extends YDHStationInfoMapActivity.YDHStationAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public YDHStationInfoMapActivity$YDHStationAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.gridView_busLines = Utils.findRequiredViewAsType(source, R.id.gridView_busLines, "field 'gridView_busLines'", NoScrollGridView.class);
    target.txt_station_name = Utils.findRequiredViewAsType(source, R.id.txt_station_name, "field 'txt_station_name'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target, so a second call throws and each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridView_busLines = null;
    target.txt_station_name = null;

    this.target = null;
  }
}
