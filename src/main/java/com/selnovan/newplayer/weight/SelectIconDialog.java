/*
 * Builds and shows a bottom-anchored sheet with three text rows, picture, camera and cancel. Each
 * row is routed through one ButtonClickListener to the matching OnSelectIconListener method. The
 * builder keeps the listener and re-reads it on every click, so setListener works before or after
 * build(). No handler dismisses the dialog, which leaves that to the caller.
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
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppUtils;

public class SelectIconDialog extends Dialog {
	
	
	public SelectIconDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class SelectIconDialogBuilder{
		private Context context;
		private TextView picText,cameraText,cancelText;
		private OnSelectIconListener listener;

		public SelectIconDialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Builds and shows a bottom-anchored sheet with 迅雷, 百度雲 and 詢問 rows sharing
		 * one dispatcher. Its width is the full AppUtils.clickCount, where DownloadSelectDialog
		 * subtracts 100.
		 */
		public SelectIconDialog build() {

			// One instance serves all three rows and dispatches on the clicked view's id, so each
			// row id must match a case below or its clicks are ignored.
			ButtonClickListener b = new ButtonClickListener();
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater
					.inflate(R.layout.rel_selecticon_dialog_view, null);
			picText = (TextView)layout.findViewById(R.id.selecticon_pic);
			cameraText = (TextView)layout.findViewById(R.id.selecticon_camera);
			cancelText = (TextView)layout.findViewById(R.id.selecticon_cancle);
			picText.setOnClickListener(b);
			cameraText.setOnClickListener(b);
			cancelText.setOnClickListener(b);

			SelectIconDialog dialog=new SelectIconDialog(context, R.style.ActionSheetDialogStyle);
			dialog.setContentView(layout, new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();

			// Anchored to the bottom with the full AppUtils.clickCount as width and no margin
			// subtracted; the params only apply once setAttributes runs, and show() is called
			// before returning.
			window.setGravity(Gravity.BOTTOM);
			context.getResources().getDisplayMetrics();
			Log.i("zxc", "状态栏高度:"+AppUtils.getStatusBarHeight(context));
			@SuppressWarnings("static-access")
			int width = AppUtils.clickCount;
			params.width=width;
			window.setAttributes(params);
			dialog.show();

			return dialog;

		}

		class ButtonClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Ids not listed fall through silently, and a null listener turns each click into
				// a no-op.
				switch(v.getId()){
				case R.id.selecticon_pic:
					if (null != listener) {
						listener.onPicClick();
					}
					break;
				case R.id.selecticon_camera:
					if (null != listener) {
						listener.onCameraClick();
					}
					break;
				case R.id.selecticon_cancle:
					if (null != listener) {
						listener.onCancelClick();
					}
					break;
				}
			}

		}

		public interface OnSelectIconListener{
			void onPicClick();
			
			void onCameraClick();
			
			void onCancelClick();
		}
		
		public void setListener(OnSelectIconListener listener) {
			this.listener = listener;
		}
		
	}
}
