/*
 * RecyclerView adapter for a list of areas, each row showing the area name on alternating white
 * and gray backgrounds. The list is supplied through setAreaList, and a click on a row is
 * forwarded with its position to the listener set through setOnItemClickLitener.
 */
package com.jallerex.bsyjhnsitd.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallerex.bsyjhnsitd.R;
import com.jallerex.bsyjhnsitd.entity.ObtainAreaBean;

import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyViewHolder> {
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	private Context mContext;
	private OnItemClickLitener mOnItemClickLitener;
	private List<ObtainAreaBean.ObtainArea> areaList;

	public MyRecyclerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_select_area_item, parent, false));
	}

	@Override
	public int getItemCount() {
		// A list that has not been set yet counts as empty, so no rows are bound.
		return areaList == null ? 0 : areaList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		ObtainAreaBean.ObtainArea area = areaList.get(position);
		holder.tv_area.setText(area.areaName);
		// Even positions are white and odd ones gray: rows 0, 1 and 2 come out white, gray, white.
		if (position % 2 == 0) {
			holder.rl_root.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			holder.rl_root.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		}
		holder.rl_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener must be set before any row is clicked; only onItemClick is called
				// from here.
				mOnItemClickLitener.onItemClick(v, position);
			}
		});
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public void setAreaList(List<ObtainAreaBean.ObtainArea> areaList) {
		// Only the reference is replaced; no change notification is sent here.
		this.areaList = areaList;
	}

	public ObtainAreaBean.ObtainArea getItemData(int position) {
		// A position at or past the end, or an unset list, gives null instead of throwing.
		return areaList != null && areaList.size() > position ? areaList.get(position) : null;
	}
}
