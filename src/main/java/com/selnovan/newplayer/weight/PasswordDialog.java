/*
 * Builds and shows a centred dialog that collects a password and reports it to an
 * OnPasswordListener. It uses the platform default dialog theme rather than a style resource. A
 * single ButtonClickListener handles the confirm button, the cancel button and the close image by
 * view id. The edit field is kept on the builder so that handler can read and clear it.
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
import android.widget.EditText;
import android.widget.ImageView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppUtils;

public class PasswordDialog extends Dialog{
	
	
	public PasswordDialog(Context context) {
		super(context);
		
	}

	public static class PasswordDialogBuilder{
		private Context context;
		private ImageView closeImage;
		private EditText passwordEdit;
		private Button confirmButton,cancelButton;
		private OnPasswordListener listener;
		
		public PasswordDialogBuilder(Context context) {
			this.context = context;
		}
		
		public PasswordDialog build(){
			
			ButtonClickListener b = new ButtonClickListener();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.rel_yinshi_dialog, null);
			closeImage = (ImageView)layout.findViewById(R.id.yinshi_close);
			confirmButton = (Button)layout.findViewById(R.id.yinshi_queding_btn);
			cancelButton = (Button)layout.findViewById(R.id.yinshi_quexiao_btn);
			cancelButton.setOnClickListener(b);
			confirmButton.setOnClickListener(b);
			closeImage.setOnClickListener(b);
			passwordEdit = (EditText)layout.findViewById(R.id.yinshi_mima_edit);
			
			PasswordDialog dialog=new PasswordDialog(context);
			
			dialog.setContentView(layout, new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			
			window.setGravity(Gravity.CENTER);
			context.getResources().getDisplayMetrics();
			Log.i("zxc", "状态栏高度:"+AppUtils.getStatusBarHeight(context));
			// Width is the full AppUtils.clickCount with no margin; height keeps whatever value
			// the window params already held.
			params.width=AppUtils.clickCount;
	        window.setAttributes(params);
	        dialog.show();

			
			return dialog;
		}
		
		class ButtonClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				
				// No case dismisses the dialog; the listener decides what happens next.
				switch(v.getId()){
					case R.id.yinshi_quexiao_btn:
						passwordEdit.setText("");
						if(null!=listener){
							listener.onCancel();
						}
						break;
					case R.id.yinshi_queding_btn:
						// The text is read before the field is cleared; in the reverse order
						// onConfirm would always receive an empty string. An empty field yields an
						// empty string, not null, and clearing leaves the field empty for the next
						// attempt.
						String text = passwordEdit.getText().toString();
						passwordEdit.setText("");
						if(null!=listener){
							listener.onConfirm(text);
						}
						break;
					case R.id.yinshi_close:
						// Unlike cancel, the close image leaves the typed text in the field.
						if(null!=listener){
							listener.onCancel();
						}
						break;
						default:
							break;
				}
				
			}

		}
		
		public void setListener(OnPasswordListener listener) {
			this.listener = listener;
		}
		
		public interface OnPasswordListener{
			void onConfirm(String password);
			void onCancel();
		}
		
		
	}
	
}
