/*
 * Binds a list of PlayItem objects to rows with a thumbnail, name, size, duration and a badge for
 * items not yet opened. Taps, long presses and checkbox changes go to an optional
 * LocalActionListener. Rows are reused through a holder in the view tag, and every bind attaches
 * fresh listeners tied to the current position. A tap marks the item as opened by setting progress
 * to 1 and refreshes the list before reporting it. setEditMode only stores the flag until the next
 * bind.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.PlayItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LocalAdapter extends BaseAdapter {
	
	private Context context;
	private List<PlayItem> items;
	private LayoutInflater inflater;
	/**
	 * Read at bind time and inside the long-press handler; when true, checkboxes are shown and the
	 * long-press callback is skipped.
	 */
	private boolean editMode;
	private LocalActionListener listener;
	
	public LocalAdapter(Context context, List<PlayItem> items) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		LocalViewHolder holder;
		
		final PlayItem item = items.get(position);
		
		LocalCheckListener checkListener = new LocalCheckListener(position);
		
		if (convertView == null) {
			holder = new LocalViewHolder();
			convertView = inflater.inflate(R.layout.rel_downlocal_local_item, null);
			holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.downlocal_local_item_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.downlocal_local_item_nametxt);
			holder.sizeView = (TextView) convertView.findViewById(R.id.downlocal_local_item_sizetxt);
			holder.timeView = (TextView) convertView.findViewById(R.id.downlocal_local_item_timetxt);
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.downlocal_local_item_rel);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.downlocal_local_item_check);
			holder.newBadge = (ImageView) convertView.findViewById(R.id.downlocal_local_item_isnew);
			convertView.setTag(holder);
		} else {
			holder = (LocalViewHolder) convertView.getTag();
		}
		
		// A non-empty description is used as a local file path for the thumbnail; if it is empty
		// or null, a fixed resource URI is used instead.
		if (!TextUtils.isEmpty(item.description)) {
			holder.icon.setImageURI(Uri.parse("file://"+item.description));
		} else {
			holder.icon.setImageURI(Uri.parse("res:// /2130837658"));
		}
		
		holder.checkBox.setOnCheckedChangeListener(checkListener);
		
		if (editMode) {
			holder.checkBox.setVisibility(CheckBox.VISIBLE);
			// The checked state is restored from selected only in edit mode; outside it the box is
			// GONE and its space is removed.
			holder.checkBox.setChecked(item.selected);
			holder.rowLayout.setBackgroundResource(R.drawable.linstroke1);
		} else {
			holder.checkBox.setVisibility(CheckBox.GONE);
			holder.rowLayout.setBackgroundResource(R.drawable.linstroke);
		}
		
		// A progress of 0 shows the badge; INVISIBLE keeps the badge's space, so the text beside
		// it does not shift.
		if (item.progress == 0) {
			holder.newBadge.setVisibility(ImageView.VISIBLE);
		} else {
			holder.newBadge.setVisibility(ImageView.INVISIBLE);
		}
		
		holder.nameView.setText(item.title);
		// The item's url field is shown as the size and cover as the duration.
		holder.sizeView.setText("大小:"+item.url);
		holder.timeView.setText("时长:" + item.cover);
		
		holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (!editMode) {
					if (listener != null) {
						listener.onItemLongClicked();
					}
				}
				// Returning true consumes the long press even in edit mode, so the click handler
				// does not also fire for it.
				return true;
			}
		});
		
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing changes when no listener is set. Otherwise progress is set before
				// notifyDataSetChanged so the rebind hides the badge, and only then is
				// onItemClicked called with the captured position.
				if (listener != null) {
					items.get(position).progress = 1;
					notifyDataSetChanged();
					listener.onItemClicked(position);
				}
			}
		});
		
		return convertView;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	public void setListener(LocalActionListener listener) {
		this.listener = listener;
	}

	public interface LocalActionListener {
		
		void onItemClicked(int position);
		
		void onItemChecked(int position, boolean isChecked);
		
		void onItemLongClicked();
	}
	
	class LocalViewHolder {
		TextView nameView;
		TextView sizeView;
		TextView timeView;
		RelativeLayout rowLayout;
		CheckBox checkBox;
		ImageView newBadge;
		SimpleDraweeView icon;
	}
	
	class LocalCheckListener implements CompoundButton.OnCheckedChangeListener {

		private int position;
		
		public LocalCheckListener(int position) {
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
