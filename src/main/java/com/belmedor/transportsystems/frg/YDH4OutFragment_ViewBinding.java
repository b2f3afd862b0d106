/*
 * Connects YDH4OutFragment's three view fields to the views in its layout by id, and clears them
 * again on unbind. The constructor throws if any of the three views is missing or has the wrong
 * type. unbind can run only once: it clears target, so a second call throws IllegalStateException.
 */
package com.belmedor.transportsystems.frg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.view.NoScrollGridView;

public class YDH4OutFragment_ViewBinding<T extends YDH4OutFragment> implements Unbinder {
  protected T target;

  @UiThread
  public YDH4OutFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.txtTitlename = Utils.findRequiredViewAsType(source, R.id.txt_titlename, "field 'txtTitlename'", TextView.class);
    target.gridviewOutway = Utils.findRequiredViewAsType(source, R.id.gridview_outway, "field 'gridviewOutway'", NoScrollGridView.class);
    target.gridviewLiveServer = Utils.findRequiredViewAsType(source, R.id.gridview_live_server, "field 'gridviewLiveServer'", NoScrollGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtTitlename = null;
    target.gridviewOutway = null;
    target.gridviewLiveServer = null;

    // Clearing target is what lets the null check above catch a repeated unbind.
    this.target = null;
  }
}
