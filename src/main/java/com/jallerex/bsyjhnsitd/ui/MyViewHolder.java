/*
 * Holds the area label and clickable root row of one list item, looked up once when the row view
 * is created so binding can reuse them.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallerex.bsyjhnsitd.R;

class MyViewHolder extends RecyclerView.ViewHolder {
	TextView tv_area;
	RelativeLayout rl_root;

	public MyViewHolder(View view) {
		super(view);
		tv_area = (TextView) view.findViewById(R.id.tv_area);
		rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
	}

}
