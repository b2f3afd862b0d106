/*
 * Binds three TextViews, txt_statonLabel, txt_stationName and txt_stationTime, into
 * YDHSubwayQueryLineAdapter.ViewHolder, throwing if one is missing or has the wrong type. unbind
 * nulls all three and the target, and a second call throws IllegalStateException.
 */
package com.belmedor.transportsystems.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;

public class YDHSubwayQueryLineAdapter$ViewHolder_ViewBinding<T extends YDHSubwayQueryLineAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public YDHSubwayQueryLineAdapter$ViewHolder_ViewBinding(T target, View source) {
    // The target is kept so that unbind can later clear the same holder's fields.
    this.target = target;

    target.txtStatonLabel = Utils.findRequiredViewAsType(source, R.id.txt_statonLabel, "field 'txtStatonLabel'", TextView.class);
    target.txtStationName = Utils.findRequiredViewAsType(source, R.id.txt_stationName, "field 'txtStationName'", TextView.class);
    target.txtStationTime = Utils.findRequiredViewAsType(source, R.id.txt_stationTime, "field 'txtStationTime'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtStatonLabel = null;
    target.txtStationName = null;
    target.txtStationTime = null;

    this.target = null;
  }
}
