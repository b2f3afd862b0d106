/*
 * Binds the subway screen's back image, title text and radio group into a YDHSubwayActivity and
 * later clears them. The constructor throws if any of these views is missing from the source
 * layout. It routes back-image clicks through a debounced listener to target.onViewClicked().
 * unbind() nulls the fields, detaches that listener and clears target, so it may run only once.
 */
package com.belmedor.transportsystems.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;

public class YDHSubwayActivity_ViewBinding<T extends YDHSubwayActivity> implements Unbinder {
  protected T target;

  /**
   * Held so unbind() can detach the click listener set in the constructor.
   */
  private View view2131296491;

  @UiThread
  public YDHSubwayActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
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
    target.radiogroup = Utils.findRequiredViewAsType(source, R.id.radiogroup, "field 'radiogroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind() already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgBack = null;
    target.txtTitlename = null;
    target.radiogroup = null;

    view2131296491.setOnClickListener(null);
    view2131296491 = null;

    this.target = null;
  }
}
