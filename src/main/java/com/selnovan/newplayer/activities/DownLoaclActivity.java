/*
 * Hosts one Local_Frg that lists local media of the kind named by the INFILELEIXING extra, and
 * relays its callbacks for the title text, playback and closing. When PrefsUtil.isSuo() is true,
 * initViews builds a PasswordDialog. Confirming hashes the entry with AppUtils.hashPassword and
 * compares it to the stored PWD value; only a match unlocks the fragment, while a wrong entry or a
 * cancel keeps it locked. Playback starts VideoActivity2, either from the fragment or from an
 * activity result with request code 360. A result for permission request 100 either starts the
 * fragment's scan or hides its progress.
 */
package com.selnovan.newplayer.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.fragments.DownLocal_DownFrg;
import com.selnovan.newplayer.fragments.DownLocal_LocalFrg;
import com.selnovan.newplayer.fragments.Local_Frg;
import com.selnovan.newplayer.fragments.Local_Frrg2;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.PasswordDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地
 */

public class DownLoaclActivity extends BaseActivity implements DownLocal_DownFrg.DeleteCallback,
        DownLocal_LocalFrg.DeleteListener, Local_Frg.LocalFragmentListener, PasswordDialog.PasswordDialogBuilder.OnPasswordListener {

    private TextView titleText;
    private boolean deleteEnabled = false;
    private boolean shareEnabled = false;
    /**
     * This is the only fragment added. Back presses, the lock state, scanning and progress are all
     * delegated to it.
     */
    private Local_Frg localFragment;
    private List<String> selectedPaths = new ArrayList<String>();
    private PasswordDialog passwordDialog;
    /**
     * Stays null when the extra is missing and is passed unchanged to Local_Frg.newInstance.
     */
    private String fileType;//判断是音频（电影）还是视频
    private int pageIndex = 0;
    private int tabIndex = 0;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        if (getIntent() != null) {
            fileType = getIntent().getStringExtra("INFILELEIXING");
        }
        titleText = (TextView) findViewById(R.id.downlocal_title_txt);
        // This call must follow the read of fileType, because setupFragments hands fileType to the
        // fragment.
        setupFragments();
        // The dialog exists only when the lock is on. Otherwise passwordDialog stays null, and
        // onConfirm and onCancel depend on it being set.
        if (PrefsUtil.isSuo()) {
            PasswordDialog.PasswordDialogBuilder builder = new PasswordDialog.PasswordDialogBuilder(this);
            builder.setListener(this);
            passwordDialog = builder.build();
            //返回键关闭弹出框也算取消
            passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DownLoaclActivity.this.onCancel();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_downlocal_view;
    }


    //监听按下返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            Log.i("vvs", "donwlocal:onKeyDown");
            // The fragment gets the Back key first. If it returns true the key is consumed; if
            // false, the default handling runs.
            boolean back = localFragment.handleBackPress();
            if (back) {
                Log.i("vvs", "downlocal:true");
                return true;
            } else {
                Log.i("vvs", "donwlocal:false");
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Because super is skipped, the bundle stays empty and views and fragments are not restored
     * from it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存状态
    }

    /**
     * true shows 编辑 and false shows 取消, the same mapping onDeleteStarted uses.
     */
    @Override
    public void setTranslucentStatus(boolean value) {
        if (value) {
            titleText.setText("编辑");
        } else {
            titleText.setText("取消");
        }
    }


    /**
     * The flag is only stored here.
     */
    @Override
    public void onListEmpty(boolean empty) {
        deleteEnabled = empty;
    }

    @Override
    public void onDeleteStarted(boolean start) {
        if (start) {
            titleText.setText("编辑");
        } else {
            titleText.setText("取消");
        }
    }

    @Override
    public void onAllDeleted(boolean allDeleted) {
        shareEnabled = allDeleted;
    }

    @Override
    public void onPlay(String path, String name) {
        Log.i("vvc","地址==========================");
        Intent intent = new Intent(DownLoaclActivity.this, VideoActivity2.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("videoTitle", name);//将地址和标题传过去
        // localTypeKey in videotype marks the path as a local file for VideoActivity2.
        intent.putExtra("videotype", AppConstants.localTypeKey);
        startActivity(intent);
    }

    /**
     * 请求关闭activity
     */
    @Override
    public void onBack() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 360 returns a path under INPATH and a name under INVIDEONAME. A result with
            // null data is ignored.
            case 360:
               if(data!=null){
                   String path = data.getStringExtra("INPATH");
                   Log.i("zxc","path:"+path);

                   String name = data.getStringExtra("INVIDEONAME");
                   Log.i("zxc","name:"+name);
                   playVideo(path,name);
               }

                break;
        }
    }
    /**
     * 播放视频
     */
    public void playVideo(String url, String name) {
        // This path goes through VideoActivity2.intentTo instead of the explicit Intent used by
        // onPlay.
        VideoActivity2.intentTo(this, url, name);
    }

    @Override
    public void onConfirm(String password) {
        //对比是否一致
        passwordDialog.dismiss();//取消弹出框
        // Only the hash is compared, so PWD must hold a value produced by AppUtils.hashPassword.
        String pwd = PrefsUtil.getString("PWD");
        if (AppUtils.hashPassword(password).equals(pwd)) {
            //密码一致，解锁
            localFragment.setLocked(false);
        } else {
            localFragment.setLocked(true);
        }

    }

    @Override
    public void onCancel() {
        // A cancel always locks, whatever the previous lock state was.
        passwordDialog.dismiss();
        localFragment.setLocked(true);
    }


    private void setupFragments() {
        fragmentManager = getFragmentManager();
        localFragment = Local_Frg.newInstance(fileType, this);
        localFragment.setPlayCallback(this);
        Local_Frrg2.newInstance("本地", this);
        // Only localFragment is added to local_down_frame.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.local_down_frame, localFragment);   //调用后返回this
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // Only request code 100 is handled, and its result decides whether the fragment scans.
        if (requestCode == 100) {
            //请求被中断时grantResults为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//0是指已授权
                localFragment.startScan();
            } else {
                localFragment.hideProgress();
            }
        }
    }
}
