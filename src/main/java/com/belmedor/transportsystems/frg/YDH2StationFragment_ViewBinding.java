/*
 * Assigns the station fragment's three views from its inflated layout, and unbind clears them
 * again. This binding sets no click listeners.
 */
package com.belmedor.transportsystems.frg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.view.MultiStateView;

/**
 *  Fragment Station
 */
public class YDH2StationFragment_ViewBinding<T extends YDH2StationFragment> implements Unbinder{
    protected T target;


    @UiThread
    public YDH2StationFragment_ViewBinding(T target, View source){
        this.target = target;

        target.txtTitlename = Utils.findRequiredViewAsType(source,  R.id.txt_titlename, "field 'txtTitlename'", TextView.class);
        target.listview_result = Utils.findRequiredViewAsType(source,  R.id.listView_result, "field 'listview_result'", ListView.class);
        target.mMultiStateView = Utils.findRequiredViewAsType(source,  R.id.multiStateView, "field 'mMultiStateView'", MultiStateView.class);

    }

    @Override
    @CallSuper
    public void unbind(){
        T target = this.target;
        // Unbinding twice throws here; only the first call nulls the fragment's fields.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");

        target.txtTitlename = null;
        target.listview_result = null;
        target.mMultiStateView = null;


        this.target = null;
    }
}
