/*
 * Builds a dialog offering six battery warning choices and reports the chosen one as a text label.
 * The builder inflates the layout, puts it in a dialog styled with R.style.BatteryDialog and
 * attaches one shared click listener to all six TextViews. That listener maps the clicked view's
 * id to a label and passes it to the OnBatteryClickListener. build() does not show the dialog and
 * no click dismisses it, so the caller does both.
 */
package com.selnovan.newplayer.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnovan.newplayer.R;

public class BatteryDialog extends Dialog {

	public BatteryDialog(Context context, int theme) {
		super(context, theme);
	}

	
	
	public static class BatteryDialogBuilder{
				private Context context;
				private TextView noWarningText,text10,text20,text30,text40,text50;
				/**
				 * Read when a click happens, not when build() runs, so setListener may be called
				 * before or after build(); while it is null, clicks do nothing.
				 */
				private OnBatteryClickListener listener;


				public BatteryDialogBuilder(Context context) {
					this.context = context;
				}
				
				public void setListener(OnBatteryClickListener listener) {
					this.listener = listener;
				}
				
				
				/**
				 * Each call inflates a fresh layout and rebinds the six view fields to it; dialogs
				 * built earlier keep working because they share clickListener and listener.
				 */
				public BatteryDialog build(){
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
					BatteryDialog dialog=new BatteryDialog(context, R.style.BatteryDialog);
					View layout = inflater.inflate(R.layout.rel_battery_dialog, null);
					dialog.setContentView(layout, new android.view.ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT));
					noWarningText = (TextView)layout.findViewById(R.id.battery_no);
					text10 = (TextView)layout.findViewById(R.id.battery_10);
					text20 = (TextView)layout.findViewById(R.id.battery_20);
					text30 = (TextView)layout.findViewById(R.id.battery_30);
					text40 = (TextView)layout.findViewById(R.id.battery_40);
					text50 = (TextView)layout.findViewById(R.id.battery_50);
					
					
					
					noWarningText.setOnClickListener(clickListener);
					text10.setOnClickListener(clickListener);
					text20.setOnClickListener(clickListener);
					text30.setOnClickListener(clickListener);
					text40.setOnClickListener(clickListener);
					text50.setOnClickListener(clickListener);
					
					return dialog;
				}
				
				
				public View.OnClickListener clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch(v.getId()){
						case R.id.battery_no:
							if (null != listener) {
								// The no-warning row passes the text "不预警" rather than a
								// percentage, so one callback receives both values such as "10%"
								// and this text.
								listener.onBatteryClick("不预警");
							}
							break;
						case R.id.battery_10:
							if (null != listener) {
								listener.onBatteryClick("10%");
							}
							break;
						case R.id.battery_20:
							if (null != listener) {
								listener.onBatteryClick("20%");
							}
							break;
						case R.id.battery_30:
							if (null != listener) {
								listener.onBatteryClick("30%");
							}
							break;
						case R.id.battery_40:
							if (null != listener) {
								listener.onBatteryClick("40%");
							}
							break;
						case R.id.battery_50:
							if (null != listener) {
								listener.onBatteryClick("50%");
							}
							break;
						}
					}
				};
				
					
				public interface OnBatteryClickListener {

					void onBatteryClick(String battery);
				}
		}

}
