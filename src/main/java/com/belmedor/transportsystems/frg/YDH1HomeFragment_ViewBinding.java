/*
 * Connects the views of the home fragment's layout to the fragment's fields and sends clicks from
 * nine views to the fragment's single onViewClicked method. The constructor looks up each required
 * view in the inflated source view and assigns it. It also keeps every clickable view here so that
 * unbind can detach its listener later. unbind clears the fragment's fields and the listeners and
 * can run only once per binding.
 */
package com.belmedor.transportsystems.frg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.view.NoScrollListView;
import com.belmedor.transportsystems.view.floatingactionbutton.FloatingActionsMenu;
import com.youth.banner.Banner;

/**
 * Fragment Home
 */
public class YDH1HomeFragment_ViewBinding<T extends YDH1HomeFragment> implements Unbinder {
    /**
     * The fragment being bound. Once unbind sets it to null, this object counts as cleared.
     */
    protected T target;
    /**
     * These fields hold the clickable views so unbind can remove their listeners. Only the first
     * two are also exposed on the fragment.
     */
    private View buttonChange;
    private View btnChange;
    private View frme_icon_user;
    private View layout_one;
    private View layout_two;
    private View layout_more;
    private View action_a;
    private View action_b;
    private View action_c;

    @UiThread
    public YDH1HomeFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.txtTitlename = Utils.findRequiredViewAsType(source,  R.id.txt_titlename, "field 'txtTitlename'", TextView.class);
        target.banner = Utils.findRequiredViewAsType(source,  R.id.banner, "field 'banner'", Banner.class);
        // The view is found once and then cast to ImageButton for the fragment's field. It keeps
        // the plain View reference here for listener cleanup, and castView fails if the view is of
        // another type.
        buttonChange = Utils.findRequiredView(source, R.id.button_change, "field 'buttonChange' and method 'onViewClicked'");
        target.buttonChange = Utils.castView(buttonChange,  R.id.button_change, "field 'buttonChange'", ImageButton.class);
        // The debouncing listener suppresses rapid repeat clicks before they reach the fragment.
        buttonChange.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                // Every click listener in this constructor calls the same method, so the fragment
                // must tell the sources apart by the id of v.
                target.onViewClicked(v);
            }
        });

        // The id btn_query is bound to the field btnChange and handled like button_change.
        btnChange = Utils.findRequiredView(source, R.id.btn_query, "field 'btnChange' and method 'onViewClicked'");
        target.btnChange = Utils.castView(btnChange, R.id.btn_query, "field 'btnChange'", Button.class);
        btnChange.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onViewClicked(v);
            }
        });

        target.etInputStart = Utils.findRequiredViewAsType(source,  R.id.et_inputStart, "field 'etInputStart'", TextView.class);
        target.etInputEnd = Utils.findRequiredViewAsType(source,  R.id.et_inputEnd, "field 'etInputEnd'", TextView.class);
        target.txtVenue1 = Utils.findRequiredViewAsType(source,  R.id.txtVenue1, "field 'txtVenue1'", TextView.class);
        target.txtVenue2 = Utils.findRequiredViewAsType(source,  R.id.txtVenue2, "field 'txtVenue2'", TextView.class);
        target.layout_ydh = Utils.findRequiredViewAsType(source,  R.id.layout_ydh, "field 'layout_ydh'", LinearLayout.class);
        target.listViewResult = Utils.findRequiredViewAsType(source,  R.id.listView_result, "field 'listViewResult'", NoScrollListView.class);
        target.txtGongduo = Utils.findRequiredViewAsType(source,  R.id.gengduo, "field 'txtGongduo'", TextView.class);
        target.layout_tranfer = Utils.findRequiredViewAsType(source,  R.id.layout_tranfer, "field 'layout_tranfer'", LinearLayout.class);
        target.multipleActions = Utils.findRequiredViewAsType(source,  R.id.multiple_actions, "field 'multipleActions'", FloatingActionsMenu.class);

        // This view only gets a listener, so the fragment has no field for it.
        frme_icon_user = Utils.findRequiredView(source,  R.id.frme_icon_user, "method 'onViewClicked'");
        frme_icon_user.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onViewClicked(v);
            }
        });

        layout_one = Utils.findRequiredView(source,  R.id.layout_one, "method 'onViewClicked'");
        layout_one.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onViewClicked(v);
            }
        });

        layout_two = Utils.findRequiredView(source,  R.id.layout_two, "method 'onViewClicked'");
        layout_two.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onViewClicked(v);
            }
        });

        layout_more = Utils.findRequiredView(source,  R.id.layout_more, "method 'onViewClicked'");
        layout_more.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onViewClicked(v);
            }
        });

        action_a = Utils.findRequiredView(source,  R.id.action_a, "method 'onViewClicked'");
        action_a.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onViewClicked(v);
            }
        });

        action_b = Utils.findRequiredView(source,  R.id.action_b, "method 'onViewClicked'");
        action_b.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onViewClicked(v);
            }
        });

        action_c = Utils.findRequiredView(source, R.id.action_c, "method 'onViewClicked'");
        action_c.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind(){
        T target = this.target;
        // A second call to unbind throws here instead of failing on the null listener fields
        // below.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields leaves the fragment holding no references to views from a destroyed
        // layout.
        target.txtTitlename = null;
        target.banner = null;
        target.buttonChange = null;
        target.btnChange = null;
        target.etInputStart = null;
        target.etInputEnd = null;
        target.txtVenue1 = null;
        target.txtVenue2 = null;
        target.layout_ydh = null;
        target.listViewResult = null;
        target.txtGongduo = null;
        target.layout_tranfer = null;
        target.multipleActions = null;

        // Each listener is removed first so the view no longer points back to the fragment through
        // the anonymous class, and then the field is dropped.
        buttonChange.setOnClickListener(null);buttonChange = null;
        btnChange.setOnClickListener(null);btnChange = null;
        frme_icon_user.setOnClickListener(null);frme_icon_user = null;
        layout_one.setOnClickListener(null);layout_one = null;
        layout_two.setOnClickListener(null); layout_two = null;
        layout_more.setOnClickListener(null);layout_more = null;
        action_a.setOnClickListener(null);action_a = null;
        action_b.setOnClickListener(null);action_b = null;
        action_c.setOnClickListener(null);action_c = null;

        // Marks this binding as cleared for the check above.
        this.target = null;
    }
}
