/*
 * Builds and immediately shows a centred dialog whose only action is to be closed. The confirm
 * button and the close image share one listener that dismisses the dialog. The window width is set
 * from AppUtils.clickCount minus 100 before show() is called.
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

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppUtils;

public class DownloadDialog extends Dialog{

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class DownloadDialogBuilder{

		private Context context;
		private Button confirmButton;
		private ImageView closeImage;
		private DownloadDialogListener listener;
		
		public DownloadDialogBuilder(Context context) {
			this.context = context;
		}
		
		@SuppressWarnings("static-access")
		public DownloadDialog build(){
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.new_downxl_dialog, null);
			confirmButton = (Button)layout.findViewById(R.id.xunlei_confirmbtn);
			closeImage = (ImageView)layout.findViewById(R.id.xunlei_close);
			
			
			// Declared final so the anonymous click listener below can capture it; the listener is
			// created before the content view is set, which works because it only runs on a later
			// click.
			final DownloadDialog dialog=new DownloadDialog(context, R.style.ActionSheetDialogStyle);
			View.OnClickListener close = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
			confirmButton.setOnClickListener(close);
			closeImage.setOnClickListener(close);
			
			dialog.setContentView(layout, new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			
			window.setGravity(Gravity.CENTER);
			context.getResources().getDisplayMetrics();
			Log.i("zxc", "状态栏高度:"+AppUtils.getStatusBarHeight(context));
			// The width change takes effect only through the setAttributes call that follows; for
			// example a clickCount of 1080 yields a 980-pixel-wide window.
			params.width=AppUtils.clickCount-100;
	        window.setAttributes(params);
	        dialog.show();
			return dialog;
		}
		
		public void setListener(DownloadDialogListener listener) {
			this.listener= listener;
		}
		
		public interface DownloadDialogListener{
			
		}
		
		
	}
}
