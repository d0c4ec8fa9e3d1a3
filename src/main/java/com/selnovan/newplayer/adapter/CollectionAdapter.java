/*
 * Binds a list of Movie objects to list rows and reports row taps and checkbox changes to one
 * optional ItemActionListener. Inflated rows are reused through a holder stored in the view's tag.
 * Each getView call builds fresh click and check listeners tied to the row's current position, so
 * a recycled row always reports the position it now shows. setEditMode only stores a flag, and
 * rows show the change the next time they are bound.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Movie;

import java.util.List;

public class CollectionAdapter extends BaseAdapter{
	
	private Context context;
	private List<Movie> items;
	private LayoutInflater inflater;
	/**
	 * Read on every bind and on each tap; when true, checkboxes are shown and taps do not reach
	 * onItemSelected.
	 */
	private boolean editMode;
	private ItemActionListener listener;
	
	public CollectionAdapter(Context context, List<Movie> items) {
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
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder2;	
		ItemClickListener itemClickListener = new ItemClickListener(position);
		ItemCheckListener checkListener = new ItemCheckListener(position);
		
		Movie dto = items.get(position);
		
		// Only a new row is inflated and has its child views looked up; a recycled row gets them
		// back from its tag, so setTag must stay paired with the holder it stores.
		if (convertView == null) {
			holder2 = new ViewHolder2();
			convertView = inflater.inflate(R.layout.rel_coll_list_item, null);
			holder2.icon = (ImageView) convertView.findViewById(R.id.coll_item_icon);
			holder2.nameView = (TextView) convertView.findViewById(R.id.coll_item_nametxt);
			holder2.subtitleView = (TextView) convertView.findViewById(R.id.coll_item_txt2);
			holder2.timeView = (TextView) convertView.findViewById(R.id.coll_item_txt3);
			holder2.checkBox = (CheckBox) convertView.findViewById(R.id.coll_item_check);
			holder2.menuLayout = (RelativeLayout) convertView.findViewById(R.id.coll_item_top_menu);
			
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		
		holder2.menuLayout.setOnClickListener(itemClickListener);
		
		// INVISIBLE, unlike GONE, keeps the checkbox's space, so the row's layout does not shift
		// when edit mode is toggled.
		if (editMode) {
			holder2.checkBox.setVisibility(CheckBox.VISIBLE);
			holder2.menuLayout.setBackgroundResource(R.drawable.linstroke1);
		} else {
			holder2.checkBox.setVisibility(CheckBox.INVISIBLE);
			holder2.menuLayout.setBackgroundResource(R.drawable.relshape5);
		}
		
		holder2.checkBox.setOnCheckedChangeListener(checkListener);
		
		// The checked state is taken from the movie's free field on every bind, overwriting
		// whatever a recycled row last showed.
		holder2.checkBox.setChecked(dto.free);
		
		// The image is loaded from the movie's title field, and the nopicture drawable is shown if
		// loading fails.
		Glide.with(context).load(dto.title)
			.error(R.drawable.nopicture).into(holder2.icon);
		
		holder2.nameView.setText(dto.poster);
		holder2.timeView.setText("收藏时间:" + dto.director);
		
		
		return convertView;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	public interface ItemActionListener {
		
		public void onItemSelected(int episodeCount, String title,int position);
		
		public void onItemChecked(int position,boolean isChecked);
	}
	
	class ViewHolder2 {
		ImageView icon;
		TextView nameView;
		TextView subtitleView;
		TextView timeView;
		CheckBox checkBox;
		RelativeLayout menuLayout;
	}
	
	class ItemClickListener implements View.OnClickListener {
		
		private int position;
		
		public ItemClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Values are read at tap time, not at bind time, so they reflect the list as it is
			// then; the tap is dropped when no listener is set or edit mode is on.
			int episodeCount = items.get(position).episodeCount;
			String title = items.get(position).title;
			if (listener != null) {
				if (!editMode) {
					listener.onItemSelected(episodeCount,title, position);
				}
			}

		}
		
	}
	
	class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
		
		private int position;
		
		public ItemCheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if (listener != null) {
				listener.onItemChecked(position, isChecked);
			}
		}
		
	}

}
