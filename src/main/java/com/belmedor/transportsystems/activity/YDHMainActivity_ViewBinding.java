/*
 * Each instance ties one YDHMainActivity to a view tree. The constructor fills target.radioGroup
 * from the source view and fails if R.id.radioGroup is missing or is not a RadioGroup. unbind
 * clears the field and forgets the target, so the binding can be unbound only once.
 */
package com.belmedor.transportsystems.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;

/**
 * Binds the main screen's annotated view fields to views found in its layout.
 */
public class YDHMainActivity_ViewBinding<T extends YDHMainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public YDHMainActivity_ViewBinding(T target) {
    // This form searches the whole window decor view, so the content view must already be set when
    // it is called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public YDHMainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so this check rejects a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.radioGroup = null;

    this.target = null;
  }
}
