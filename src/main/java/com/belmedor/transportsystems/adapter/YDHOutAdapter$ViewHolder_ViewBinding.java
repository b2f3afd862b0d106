/*
 * Binds YDHOutAdapter.ViewHolder fields to the views of one row. The constructor looks up img_icon
 * and txt_name and throws if either is missing or has another type. unbind clears both fields and
 * drops the target, and it can run only once.
 */
package com.belmedor.transportsystems.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;

public class YDHOutAdapter$ViewHolder_ViewBinding<T extends YDHOutAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public YDHOutAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", ImageView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", AppCompatTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgIcon = null;
    target.txtName = null;

    this.target = null;
  }
}
