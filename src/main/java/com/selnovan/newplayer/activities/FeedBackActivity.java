/*
 * Lets the user type feedback and send it to a feedback endpoint as one encrypted form field.
 * initViews builds the views, the progress dialog and the HTTP client, and initListeners then
 * wires the back and submit buttons to one shared listener. A submit with text clears the field
 * and calls sendFeedback. That method packs the text and a stored channel value into JSON,
 * encrypts it with AesCipher and posts it asynchronously. The OkHttp callbacks run off the main
 * thread, so every UI step they take is posted through handler, which closes the dialog and then
 * shows either an error toast or a thanks dialog.
 */
package com.selnovan.newplayer.activities;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private ImageView backImage;
	private Button submitButton;
	private EditText feedbackEdit;

	/**
	 * 网络连接类
	 */
	private OkHttpClient httpClient;

	private ProgressDialog progressDialog;

	/**
	 * Built as a field, so it is bound to the main thread's looper when the activity is created.
	 * The network callbacks only use its post method to get back onto the UI thread, so
	 * handleMessage adds nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void initListeners() {
		ButtonClickListener listener = new ButtonClickListener();
		backImage.setOnClickListener(listener);
		submitButton.setOnClickListener(listener);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		backImage = (ImageView) findViewById(R.id.feedback_back_img);
		submitButton = (Button) findViewById(R.id.feedback_submit_btn);
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);

		progressDialog = new ProgressDialog(FeedBackActivity.this);
		progressDialog.setMessage("提交中");
		httpClient = new OkHttpClient();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes later finds the dialog already gone.
		progressDialog.dismiss();
	}

	@Override
	public int getLayoutId() {
		return R.layout.rel_feedback_view;
	}

	/**
	 * Blank input sends nothing and only shows the tip2 toast. Otherwise the dialog is shown, the
	 * request is queued and the tip1 toast appears at once.
	 */
	private void submitFeedback() {
		String content = feedbackEdit.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			progressDialog.show();
			// The field is cleared and the tip shown at once, before any answer. The progress
			// dialog stays up until one of the callbacks, or leaving the screen, dismisses it.
			feedbackEdit.setText("");
			sendFeedback(content);
			AppUtils.showToast(getResources().getString(R.string.toast_feed_tip1));
		} else {
			AppUtils.showToast(getResources().getString(R.string.toast_feed_tip2));
		}
	}

	/**
	 * The JSON has two keys: message holds the typed text, and quedao holds whatever PrefsUtil
	 * stores under "QUEDAO". Exceptions from building or encrypting are only printed, and the
	 * method goes on to post the request.
	 */
	private void sendFeedback(String content) {
		JSONObject object = new JSONObject();
		try {
			object.put("message", content);
			object.put("quedao", PrefsUtil.getString("QUEDAO"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This stays null if AesCipher.encrypt throws.
		String json = null;
		try {
			json = AesCipher.encrypt(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		FormEncodingBuilder requestBody = new FormEncodingBuilder();
		requestBody.add("msg", json);
		Request request = new Request.Builder().url("http://api.example/api/feedback").post(requestBody.build())
				.build();
		// enqueue returns at once. Exactly one of onFailure or onResponse runs later on an OkHttp
		// worker thread, which is why neither touches views directly.
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Log.i("php", "==========onFailure:" + e.toString() + ",code:");
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The response body can be consumed only once, so it is read into a string here
				// and reused by the log lines below.
				String body = response.body().string();
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
				// A status other than 2xx shows the error toast. Only a successful reply shows the
				// thanks dialog, and only while the screen is still open.
				if (!response.isSuccessful()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							AppUtils.showToast(getResources().getString(R.string.toast_error5));
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The reply can arrive after the user has left the screen. An
							// AlertDialog built on a finishing activity cannot be shown safely, so
							// the dialog is skipped then.
							if (!isFinishing()) {
								showThanksDialog();
							}
						}
					});
					Log.i("php", "=====上传成功======:" + response.code());
					Log.i("zxc", "============:" + AesCipher.decrypt(body));
					Log.i("php", "==============" + body);
				}
			}
		});
	}

	/**
	 * Shared by the back image and the submit button and dispatches on view id. Back just finishes
	 * the activity, and submit runs submitFeedback.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedback_back_img:
				FeedBackActivity.this.finish();
				break;
			case R.id.feedback_submit_btn:
				submitFeedback();
				break;
			}
		}
	}

	/**
	 * The confirm button has a null listener, so pressing it only closes the dialog.
	 */
	private void showThanksDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.toast_feed_tip3));
		builder.setPositiveButton(getResources().getString(R.string.new_confirm), null);
		builder.show();
	}
}
