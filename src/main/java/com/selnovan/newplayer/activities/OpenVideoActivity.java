/*
 * Lets the user browse device storage and pick a video file, returning its path to the caller.
 * Browsing starts at the storage roots from AppUtils.getStoragePaths. Clicking a root or a
 * directory updates currentDir, refills the RecyclerView through refreshFileList and rebuilds the
 * breadcrumb bar from the path segments. The showMode from the FileManagerConfig extra decides
 * what is listed: 1 shows directories only, and 0 shows directories plus files whose extension is
 * in AppConstants.videoExtensions. In mode 0, clicking a file ends the activity with RESULT_OK and
 * the INPATH and INVIDEONAME extras.
 */
package com.selnovan.newplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.libtorrent.adapters.FileManagerAdapter;
import com.selnovan.newplayer.libtorrent.core.filetree.FileNode;
import com.selnovan.newplayer.libtorrent.dialogs.filemanager.FileManagerConfig;
import com.selnovan.newplayer.libtorrent.dialogs.filemanager.FileManagerNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OpenVideoActivity extends BaseActivity implements FileManagerAdapter.ViewHolder.ClickListener {
    private ImageView backButton;
    private TextView fileNameText;
    private TextView backLastText;
    private RecyclerView fileList;
    private FileManagerAdapter fileAdapter;
    private LinearLayoutManager layoutManager;
    private FileManagerConfig config;
    /**
     * Reset in initViews, then holds the last directory entered; showRootDirs leaves it unchanged.
     */
    private String currentDir=Environment.getExternalStorageDirectory().getAbsolutePath();
    private HorizontalScrollView titleScroll;
    private LinearLayout titleContainer;
    /**
     * 1 lists directories only and 0 lists directories and video files; with any other value
     * listFiles adds nothing.
     */
    private int showMode;
    /**
     * Full paths of the storage roots. Root entries in the list are named by these full paths,
     * which is how onItemClicked and goToParentDir tell roots apart. showRootDirs appends to it on
     * each call.
     */
    private List<String> rootDirs=new ArrayList<String>();
    /**
     * Breadcrumb segments of the current path, rebuilt by buildTitle.
     */
    private List<String> titleSegments=new ArrayList<String>();

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        layoutManager = new LinearLayoutManager(this);
        fileList.setLayoutManager(layoutManager);
        fileList.setItemAnimator(new DefaultItemAnimator());
        showRootDirs();
        fileList.setAdapter(fileAdapter);

        // Header back link. It does nothing at /mnt or at the grandparent of the external storage
        // directory, and otherwise moves one level up. For example, with storage at
        // /storage/emulated/0, topDir is /storage/emulated and ptopDir is /storage.
        backLastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("xxs","curDir:"+currentDir);

                String topDir = Environment.getExternalStorageDirectory().getParent();
                String ptopDir = new File(topDir).getParent();
                Log.i("zxc","file:parent:"+topDir);

                if (currentDir.equals("/mnt")) {

                } else {
                    if (currentDir.equals(ptopDir)) {
                    } else {
                        goToParentDir();
                    }
                }
            }
        });
    }

    @Override
    protected void initViews(){
        Intent intent = getIntent();
        if ( ! intent.hasExtra("config") ) {
            Log.e("zzzz", "To work need to set intent with FileManagerConfig in startActivity()");
            finish();
        }
        currentDir=Environment.getExternalStorageDirectory().getAbsolutePath();
        // showMode is copied out of the parcelled config; listFiles and onItemClicked read the
        // field, while goToParentDir reads config.showMode directly.
        config = intent.getParcelableExtra("config");
        showMode = config.showMode;

        backButton=(ImageView)findViewById(R.id.openfile_backkimg);
        backLastText=(TextView)findViewById(R.id.openfile_backlast);
        fileNameText=(TextView)findViewById(R.id.openfile_filenametxt);
        fileList = (RecyclerView) findViewById(R.id.openfile_list);
        titleScroll = (HorizontalScrollView) findViewById(R.id.openfile_title_scroll);
        titleContainer=(LinearLayout) findViewById(R.id.openfil_title_lin);

    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_openfile_view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }




    /**
     * fileName is a full path for root entries and a bare name otherwise. ".." goes up and a root
     * switches currentDir to that path. A directory is entered through enterDirectory, which
     * canonicalizes it. A file is returned to the caller only in mode 0, and any other click
     * changes nothing but the back link.
     */
    @Override
    public void onItemClicked(String fileName,int type){
        if(fileName.equals("..")) {
            goToParentDir();
            return;
        }else{
            // Any click other than ".." leaves the root list, so the back link becomes usable
            // again.
            if (backLastText.getVisibility()==View.INVISIBLE) {
                backLastText.setVisibility(View.VISIBLE);
            }
            if(rootDirs.contains(fileName)){
                currentDir = fileName;
                refreshFileList();
                buildTitle(currentDir);
            }else if (type==FileNode.Type.DIR&&enterDirectory(currentDir + File.separator + fileName)){
                refreshFileList();
                Log.i("xxs","nametxt:"+currentDir);
                buildTitle(currentDir);
            } else if (type==FileNode.Type.FILE && showMode == 0) {
                // Return the chosen video to the caller
                Intent intent = new Intent();
                // The path joins currentDir and the bare name, for example
                // /storage/emulated/0/Movies plus a.mp4 gives /storage/emulated/0/Movies/a.mp4.
                intent.putExtra("INPATH", currentDir + File.separator + fileName);
                intent.putExtra("INVIDEONAME", fileName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

    }

    /**
     * Only logs and defers to the default key handling, so Back closes the screen without setting
     * a result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("zxc","onkeydown");
        return  super .onKeyDown(keyCode, event);
    }


    /**
     * Lists the storage roots instead of a directory. It hides the back link, clears the
     * breadcrumb and fills the adapter with one DIR node per root, named by its full path. The
     * adapter is created here on the first call, which is why initData calls this before
     * setAdapter.
     */
    private void showRootDirs(){

        backLastText.setVisibility(View.INVISIBLE);
        buildTitle("");
        String[] rootPaths=AppUtils.getStoragePaths(OpenVideoActivity.this);

        List<FileManagerNode> list=new ArrayList<FileManagerNode>();
        for (int i=0;i<rootPaths.length;i++){
            rootDirs.add(rootPaths[i]);
            String[] tmp=rootPaths[i].split("\\/");
            String name=tmp[tmp.length-1];
            FileManagerNode directory = new FileManagerNode(rootPaths[i], FileNode.Type.DIR);
            list.add(directory);
        }
        if (fileAdapter==null){
            fileAdapter = new FileManagerAdapter(list, config.highlightFileTypes, this, R.layout.item_filemanager,this);
        }else {
            fileAdapter.clearFiles();
            fileAdapter.addFiles(list);
        }

    }

    
    /**
     * Reads the entries of directoryPath and turns them into nodes according to showMode. Any
     * exception is swallowed and the nodes gathered so far are returned, usually none. This
     * includes the NullPointerException from iterating a null listFiles() result of an unreadable
     * directory.
     */
    private List<FileManagerNode> listFiles(String directoryPath) {

        List<FileManagerNode> list = new ArrayList<>();
        try {
            File directory = new File(directoryPath);
            if (directory.exists() && directory.isDirectory()) {
                if ( ! currentDir.equals("/") ) {
                }
                for (File file : directory.listFiles()) {
                    if ( showMode == 1 ) {
                        if ( file.isDirectory() )
                            list.add( new FileManagerNode(file.getName(), FileNode.Type.DIR) );
                    }
                    else if ( showMode == 0 ) {
                        if ( file.isDirectory() ) {
                            list.add( new FileManagerNode(file.getName(), FileNode.Type.DIR) );
                        } else {
                            // Only files with a known video extension are listed
                            FileManagerNode node = new FileManagerNode(file.getName(), FileNode.Type.FILE);
                            // The extension is the text after the last dot, so "clip.final.mp4"
                            // gives "mp4" while a name without a dot such as "movie" gives the
                            // whole name. The file is kept only if videoExtensions contains that
                            // text.
                            String[] tmp=file.getName().split("\\.");
                            String extension=tmp[tmp.length-1];
                            // isPlay is set before the extension filter, so the flag only reaches
                            // the list if the file is also a listed video.
                            if (file.getName().contains("moob")){
                                Log.i("zxc","moob===================");
                                node.isPlay=true;
                            }
                            if (AppConstants.videoExtensions.contains(extension)){
                                list.add(node);
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Shows currentDir: sets the back link's visibility, reloads the adapter's entries and
     * rebuilds the breadcrumb. It does nothing until showRootDirs has created the adapter.
     */
    synchronized final void refreshFileList() {
        if (fileAdapter == null)
            return;

        // The back link is hidden at /mnt and at the grandparent of external storage; with storage
        // at /storage/emulated/0 that grandparent is /storage.
        String topDir = Environment.getExternalStorageDirectory().getParent();
        String ptopDir = new File(topDir).getParent();


        if (currentDir.equals("/mnt")) {
            backLastText.setVisibility(View.INVISIBLE);
        } else {
            if (currentDir.equals(ptopDir)) {
                backLastText.setVisibility(View.INVISIBLE);
            } else {
                backLastText.setVisibility(View.VISIBLE);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          Log.i("xxs","nametxt:"+currentDir);
        }else{
            Log.i("xxs","nametxt:"+currentDir);
        }
        fileAdapter.clearFiles();
        List<FileManagerNode> list=listFiles(currentDir);
        // An empty directory only needs the cleared adapter redrawn.
        if (list.size()==0){
            fileAdapter.notifyDataSetChanged();
        }else{
            fileAdapter.addFiles(list);
        }
        buildTitle(currentDir);
    }

    /**
     * Sets currentDir to the canonical form of newPath, which resolves ".." and symbolic links,
     * and returns true. It does not check that the path exists, so false only comes from an
     * IOException during canonicalization.
     */
    private boolean enterDirectory(String newPath){
        File temp=new File(newPath);
        if(temp.exists()&&temp.isDirectory()&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){

        }
        try {
            newPath=new File(newPath).getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        currentDir=newPath;
        return  true;

    }


    /**
     * Moves one level up. In mode 1 on KitKat and later, a non-root directory whose parent is not
     * writable stays put. From a storage root it goes back to the root list; otherwise currentDir
     * becomes its parent path and the list is refreshed.
     */
    private void  goToParentDir(){

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            File parent = new File(currentDir).getParentFile();
            if ( config.showMode == 1 && ! rootDirs.contains(currentDir) && ! parent.canWrite() )
                return;
        }

        if(rootDirs.contains(currentDir)){
            showRootDirs();
        }else{
            // For example /storage/emulated/0/Movies becomes /storage/emulated/0.
            currentDir = new File(currentDir).getParent();

            String topDir = Environment.getExternalStorageDirectory().getParent();
            String ptopDir = new File(topDir).getParent();

            if (currentDir.equals("/mnt")) {
                backLastText .setVisibility(View.INVISIBLE);
            } else {
                if (currentDir.equals(ptopDir)) {
                    backLastText .setVisibility(View.INVISIBLE);
                }
            }
            Log.i("xxs","nametxt:"+currentDir);

            refreshFileList();
        }
    }

    /**
     * Splits path on "/" and drops empty pieces, then redraws the bar. For example
     * "/storage/emulated/0" gives storage, emulated and 0, and an empty path gives no segments.
     */
    private void buildTitle(String path){
        titleSegments.clear();
        if (!TextUtils.isEmpty(path)){
            String[] ss=path.split("/");
            for (String s:ss){
                if (!TextUtils.isEmpty(s))
                    titleSegments.add(s);
            }
        }
        refreshTitleBar();
    }

    /**
     * Rebuilds the breadcrumb from scratch with one 15sp TextView per segment. Each has the next
     * arrow drawn on its right and a 5-pixel left margin.
     */
    private void refreshTitleBar(){
        Log.i("zxc","--createTitleTxt--");
        if (titleContainer.getChildCount()!=0){
            titleContainer.removeAllViews();
        }
        for (String s:titleSegments){
            TextView txt=new TextView(this);
            txt.setText(s);
            txt.setTextColor(getResources().getColor(R.color.rel_ligthgray333));
            txt.setTextSize(15);

            Drawable drawable2 = getResources().getDrawable(R.mipmap.next);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            txt.setCompoundDrawables(null, null, drawable2, null);

            LinearLayout.LayoutParams liparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            liparams.gravity = Gravity.CENTER_VERTICAL;
            liparams.setMargins(5, 0, 0, 0);
            titleContainer.addView(txt,liparams);


        }
        Log.i("zxc","滑动到最右边");
        // Scroll the path bar to its end once the new views are laid out
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleScroll.fullScroll(View.FOCUS_RIGHT);
            }
        },100);
    }

    /**
     * Only used to post the delayed breadcrumb scroll; it is bound to the looper of the thread
     * that builds the activity, and handleMessage adds nothing to the default.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
