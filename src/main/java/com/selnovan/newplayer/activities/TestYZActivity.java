/*
 * Shows the code input view and reacts to its callbacks: on completion it toasts the entered code
 * and turns the hint red unless it is 1234, and on deletion it restores the black agreement hint.
 */
package com.selnovan.newplayer.activities;

import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.weight.YZView;

public class TestYZActivity  extends BaseActivity implements YZView.InputCompleteListener{

    private TextView hintText;
    private YZView inputView;


    @Override
    protected void initListeners() {
        inputView.setInputCompleteListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        inputView = (YZView) findViewById(R.id.scv_edittext);
        hintText = (TextView) findViewById(R.id.tv_text);

    }

    @Override
    public int getLayoutId() {
        return R.layout.testyz_view;
    }

    @Override
    public void onInputComplete() {
        Toast.makeText(getApplicationContext(), "验证码是：" + inputView.getEditContent(), Toast.LENGTH_LONG).show();
        // Only a mismatch changes the hint; a correct code keeps the previous text and colour.
        if (!inputView.getEditContent().equals("1234")) {
            hintText.setText("验证码输入错误");
            hintText.setTextColor(Color.RED);
        }
    }

    @Override
    public void onDeleteContent(boolean isDelete) {
        // A false flag leaves the error hint in place.
        if (isDelete) {
            hintText.setText("输入验证码表示同意《用户协议》");
            hintText.setTextColor(Color.BLACK);
        }
    }
}
