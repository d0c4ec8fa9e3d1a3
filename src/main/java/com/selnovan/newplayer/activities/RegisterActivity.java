/*
 * Registration screen that routes the back, send-code and register views through one shared click
 * handler. Back closes the screen, while the other two only show a toast.
 */
package com.selnovan.newplayer.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppUtils;

/**
 * 注册activty
 */
public class RegisterActivity extends BaseActivity {

    private ImageView backButton;
    private EditText phoneEditText, yanzhengEditText;
    private Button registerButton;
    private TextView sendTextview;

    @Override
    protected void initListeners() {
        // One listener instance serves all three views and tells them apart by view id.
        ClickHandler clickHandler = new ClickHandler();
        backButton.setOnClickListener(clickHandler);
        sendTextview.setOnClickListener(clickHandler);
        registerButton.setOnClickListener(clickHandler);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        backButton = (ImageView) this.findViewById(R.id.register_back);
        phoneEditText = (EditText) this.findViewById(R.id.register_phone_edit);
        yanzhengEditText = (EditText) this.findViewById(R.id.register_yz_edit);
        sendTextview = (TextView) this.findViewById(R.id.register_send_txt);
        registerButton = (Button) this.findViewById(R.id.register_btn);

    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_register_view;
    }

    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids other than the three wired ones fall through to the empty default and do
            // nothing.
            switch (v.getId()) {
                case R.id.register_back:
                    finish();
                    break;
                case R.id.register_send_txt:
                    AppUtils.showToast("验证码");
                    break;
                case R.id.register_btn:
                    AppUtils.showToast("注册");
                    break;
                default:

            }
        }
    }
}
