/*
 * RecyclerView holder that caches the tv_name TextView of an item view; the constructor does not
 * assign rootLayout, which stays null unless it is set elsewhere.
 */
package com.belmedor.transportsystems.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.transportsystems.R;

public class TextViewHolder extends RecyclerView.ViewHolder{
    public TextView textView;
    public LinearLayout rootLayout;
    public TextViewHolder(View itemView) {
        super(itemView);
        textView = (TextView)itemView.findViewById(R.id.tv_name);
    }
}
