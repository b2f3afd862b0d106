/*
 * Binds the icon, name and phone text views of one taxi list row into its ViewHolder, and throws
 * if the row layout lacks any of them. unbind() clears those three fields and the target
 * reference. A second call throws IllegalStateException because target is then null.
 */
package com.belmedor.transportsystems.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;

public class YDHTaxiActivity$TaxiAdapter$ViewHolder_ViewBinding<T extends YDHTaxiActivity.TaxiAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public YDHTaxiActivity$TaxiAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup searches below source, the inflated row view.
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", ImageView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    target.txtPhone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'txtPhone'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgIcon = null;
    target.txtName = null;
    target.txtPhone = null;

    this.target = null;
  }
}
