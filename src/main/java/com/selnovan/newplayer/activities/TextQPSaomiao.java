/*
 * Scans each storage root from AppUtils.getStoragePaths on a background thread, walking folders
 * depth-first and turning files with a fixed set of video extensions into PlayItem records. Each
 * match is posted to the main thread to grow the grid, and is also added to scannedItems under its
 * lock. When the walk ends the thread sends msgScanDone, whose handler stops the rotating image,
 * stamps the scan time and saves the collected items through LocalDataDao unless the activity was
 * destroyed. Leaving early from the back icon or back key asks for confirmation, saves what was
 * found so far, and returns result code 333 with the saomiaowancheng extra.
 */
package com.selnovan.newplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.VideoGridAdapter;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.MySuface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TextQPSaomiao extends BaseActivity {



	private ImageView saomiaoImage;
	private ImageView dotImage;
	private Animation rotateAnimation;
	private Animation alphaAnimation;
	private ImageView backImage;
	private ImageView dotImage2;
	private ImageView dotImage3;
	private MySuface scanView;
	private GridView gridView;
	private VideoGridAdapter adapter;
	private List<String> fileNames = new ArrayList<>();
	private List<PlayItem> fileItems = new ArrayList<PlayItem>();
	/**
	 * fileItems backs the grid and is changed only on the main thread, through handler posts.
	 * scannedItems is filled directly by the scan thread and is the list written to LocalDataDao.
	 */
	private List<PlayItem> scannedItems = new ArrayList<PlayItem>();
	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Set in onDestroy and polled by the scan thread, the dot loop and the done handler, so each
	 * of them stops its work once the screen is gone.
	 */
	private boolean isDestory = false;
	/**
	 * Only msgScanDone has a case in the handler; msgFileFound messages carry the file path in obj
	 * and reach the default branch.
	 */
	private final int msgScanDone = 110;
	private final int msgFileFound = 111;
	private final int msgReserved = 113;
	/**
	 * Becomes true only after the done handler has saved the items. While it is false, both exit
	 * paths show the confirmation dialog.
	 */
	private boolean scanFinished = false;
	int[] src = {R.drawable.yuandian_1, R.drawable.yaundian_3};
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				// The scan thread sends this as its last step, so scannedItems gets no more items
				// once the handler runs. If the activity was destroyed first, nothing is saved
				// here and scanFinished stays false.
				case msgScanDone:
				{
					saomiaoImage.clearAnimation();
					if (!isDestory){
						// startScan stamps the time at the start as well, so a finished scan
						// overwrites that value with the end time.
						PrefsUtil.setScanTime(System.currentTimeMillis());
						for (int i=0;i<scannedItems.size();i++){
							LocalDataDao.saveMyselfVideo(scannedItems.get(i));
						}
						scanFinished = true;
					}
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	protected void initListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the finished case the done handler has already saved the items, so this
				// branch only sets the result and closes the screen.
				if (!scanFinished){
					AlertDialog.Builder builder=new AlertDialog.Builder(TextQPSaomiao.this);
					builder.setTitle("注意");
					builder.setMessage("扫描未完成,是否退出?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Holds the same lock the scan thread uses when adding, so the copy to
							// storage cannot run while an item is being appended.
							synchronized (scannedItems) {
								for (int i=0;i<scannedItems.size();i++){
									LocalDataDao.saveMyselfVideo(scannedItems.get(i));
								}
							}
							Intent intent = new Intent();
							intent.putExtra("saomiaowancheng", true);
							setResult(333, intent);
							finish();
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();

				}else {
					Intent intent = new Intent();
					intent.putExtra("saomiaowancheng", true);
					setResult(333, intent);
					finish();
				}
			}
		});
		// These run here, not in initViews, because they need the dot views and the grid adapter
		// that earlier setup creates.
		startDotAnimation();
		startScan();
	}

	@Override
	protected void initData() {
		// The adapter is bound to fileItems itself, so the posted runnables in scanDirectory only
		// need to add to that list and call notifyDataSetChanged.
		adapter = new VideoGridAdapter(this, fileItems);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void initViews() {
		rotateAnimation = AnimationUtils.loadAnimation(this,R.anim.pb2);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		alphaAnimation = AnimationUtils.loadAnimation(this,R.anim.alpha_anime);
		saomiaoImage = (ImageView) findViewById(R.id.qp_saomimg);
		// The rotation starts at once and runs until msgScanDone clears it.
		saomiaoImage.startAnimation(rotateAnimation);

		dotImage = (ImageView) findViewById(R.id.qp_dotimg);
		dotImage2 = (ImageView) findViewById(R.id.qp_dotimg2);
		dotImage3 = (ImageView) findViewById(R.id.qp_dotimg3);

		backImage = (ImageView) findViewById(R.id.qp_backimg);
		scanView = (MySuface) findViewById(R.id.suc);
		// The scan thread calls drawFileName on this view for every entry it visits.
		scanView.setFilePath(rootPath);

		gridView = (GridView) findViewById(R.id.qp_gridview);
	}

	@Override
	public int getLayoutId() {
		return R.layout.test_quanpansaomiao_view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key the same way as the back icon. It returns true in both branches so
		// the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (!scanFinished){
				AlertDialog.Builder builder=new AlertDialog.Builder(TextQPSaomiao.this);
				builder.setTitle("注意");
				builder.setMessage("扫描未完成,是否退出?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						synchronized (scannedItems) {
							for (int i=0;i<scannedItems.size();i++){
								LocalDataDao.saveMyselfVideo(scannedItems.get(i));
							}
						}
						Intent intent = new Intent();
						intent.putExtra("saomiaowancheng", true);
						setResult(333, intent);
						finish();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();

			}else {
				Intent intent = new Intent();
				intent.putExtra("saomiaowancheng", true);
				setResult(333, intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each of the three dots is shown and faded independently with a one-in-three chance
	 * (nextInt(3) == 0). The method then schedules itself again after 4000 ms. For example, draws
	 * of 0, 2 and 1 show only the first dot for that round.
	 */
	private void startDotAnimation(){
		Random random = new Random();
		int num = random.nextInt(3);
		Log.i("adf", "num:" + num +",重新设置动画");
		if (num == 0){
			Animation animation = AnimationUtils.loadAnimation(TextQPSaomiao.this,R.anim.alpha_anime);
			dotImage.setVisibility(View.VISIBLE);
			dotImage.setAnimation(animation);
			animation.start();
		}else {
			dotImage.setVisibility(View.INVISIBLE);
		}

		if (random.nextInt(3) == 0){
			Animation animation = AnimationUtils.loadAnimation(TextQPSaomiao.this,R.anim.alpha_anime);
			dotImage2.setVisibility(View.VISIBLE);
			dotImage2.setAnimation(animation);
			animation.start();
		}else {
			dotImage2.setVisibility(View.INVISIBLE);
		}

		if (random.nextInt(3) == 0){
			Animation animation = AnimationUtils.loadAnimation(TextQPSaomiao.this,R.anim.alpha_anime);
			dotImage3.setVisibility(View.VISIBLE);
			dotImage3.setAnimation(animation);
			animation.start();
		}else {
			dotImage3.setVisibility(View.INVISIBLE);
		}

		// The flag is checked only when the next round is scheduled, so at most one more run can
		// occur after destruction.
		if (!isDestory){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startDotAnimation();
				}
			}, 4000);
		}
	}

	private void startScan(){
		PrefsUtil.setScanTime(System.currentTimeMillis());

		new Thread(){
			@Override
			public void run() {
				super.run();

				String[] filePaths = AppUtils.getStoragePaths(MyApplication.getAppContext());
				// Roots are walked in order. After destruction the remaining roots are skipped,
				// but msgScanDone is still sent.
				for (int i=0;i<filePaths.length;i++){
					if (!isDestory)
						scanDirectory(filePaths[i]);
				}
				handler.sendEmptyMessage(msgScanDone);
			}
		}.start();
	}


	/**
	 * Recursive depth-first walk run on the scan thread. Returns null when listFiles gives null
	 * (not a directory, or it cannot be read). Otherwise it returns the shared scannedItems, which
	 * holds matches from all roots so far, not just this directory.
	 */
	public List<PlayItem> scanDirectory(String directory) {
		File[] fileArray = new File(directory).listFiles();

		if (fileArray == null){
			return null;
		}

		for (int i = 0; i < fileArray.length; i++) {
			// Once the activity is destroyed the loop breaks, and each level of the recursion ends
			// after at most one more entry.
			if (!isDestory) {
				String fileName = fileArray[i].getAbsolutePath();
				// Every entry is passed to the scan view, folders as well as files, before the
				// type check.
				scanView.drawFileName(fileName);

				if (fileArray[i].isDirectory()) {
					System.out.println("---" + fileArray[i].getAbsolutePath());
					scanDirectory(fileArray[i].getAbsolutePath());
				} else {

					String relFileName = fileArray[i].getName();
					// The extension is the text after the last dot and is compared
					// case-insensitively. A name without a dot yields the whole name (-1 + 1 = 0).
					// For example, "clip.MP4" gives "mp4", which is in the list.
					String extension = relFileName.substring(relFileName.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);

					String name = fileArray[i].getAbsolutePath();
					// Only these eight lowercase extensions are accepted. "movie.MKV" matches and
					// "notes.txt" does not. Because a name without a dot is used whole, a file
					// named exactly "mp4" also matches.
					if (extension.equals("moob")
							|| extension.equals("mp4")
							|| extension.equals("avi")
							|| extension.equals("mkv")
							|| extension.equals("f4v")
							|| extension.equals("flv")
							|| extension.equals("lvf")
							|| extension.equals("3gp")
							){

						PlayItem item = new PlayItem();
						String playUrl = fileArray[i].getAbsolutePath();
						String sizeStr = AppUtils.formatFileSize(getFileSize(fileArray[i]));
						item.title = relFileName;
						// quality and description both hold the absolute path, url holds the
						// formatted size, and duration holds lastModified in milliseconds.
						item.quality = playUrl;
						item.url = sizeStr;
						item.cover = "未知";
						item.description = playUrl;
						item.source = AppConstants.otherVideoSource;
						item.duration = fileArray[i].lastModified(); //保存修改时间

						if (!isDestory){
							Message msg = new Message();
							msg.what = msgFileFound;
							msg.obj = item.quality;
							handler.sendMessage(msg);
						}
						Log.i("fsd", "===========================================");
						// The list change, the refresh and the scroll to the newest item all run
						// on the main thread. They happen in the order the items were found.
						handler.post(new Runnable() {
							@Override
							public void run() {
								fileItems.add(item);
								adapter.notifyDataSetChanged();
								gridView.setSelection(fileItems.size() - 1);
							}
						});

						synchronized (scannedItems) {
							scannedItems.add(item);
						}
					}

				}
			} else {
				break;
			}
		}
		return scannedItems;
	}

	/**
	 * Returns the file length once a stream can be opened on it. Returns
	 * 0 on FileNotFoundException or IOException. A missing path is created as an empty file and
	 * reported as 0.
	 */
	public long getFileSize(File file){
		FileInputStream fis = null;
		try {
			if(file.exists()) {
				// Opening a stream makes an unreadable file throw FileNotFoundException and return
				// 0; the length itself comes from File.length.
				fis = new FileInputStream(file);
				return file.length();
			}else {
				file.createNewFile();
				return 0;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs after the early return, so the stream opened above is
			// closed on that path too.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
}
