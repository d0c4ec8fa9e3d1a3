/*
 * Binds a list of Order objects to rows showing an image, name, size and duration. In edit mode
 * each row also shows a checkbox whose changes go to an optional DownloadActionListener. Rows are
 * reused through a holder stored in the view tag, and each bind makes a new check listener tied to
 * the current position. setEditMode only stores the flag, and rows show the change when they are
 * next bound.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Order;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class DownloadAdapter extends BaseAdapter{
	
	private Context context;
	private List<Order> items;
	private LayoutInflater inflater;
	/**
	 * When false, checkboxes are GONE, which also removes their space from the row.
	 */
	private boolean editMode;
	private DownloadActionListener listener;
	
	public DownloadAdapter(Context context, List<Order> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadViewHolder holder = new DownloadViewHolder();
		
		Order order = items.get(position);
		
		DownloadCheckListener checkListener = new DownloadCheckListener(position);
		
		// A new row is inflated and its views are looked up once; recycled rows reuse the holder
		// kept in their tag.
		if (convertView == null) {
			holder = new DownloadViewHolder();
			convertView = inflater.inflate(R.layout.rel_downlocal_down_item, null);
			holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.downlocal_down_item_icon);
			holder.sizeView = (TextView) convertView.findViewById(R.id.downlocal_down_item_sizetxt);
			holder.nameView = (TextView) convertView.findViewById(R.id.downlocal_down_item_nametxt);
			holder.timeView = (TextView) convertView.findViewById(R.id.downlocal_down_item_timetxt);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.downlocal_down_item_check);
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.downlocal_down_item_rel);
			
			convertView.setTag(holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag();
		}
		
		// The order's status string is parsed as the image URI, orderId is shown as the name,
		// price as the size and createTime as the duration.
		holder.icon.setImageURI(Uri.parse(order.status));
		holder.nameView.setText(order.orderId);
		holder.sizeView.setText("大小:"+order.price);
		holder.timeView.setText("时长:" + order.createTime);
		
		holder.checkBox.setOnCheckedChangeListener(checkListener);
		
		if (editMode) {
			holder.checkBox.setVisibility(CheckBox.VISIBLE);
			// The checked state is restored from paid only in edit mode; outside it the box is
			// hidden and keeps whatever state it last had.
			holder.checkBox.setChecked(order.paid);
			holder.rowLayout.setBackgroundResource(R.drawable.linstroke1);
		} else {
			holder.checkBox.setVisibility(CheckBox.GONE);
			holder.rowLayout.setBackgroundResource(R.drawable.linstroke);
		}
		
		return convertView;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	public void setListener(DownloadActionListener listener) {
		this.listener = listener;
	}


	public interface DownloadActionListener {
		
		void onItemChecked(int position, boolean isChecked);
		
		void click();
		
	}
	
	class DownloadViewHolder {
		TextView nameView;
		TextView sizeView;
		TextView timeView;
		RelativeLayout rowLayout;
		CheckBox checkBox;
		SimpleDraweeView icon;
	}
	
	class DownloadCheckListener implements CompoundButton.OnCheckedChangeListener {

		private int position;
		
		public DownloadCheckListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			// Both branches report the same way, so every change, on or off, reaches onItemChecked
			// with the position bound at the last getView.
			if (isChecked) {
				if (listener != null) {
					listener.onItemChecked(position, isChecked);
				}
			} else {
				if (listener != null) {
					listener.onItemChecked(position, isChecked);
				}
			}
		}
		
	}

}
