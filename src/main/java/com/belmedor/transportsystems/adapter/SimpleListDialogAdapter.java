/*
 * Renders a list of strings, given either as a List or as varargs, as single-text rows for a
 * dialog. It relies on BaseArrayListAdapter for item lookup and for the mInflater it uses.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmedor.transportsystems.R;

import java.util.List;

public class SimpleListDialogAdapter extends BaseArrayListAdapter {

	public SimpleListDialogAdapter(Context context, List<String> list) {
		super(context, list);
	}

	public SimpleListDialogAdapter(Context context, String... strings) {
		super(context, strings);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_dialog, null);
		}
		// The text view is looked up again on every bind, since no holder is cached in the tag.
		TextView textView = (TextView) convertView
				.findViewById(R.id.listitem_dialog_text);
		textView.setText((CharSequence) getItem(position));

		return convertView;
	}

}
