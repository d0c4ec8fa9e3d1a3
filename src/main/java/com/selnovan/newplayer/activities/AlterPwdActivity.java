/*
 * Password change screen shown as three panels in turn: verification, new password, then success.
 * Each step button hides the current panel, shows the next one and moves the deep-blue highlight
 * to the next step label. No entered text is read here.
 */
package com.selnovan.newplayer.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;

/**
 * 修改密码
 */
public class AlterPwdActivity extends BaseActivity {

    private ImageView backButton;
    private TextView yzTipText,newPwdTipText,successTipText;
    private EditText newPwdEdit,aginPwdEdit;
    private EditText yzEdit;
    private LinearLayout yzLayout,alterLayout,successLayout;
    private Button yzButton,newPwdButton,loginButton;
    private TextView phoneText;

    /**
     * One listener instance serves all four views and dispatches on the view id. BaseActivity
     * calls initViews before this, so the fields are already set.
     */
    @Override
    protected void initListeners() {
        ClickListener clickListener = new ClickListener();
        backButton.setOnClickListener(clickListener);
        newPwdButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        yzButton.setOnClickListener(clickListener);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        // Runs right after setContentView in BaseActivity.onCreate, so these ids resolve against
        // rel_alterpwd_view.
        backButton = (ImageView) findViewById(R.id.alterpwd_back_img);
        yzTipText = (TextView) findViewById(R.id.alterpwd_yztip_txt);
        newPwdTipText = (TextView) findViewById(R.id.alterpwd_newpwdtip_txt);
        successTipText = (TextView) findViewById(R.id.alter_tipsuccess_txt);

        yzButton = (Button) findViewById(R.id.alterpwd_yz_btn);
        newPwdEdit = (EditText) findViewById(R.id.alterpwd_newpwd_edit);
        aginPwdEdit = (EditText) findViewById(R.id.alterpwd_aginpwd_edit);
        newPwdButton = (Button) findViewById(R.id.alterpwd_newpwd_btn);
        yzLayout = (LinearLayout) findViewById(R.id.alterpwd_yz_lin);
        alterLayout = (LinearLayout) findViewById(R.id.alterpwd_xiugai_rel);
        successLayout = (LinearLayout) findViewById(R.id.alterpwd_success_rel);
        loginButton = (Button) findViewById(R.id.alterpwd_login_btn);
        phoneText = (TextView) findViewById(R.id.alterpwd_phone_txt);
        yzEdit = (EditText) findViewById(R.id.alterpwd_yz_edit);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_alterpwd_view;
    }


    /**
     * Moves from step 1 to step 2: the verification label goes back to black, the new-password
     * label turns deep blue, and the two layouts swap.
     */
    private void showPwdStep() {
        yzTipText.setTextColor(getResources().getColor(R.color.rel_base_black));
        newPwdTipText.setTextColor(getResources().getColor(R.color.rel_deep_blue));
        yzLayout.setVisibility(View.GONE);
        alterLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Moves from step 2 to step 3 in the same way: the success label is highlighted and the
     * success layout replaces the form.
     */
    private void showSuccessStep() {
        newPwdTipText.setTextColor(getResources().getColor(R.color.rel_base_black));
        successTipText.setTextColor(getResources().getColor(R.color.rel_deep_blue));
        alterLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
    }


    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back finishes the activity; each of the two step buttons advances the screen by one
            // step.
            switch (v.getId()) {
                case R.id.alterpwd_back_img:
                    finish();
                    break;
                case R.id.alterpwd_yz_btn:
                    showPwdStep();
                    break;
                case R.id.alterpwd_newpwd_btn:
                    showSuccessStep();
                    break;

            }
        }
    }

}
