/*
 * A RecyclerView adapter that shows the numbers 0 to cnt-1 as text, one per item. The constructor
 * builds the labels once, onCreateViewHolder inflates custom_app, and onBindViewHolder sets the
 * label for each position.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmedor.transportsystems.R;

import java.util.ArrayList;
import java.util.List;

public class NumberedAdapter extends RecyclerView.Adapter<TextViewHolder> {
    private List<String> labels;
    private Context context;

    public NumberedAdapter(Context context, int cnt) {
    	this.context = context;
        // e.g. cnt 3 gives "0", "1", "2"; a cnt of 0 or less gives an empty list.
        labels = new ArrayList<>(cnt);
        for (int i = 0; i < cnt; ++i) {
            labels.add(String.valueOf(i));
        }
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.custom_app, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        String label = labels.get(position);
        holder.textView.setText(label);
    }

    @Override
    public int getItemCount() {
    	return labels.size();
    }
}
