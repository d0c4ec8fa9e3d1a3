/*
 * Builds and shows a centred update prompt that displays a version string and a change description
 * and reports the user's choice. setOnUpdateListener returns the builder for chaining. build()
 * fills the two TextViews from its arguments, sizes the window and shows it. One
 * ButtonClickListener maps the close image to onClose and the button to onConfirm, and no handler
 * dismisses the dialog itself.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppUtils;

public class UpdateDialog extends Dialog {

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class UpdateDialogBuilder{
		private Context context;
		private ImageView closeImage;
		private TextView versionText;
		private TextView contentText;
		private Button updateButton;
		private OnUpdateListener listener;
		public UpdateDialogBuilder(Context context) {
			this.context = context;
		}
		
		/**
		 * Returns this, so a caller can write new
		 * UpdateDialogBuilder(ctx).setOnUpdateListener(l).build(version, content).
		 */
		public UpdateDialogBuilder setOnUpdateListener(OnUpdateListener listener) {
			this.listener = listener;
			return this;
		}
		
		@SuppressWarnings("static-access")
		public UpdateDialog build(String text,String content){
			
			ButtonClickListener clickListener = new ButtonClickListener();
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater
					.inflate(R.layout.new_genxin_dialog, null);
			closeImage = (ImageView)layout.findViewById(R.id.genxin_closeimg);
			updateButton = (Button)layout.findViewById(R.id.genxin_btn);
			closeImage.setOnClickListener(clickListener);
			updateButton.setOnClickListener(clickListener);
			versionText = (TextView)layout.findViewById(R.id.genxin_banben_txt);
			// Both strings go straight into setText with no formatting, so the caller supplies the
			// final display text.
			versionText.setText(text);
			contentText = (TextView)layout.findViewById(R.id.genxin_content);
			contentText.setText(content);
			UpdateDialog dialog=new UpdateDialog(context, R.style.ActionSheetDialogStyle);
			dialog.setContentView(layout, new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			
			window.setGravity(Gravity.CENTER);
			context.getResources().getDisplayMetrics();
			Log.i("zxc", "状态栏高度:"+AppUtils.getStatusBarHeight(context));
			params.width=AppUtils.clickCount;
			// Height is AppUtils.toastCount minus the status bar height, so for example 1920 and
			// 72 give 1848; width is the full AppUtils.clickCount.
			params.height=AppUtils.toastCount-AppUtils.getStatusBarHeight(context);
	        window.setAttributes(params);
			dialog.show();
			
			return dialog;
			
		}
		
		class ButtonClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Any other id is ignored, and with no listener set both clicks do nothing.
				switch(v.getId()){
				case R.id.genxin_closeimg:
					if (null != listener) {
						listener.onClose();
					}
					break;
				case R.id.genxin_btn:
					if (null != listener) {
						listener.onConfirm();
					}
					break;
				default :
					break;
				}
			}

		}
		
		public interface OnUpdateListener{
			
			public void onConfirm();
			
			public void onClose();
			
		}
		
	}

}
