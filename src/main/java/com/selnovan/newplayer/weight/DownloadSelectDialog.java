/*
 * Builds and shows a bottom-anchored choice sheet with two option rows, a cancel text and a
 * checkbox, and forwards each user action to an OnDownloadSelectListener. The three clickable
 * views share one ButtonClickListener that switches on the view id. The checkbox state goes to
 * setTranslucentStatus on every change. None of these handlers dismisses the dialog, so closing it
 * is left to the caller holding the returned instance.
 */
package com.selnovan.newplayer.weight;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppUtils;

public class DownloadSelectDialog extends Dialog {

	public DownloadSelectDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class DownloadSelectDialogBuilder{
		private Context context;
		private LinearLayout xunleiButton,baiduyunButton;
		private TextView cancelText;
		/**
		 * Looked up when an event fires, not when build() runs, so it can be set at any time;
		 * while it is null every event is a no-op.
		 */
		private OnDownloadSelectListener listener;
		private CheckBox checkBox;

		public DownloadSelectDialogBuilder(Context context) {
			this.context = context;
		}

		public DownloadSelectDialog build() {

			ButtonClickListener b = new ButtonClickListener();
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.new_downselect_dialog, null);
			xunleiButton = (LinearLayout)layout.findViewById(R.id.downselect_xunlei);
			baiduyunButton = (LinearLayout)layout.findViewById(R.id.downselect_baiduyun);
			cancelText = (TextView)layout.findViewById(R.id.downselect_quxiao);
			cancelText.setOnClickListener(b);
			xunleiButton.setOnClickListener(b);
			baiduyunButton.setOnClickListener(b);
			checkBox = (CheckBox)layout.findViewById(R.id.downselect_check);
			// Fires on each toggle with the new state, not only when the dialog closes, so the
			// listener sees every intermediate value.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (null != listener) {
						listener.setTranslucentStatus(isChecked);
					}
				}
			});

			DownloadSelectDialog dialog=new DownloadSelectDialog(context, R.style.ActionSheetDialogStyle);
			dialog.setContentView(layout, new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();

			window.setGravity(Gravity.BOTTOM);
			context.getResources().getDisplayMetrics();
			Log.i("zxc", "状态栏高度:"+AppUtils.getStatusBarHeight(context));
			@SuppressWarnings("static-access")
			int width = AppUtils.clickCount;
			// The window is anchored to the bottom and is 100 narrower than AppUtils.clickCount;
			// setAttributes then applies the modified params, and show() happens inside build().
			params.width=width-100;
			window.setAttributes(params);
			dialog.show();

			return dialog;

		}

		/**
		 * An inner (non-static) class, so it can read the builder's current listener field.
		 */
		class ButtonClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.downselect_xunlei:
					if (null != listener) {
						listener.onXunleiClick();
					}
					break;
				case R.id.downselect_baiduyun:
					if (null != listener) {
						listener.onBaiduyunClick();
					}
					break;
				case R.id.downselect_quxiao:
					if (null != listener) {
						listener.onCancelClick();
					}
					break;
				}
			}

		}

		
		public void setListener(OnDownloadSelectListener listener) {
			this.listener = listener;
		}
		
		public interface OnDownloadSelectListener{
			
			void onXunleiClick();

			void onBaiduyunClick();
			
			void onCancelClick();
			
			void setTranslucentStatus(boolean on);
		}
	}
}
