/*
 * Binds a venue grid cell's name text and parent layout into its ViewHolder, and throws if the
 * cell layout lacks either. unbind() clears both fields and the target. A second call throws
 * because target is then null.
 */
package com.belmedor.transportsystems.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;

public class YDHVenueActivity$VenueAdapter$ViewHolder_ViewBinding<T extends YDHVenueActivity.VenueAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public YDHVenueActivity$VenueAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtVenue1 = Utils.findRequiredViewAsType(source, R.id.txtVenue1, "field 'txtVenue1'", TextView.class);
    // layoutParent is the view whose background the adapter picks for each position.
    target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'layoutParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtVenue1 = null;
    target.layoutParent = null;

    this.target = null;
  }
}
