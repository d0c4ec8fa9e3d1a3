/*
 * Shows one video's detail page. The video id comes from the launching intent's INID extra or from
 * an "id" query parameter on a deep-link URI. The detail and comment-list requests each post an
 * AES-encrypted JSON form through OkHttp, and handler posts the parsed results back to the main
 * thread, where they fill the text views, the related grid and the inline comment list. videoId
 * drives every request, and videoDetail stays null until a detail response parses; it gates
 * download, share, collect and related clicks. An HTTP 500 on a detail request clears the stored
 * login and opens LoginActivity2 with request code 119, whose result calls reloadDetail. The
 * download button follows a choice saved under DOWNSELECT or a selection dialog, and ends in a
 * ThunderAgent task or in WebActivity.
 */
package com.selnovan.newplayer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.CommentAdapter2;
import com.selnovan.newplayer.adapter.NewsListAdapter;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.ArticleItem;
import com.selnovan.newplayer.model.Banner;
import com.selnovan.newplayer.model.Comment;
import com.selnovan.newplayer.model.Detail;
import com.selnovan.newplayer.model.Notice;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.DownloadDialog;
import com.selnovan.newplayer.weight.DownloadSelectDialog;
import com.selnovan.newplayer.weight.MyGridView;
import com.selnovan.newplayer.weight.MyListView;
import com.cyvolio.athundersdk.ThunderAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both download dialogs. The selection dialog calls onXunleiClick, onBaiduyunClick,
 * onCancelClick and setTranslucentStatus, and the prompt dialog built in showThunderPrompt also
 * gets this activity as its listener.
 */
public class VideoDetailActivity2 extends BaseActivity implements DownloadDialog.DownloadDialogBuilder.DownloadDialogListener, DownloadSelectDialog.DownloadSelectDialogBuilder.OnDownloadSelectListener {

    private ImageView introMoreButton;
    private ImageView backButton;
    private ImageView collectButton;
    private ImageView titleIcon;
    private ImageView shareButton;
    private ImageView downloadButton;
    private ImageView sendCommentButton;
    private TextView commentAllText;
    private TextView titleText;
    private TextView directorText;    //导演

    private TextView playCountText;   //播放次数
    private TextView scoreText;        //分数
    private TextView introText;        //视频简介
    private TextView releaseTimeText;   //上映时间
    private TextView areaText;          //地区
    private TextView aboutText;
    private MyGridView relatedGrid;
    private HorizontalScrollView aboutScroll;
    private MyListView commentListView;
    private RelativeLayout noCommentLayout;
    private RelativeLayout loadingLayout;
    private ScrollView scrollView;
    private ProgressDialog progressDialog;
    private NewsListAdapter relatedAdapter;
    private CommentAdapter2 commentAdapter;
    /**
     * Selection dialog and its builder are created on the first download press that needs them and
     * reused afterwards.
     */
    DownloadSelectDialog downloadSelectDialog;
    DownloadSelectDialog.DownloadSelectDialogBuilder downloadSelectDialogBuilder;
    /**
     * Prompt dialog pair used by showThunderPrompt, also created lazily and kept for later calls.
     */
    DownloadDialog.DownloadDialogBuilder confirmDialogBuilder;
    DownloadDialog confirmDialog;
    /**
     * Created in initViews and shared by every request. All three detail loaders and
     * requestComments enqueue calls on it.
     */
    private OkHttpClient httpClient;
    private String picUrl;
    /**
     * Null until a detail response parses. Download, share, collect and related-item clicks check
     * it first.
     */
    private Detail videoDetail;
    /**
     * Set through setTranslucentStatus from the selection dialog. When true, the next download
     * choice is saved under DOWNSELECT.
     */
    private boolean rememberChoice = false;
    /**
     * -1 means no usable id: requestComments sends nothing, and each detail loader toasts and
     * returns.
     */
    private int videoId;
    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, the main
     * thread. OkHttp callbacks use post() on it to reach the views; handleMessage adds nothing of
     * its own.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * One placeholder Notice per page of the parsed detail, with type numbered from 1.
     */
    private List<Notice> episodeList = new ArrayList<>();
    /**
     * At most the first six entries of the page numbering, rebuilt alongside episodeList.
     */
    private List<Notice> shortEpisodeList = new ArrayList<>();
    private List<ArticleItem> relatedList = new ArrayList<>();
    /**
     * The same ArrayList instance is handed to commentAdapter in initData, so it is only changed
     * in place with clear and addAll, never reassigned.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Comments from the separate comment-list request plus any returned by CommentActivity. This
     * list, not comments, is sent to CommentActivity.
     */
    private ArrayList<Comment> cachedComments = new ArrayList<>();
    /**
     * Current state of the intro text. toggleIntro reads it as its argument and flips it.
     */
    private boolean introExpanded = false;

    /**
     * Dereferences the view fields, so initViews must have assigned them first.
     */
    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        relatedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openRelated(i);
            }
        });
        introMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the current flag makes the call a toggle: true collapses and clears the
                // flag, false expands and sets it.
                toggleIntro(introExpanded);
            }
        });

        commentAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoDetailActivity2.this, CommentActivity.class);
                // Copies like and dislike counts from the inline list onto matching cached
                // comments, so CommentActivity gets the counts shown here. Request code 368 is
                // handled in onActivityResult.
                mergeCommentState();
                intent.putExtra("INCOMENT", cachedComments);
                intent.putExtra("INID", videoId);
                startActivityForResult(intent, 368);
            }
        });
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same launch as the "all comments" link, so both entry points hand over the same
                // merged list and id.
                Intent intent = new Intent(VideoDetailActivity2.this, CommentActivity.class);
                mergeCommentState();
                intent.putExtra("INCOMENT", cachedComments);
                intent.putExtra("INID", videoId);
                startActivityForResult(intent, 368);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a parsed detail there are no download links to use.
                if (videoDetail == null) {
                    return;
                }
                // A saved key skips the selection dialog; an empty value means no choice has been
                // remembered yet.
                String nowKey = PrefsUtil.getString("DOWNSELECT");
                if (TextUtils.isEmpty(nowKey)) {
                    // The first press only builds the dialog through the builder and stores it.
                    // Later presses call show on that stored instance.
                    if (downloadSelectDialogBuilder == null) {
                        downloadSelectDialogBuilder = new DownloadSelectDialog.DownloadSelectDialogBuilder(VideoDetailActivity2.this);
                        downloadSelectDialogBuilder.setListener(VideoDetailActivity2.this);
                        downloadSelectDialog = downloadSelectDialogBuilder.build();
                    } else {
                        downloadSelectDialog.show();
                    }
                } else {
                    // openBaiduNetdisk reads the link at index 1, so it needs at least two
                    // entries. With fewer, nothing happens.
                    if (nowKey.equals(AppConstants.bdyDownloadKey)) {
                        if (videoDetail.downloadLinks.size() > 1) {
                            openBaiduNetdisk();
                        }
                    } else if (nowKey.equals(AppConstants.xunleiDownloadKey)) {
                        // With two or more links, the first link's title is used as the download
                        // URL. With zero or one, a toast is shown instead.
                        if (videoDetail.downloadLinks.size() > 1) {
                            startDownload(videoDetail.downloadLinks.get(0).title);
                        } else {
                            AppUtils.showToast("未检测到迅雷现在地址");
                        }

                    } else if (nowKey.equals(AppConstants.xunwenKey)) {
                        // This saved key does not pick a target; it opens the selection dialog the
                        // same way as having no saved key.
                        if (downloadSelectDialogBuilder == null) {
                            downloadSelectDialogBuilder = new DownloadSelectDialog.DownloadSelectDialogBuilder(VideoDetailActivity2.this);
                            downloadSelectDialogBuilder.setListener(VideoDetailActivity2.this);
                            downloadSelectDialog = downloadSelectDialogBuilder.build();
                        } else {
                            downloadSelectDialog.show();
                        }
                    }

                }

            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collect();
            }
        });
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();

        // -1 is the no-id marker that every loader checks.
        videoId = intent.getIntExtra("INID", -1);
        picUrl = intent.getStringExtra("INPIC");
        // Shows the cover passed by the caller until the detail response replaces it, with
        // fail_img when loading fails.
        Glide.with(this).load(picUrl).error(R.drawable.fail_img).into(titleIcon);

        commentAdapter = new CommentAdapter2(VideoDetailActivity2.this, comments);
        commentListView.setAdapter(commentAdapter);

        // Integer.valueOf throws NumberFormatException when the URI has no numeric "id" query
        // parameter. loadDetail stores the parsed id in videoId.
        if (intent.getData() != null) {
            loadDetail(Integer.valueOf(intent.getData().getQueryParameter("id")));
        } else {
            // Loads using the INID extra just stored in videoId. Unlike the other loaders, this
            // one does not request comments itself.
            reloadDetail();
            Log.i("vsc", "没有uri");
        }

        // Uses videoId as it stands now: the INID extra, or the id loadDetail just stored in the
        // URI branch. With -1, requestComments sends nothing.
        refreshComments();

    }

    /**
     * Assigns every view field plus the HTTP client and progress dialog that initData and
     * initListeners dereference.
     */
    @Override
    protected void initViews() {
        httpClient = new OkHttpClient();
        backButton = (ImageView) findViewById(R.id.videodetail2_backimg);
        shareButton = (ImageView) findViewById(R.id.videodetail2_share);
        titleIcon = (ImageView) findViewById(R.id.videodetail2_titleicon);
        downloadButton = (ImageView) findViewById(R.id.videodetail2_down);
        collectButton = (ImageView) findViewById(R.id.videodetail2_coll);
        introMoreButton = (ImageView) findViewById(R.id.videodetail2_introsmore);
        sendCommentButton = (ImageView) findViewById(R.id.videodetail2_send_txt);
        titleText = (TextView) findViewById(R.id.videodetail2_title);
        areaText = (TextView) findViewById(R.id.videodetail2_diqu);
        directorText = (TextView) findViewById(R.id.videodetail2_director);
        releaseTimeText = (TextView) findViewById(R.id.videodetail2_prtime);
        playCountText = (TextView) findViewById(R.id.videodetail2_playcount);
        aboutText = (TextView) findViewById(R.id.videodetail2_about_txt);
        scoreText = (TextView) findViewById(R.id.videodetail2_fenshu);
        introText = (TextView) findViewById(R.id.videodetail2_intros);
        commentAllText = (TextView) findViewById(R.id.videodetail2_comment_alltxt);
        relatedGrid = (MyGridView) findViewById(R.id.videodetail2_grid);
        aboutScroll = (HorizontalScrollView) findViewById(R.id.videodetail2_about_scroll);
        commentListView = (MyListView) findViewById(R.id.videodetail2_coment_listview);
        noCommentLayout = (RelativeLayout) findViewById(R.id.videodetail2_nopinglun_rel);
        loadingLayout = (RelativeLayout) findViewById(R.id.videodetail2_load_rel);
        scrollView = (ScrollView) findViewById(R.id.videodetail2_scroll);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加載數據中");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_videodetail2_view;
    }

    /**
     * openRelated starts this class with FLAG_ACTIVITY_SINGLE_TOP. When this instance is on top,
     * the new id arrives here instead of creating another instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("zxc", "newIntent:onNewIntent");
        if (intent != null) {
            if (intent.getData() != null) {
                loadDetail(Integer.valueOf(intent.getData().getQueryParameter("id")));
            } else {
                // Intents without a URI carry their id as the INID extra.
                loadFromIntent(intent);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Return from the login screen after a 500 response. The detail is reloaded whatever
            // the result code.
            case 119:
                reloadDetail();
                break;
            case 368:
                if (data != null) {
                    // Unchecked cast of the Serializable extra. A null or empty list leaves
                    // cachedComments as it is.
                    ArrayList<Comment> comments = (ArrayList<Comment>) data.getSerializableExtra("INCOMENT");
                    if (comments != null && comments.size() != 0) {
                        // Appends rather than replaces, so entries already cached stay. The next
                        // successful requestComments clears them all.
                        cachedComments.addAll(comments);
                    }
                }
                break;

        }


    }

    private void refreshComments() {

        requestComments();

    }

    /**
     * Loads the detail for a redelivered intent's INID extra.
     */
    protected void loadFromIntent(Intent intent) {
        loadDetailFromIntent(intent);
        intent.getIntExtra("INID", -1);

        LocalDataDao.findCollection("");

    }

    public void loadDetailFromIntent(Intent intent) {
        // Shows the loading overlay. The response callbacks hide it again on every response path.
        loadingLayout.setVisibility(View.VISIBLE);
        int vid = intent.getIntExtra("INID", -1);
        videoId = vid;
        // On -1 the method returns early with a toast and sends no request.
        if (vid == -1) {
            progressDialog.dismiss();
            AppUtils.showToast(getResources().getString(R.string.toast_error3));
            return;
        }
        // Comment-list and detail requests run in parallel and can finish in either order. They
        // write to different lists, cachedComments and comments.
        refreshComments();

        // Request payload: the video id plus the stored TOKENID, TOKEN and QUEDAO values from
        // PrefsUtil.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", vid);
            jsonObject.put("tokenid", PrefsUtil.getInt("TOKENID"));
            jsonObject.put("token", PrefsUtil.getString("TOKEN"));
            jsonObject.put("quedao", PrefsUtil.getString("QUEDAO"));
            Log.i("zxc", "id:" + vid + ",tokenid:" + PrefsUtil.getInt("TOKENID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays null if encryption throws; the form is still built and sent with that value.
        String encrypt = null;
        try {
            encrypt = AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The encrypted JSON is the only form field, "msg". The response body is also ciphertext,
        // decoded with AesCipher.decrypt.
        FormEncodingBuilder multipartBody = new FormEncodingBuilder();
        multipartBody.add("msg", encrypt);
        Request request1 = new Request.Builder()
                .url("http://media-service.example/api/voddetail")
                .post(multipartBody.build()).build();
        //重写回调方法
        httpClient.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        AppUtils.showToast(getResources().getString(R.string.toast_error4));
                    }
                });

            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is read once, before the status check. Every branch after this uses the
                // string s.
                final String s = (response.body().string());
                int code = response.code();
                // A 500 is treated as an expired session. Login prefs are cleared and the login
                // screen is opened with code 119, so its result triggers reloadDetail.
                if (code == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.INVISIBLE);
                            PrefsUtil.setLogin(false);
                            PrefsUtil.saveInt("TOKENID", -1);
                            PrefsUtil.saveString("TOKEN", "");
                            PrefsUtil.saveString("USERNAME", "");
                            PrefsUtil.saveString("PWD", "");
                            AppUtils.showToast(getResources().getString(R.string.toast_error2));
                            startActivityForResult(new Intent(VideoDetailActivity2.this, LoginActivity2.class), 119);
                        }
                    });

                } else if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                } else {
                    // Decrypts once for the log line and again for the value used below.
                    Log.i("php", "==============" + AesCipher.decrypt(s));
                    final String decrypt = AesCipher.decrypt(s);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.INVISIBLE);
                            // Both lists are cleared first so that repeated loads rebuild them
                            // instead of appending.
                            episodeList.clear();
                            shortEpisodeList.clear();

                            // A null result from the parser leads to the error toast, and the
                            // views keep their previous content.
                            videoDetail = JsonParser.parseVideoDetail(decrypt.trim());
                            if (videoDetail != null) {
                                // With pageCount 9, episodeList gets types 1 to 9 and
                                // shortEpisodeList types 1 to 6. With pageCount 4, both get 1 to
                                // 4. With 0, both stay empty.
                                for (int i = 0; i < videoDetail.pageCount; i++) {
                                    Notice notice = new Notice();
                                    notice.content = "xxx";
                                    notice.title = "xxx";
                                    notice.read = false;
                                    notice.type = i + 1;
                                    episodeList.add(notice);

                                }
                                if (episodeList.size() > 6) {
                                    for (int i = 0; i < 6; i++) {
                                        Notice notice = new Notice();
                                        notice.content = "xxx";
                                        notice.title = "xxx";
                                        notice.read = false;
                                        notice.type = i + 1;
                                        shortEpisodeList.add(notice);
                                    }
                                } else {
                                    for (int i = 0; i < episodeList.size(); i++) {
                                        Notice notice = new Notice();
                                        notice.content = "xxx";
                                        notice.title = "xxx";
                                        notice.read = false;
                                        notice.type = i + 1;
                                        shortEpisodeList.add(notice);
                                    }
                                }

                                // Replaces the cover from the INPIC extra with the one from the
                                // detail response.
                                Glide.with(VideoDetailActivity2.this).load(videoDetail.cover).error(R.drawable.fail_img).into(titleIcon);


                                // The inline comments come from the detail response's episodes
                                // list, not from the comment-list request.
                                showVideoInfo();
                                showRelated();
                                updateComments(videoDetail.episodes);
                            } else {
                                AppUtils.showToast(getResources().getString(R.string.toast_error3));

                            }

                        }
                    });
                }

            }
        });

    }


    //设置评论数据
    private void updateComments(List<Comment> comments1) {
        // Refills the list in place because commentAdapter shares this instance, then switches
        // between the list and the empty placeholder.
        comments.clear();
        comments.addAll(comments1);
        commentAdapter.notifyDataSetChanged();
        updateCommentVisibility();
        // Posted so the scroll to the top runs after the ScrollView lays out the new comment rows.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    private void updateCommentVisibility() {
        // An empty list hides both the list view and the "all comments" link and shows the
        // placeholder. One or more comments does the reverse.
        if (comments.size() == 0) {
            commentListView.setVisibility(View.GONE);
            noCommentLayout.setVisibility(View.VISIBLE);
            commentAllText.setVisibility(View.GONE);
        } else {
            commentListView.setVisibility(View.VISIBLE);
            noCommentLayout.setVisibility(View.GONE);
            commentAllText.setVisibility(View.VISIBLE);
        }
    }

    private void requestComments() {
        // With no id, nothing is sent and cachedComments keeps its contents.
        if (videoId != -1) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", videoId);
                // Fetches the first page of up to 80 comments. Both paging values are sent as
                // strings.
                jsonObject.put("page_size", String.valueOf(80));
                jsonObject.put("page_num", String.valueOf(1));
                jsonObject.put("quedao", PrefsUtil.getString("QUEDAO"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            String encrypt = null;
            try {
                encrypt = AesCipher.encrypt(jsonObject.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            FormEncodingBuilder multipartBody = new FormEncodingBuilder();
            multipartBody.add("msg", encrypt);
            Request request1 = new Request.Builder()
                    .url("http://media-service.example/api/commentlist")
                    .post(multipartBody.build()).build();
            //重写回调方法
            httpClient.newCall(request1).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(getResources().getString(R.string.toast_error4));
                        }
                    });
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    final String s = (response.body().string());
                    int code = response.code();

                    // A 500 here changes nothing: the posted runnable is empty, and the login
                    // state is left alone.
                    if (code == 500) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        // Any status other than 500 goes straight to decryption, whatever the
                        // code.
                        Log.i("php", "==============" + AesCipher.decrypt(s));
                        final String decrypt = AesCipher.decrypt(s);

                        // A null decryption result skips parsing, and nothing changes.
                        if (decrypt != null) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(decrypt.trim());
                                // getInt and getString throw JSONException when "c" or "m" is
                                // absent. The catch below then does nothing visible.
                                final int c = jsonObject1.getInt("c");
                                final String m = jsonObject1.getString("m");
                                // Only c == 200 yields comments. Any other value leaves
                                // cachedComments unchanged.
                                if (c == 200) {
                                    final List<Comment> comments = JsonParser.parseComments(decrypt.trim());

                                    Log.i("php", "comments:" + comments.size());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Replaces the whole cached list on the main thread.
                                            // Comments appended from CommentActivity are dropped
                                            // at this point.
                                            cachedComments.clear();
                                            cachedComments.addAll(comments);
                                            Log.i("vvc","评论:"+cachedComments.size());

                                        }
                                    });


                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });


                            }


                        }
                    }

                }
            });


        }
    }

    /**
     * Same flow as loadDetailFromIntent, but the id comes from the caller, such as a deep-link
     * query. It too requests comments before the detail.
     */
    public void loadDetail(int vid) {
        loadingLayout.setVisibility(View.VISIBLE);
        videoId = vid;
        // On -1 the method returns early with a toast, like loadDetailFromIntent.
        if (vid == -1) {
            progressDialog.dismiss();
            AppUtils.showToast(getResources().getString(R.string.toast_error3));
            return;
        }
        refreshComments();
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", vid);
            jsonObject.put("tokenid", PrefsUtil.getInt("TOKENID"));
            jsonObject.put("token", PrefsUtil.getString("TOKEN"));
            jsonObject.put("quedao", PrefsUtil.getString("QUEDAO"));
            Log.i("zxc", "id:" + vid + ",tokenid:" + PrefsUtil.getInt("TOKENID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String encrypt = null;
        try {
            encrypt = AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder multipartBody = new FormEncodingBuilder();
        multipartBody.add("msg", encrypt);
        Request request1 = new Request.Builder()
                .url("http://media-service.example/api/voddetail")
                .post(multipartBody.build()).build();
        //重写回调方法
        httpClient.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        AppUtils.showToast(getResources().getString(R.string.toast_error4));
                    }
                });

            }

            @Override
            public void onResponse(final Response response) throws IOException {
                final String s = (response.body().string());
                int code = response.code();
                // Same session-expiry handling as loadDetailFromIntent: login prefs are cleared
                // and LoginActivity2 opens with code 119.
                if (code == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.INVISIBLE);
                            PrefsUtil.setLogin(false);
                            PrefsUtil.saveInt("TOKENID", -1);
                            PrefsUtil.saveString("TOKEN", "");
                            PrefsUtil.saveString("USERNAME", "");
                            PrefsUtil.saveString("PWD", "");
                            AppUtils.showToast(getResources().getString(R.string.toast_error2));
                            startActivityForResult(new Intent(VideoDetailActivity2.this, LoginActivity2.class), 119);
                        }
                    });

                } else if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                } else {
                    Log.i("php", "==============" + AesCipher.decrypt(s));
                    final String decrypt = AesCipher.decrypt(s);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.INVISIBLE);
                            episodeList.clear();
                            shortEpisodeList.clear();

                            // On success, fills the same lists and views as the other loaders.
                            // Comments again come from videoDetail.episodes.
                            videoDetail = JsonParser.parseVideoDetail(decrypt.trim());
                            if (videoDetail != null) {
                                for (int i = 0; i < videoDetail.pageCount; i++) {
                                    Notice notice = new Notice();
                                    notice.content = "xxx";
                                    notice.title = "xxx";
                                    notice.read = false;
                                    notice.type = i + 1;
                                    episodeList.add(notice);

                                }
                                if (episodeList.size() > 6) {
                                    for (int i = 0; i < 6; i++) {
                                        Notice notice = new Notice();
                                        notice.content = "xxx";
                                        notice.title = "xxx";
                                        notice.read = false;
                                        notice.type = i + 1;
                                        shortEpisodeList.add(notice);
                                    }
                                } else {
                                    for (int i = 0; i < episodeList.size(); i++) {
                                        Notice notice = new Notice();
                                        notice.content = "xxx";
                                        notice.title = "xxx";
                                        notice.read = false;
                                        notice.type = i + 1;
                                        shortEpisodeList.add(notice);
                                    }
                                }

                                Glide.with(VideoDetailActivity2.this).load(videoDetail.cover).error(R.drawable.fail_img).into(titleIcon);


                                showVideoInfo();
                                showRelated();
                                updateComments(videoDetail.episodes);
                            } else {
                                AppUtils.showToast(getResources().getString(R.string.toast_error3));

                            }

                        }
                    });
                }

            }
        });

    }

    private void showVideoInfo() {
        // The log labels title as "des". The detail fields feed the views in the crossed way set
        // out below.
        Log.i("php", "videoDetail.des:" + videoDetail.title);
        // The play count text is built from videoDetail.language through AppUtils.formatPlayCount.
        playCountText.setText("播放次数:" + AppUtils.formatPlayCount(videoDetail.language));  //播放次数

        // The heading view shows videoDetail.area.
        titleText.setText(videoDetail.area);      //视频主题
        String kw = "";
        // Each keyword gets a leading comma so it appends cleanly after genre. For example,
        // keywords [D, E] give ",D,E".
        for (int i = 0; i < videoDetail.keywords.size(); i++) {
            kw += "," + videoDetail.keywords.get(i);
        }

        String dt = videoDetail.actors + "," + videoDetail.genre + kw;
        // replaceAll turns every comma into a slash, including commas already inside actors or
        // genre. For example, "A,B" + "," + "C" + ",D" becomes "A/B/C/D".
        dt = dt.replaceAll(",", "/");
        areaText.setText(dt);
        // summary is shown only when duration is non-empty and summary is not the literal text
        // "null". Otherwise "-" is shown.
        if (!TextUtils.isEmpty(videoDetail.duration)) {

            if (videoDetail.summary.equals("null")) {
                releaseTimeText.setText("上映时间:-");
            } else {
                releaseTimeText.setText("上映时间:" + videoDetail.summary);
            }
        } else {
            releaseTimeText.setText("上映时间:-");
        }
        // The score line is updateTime followed by the score suffix, and the director line shows
        // rating.
        scoreText.setText(videoDetail.updateTime + "分");
        directorText.setText("导演:" + videoDetail.rating);
        // An empty title or the literal text "null" shows the fallback tip and hides the expand
        // button. Otherwise the tags and title are shown and the button appears.
        if (!TextUtils.isEmpty(videoDetail.title)) {
            if (videoDetail.title.equals("null")) {
                introText.setText(getResources().getString(R.string.new_vdetail_tip1));
                introMoreButton.setVisibility(View.INVISIBLE);
            } else {
                String ac = "";
                // Joins tags with commas and no leading separator. For example, [X, Y, Z] gives
                // "X,Y,Z".
                for (int i = 0; i < videoDetail.tags.size(); i++) {
                    if (i == 0) {
                        ac = videoDetail.tags.get(0);
                    } else {
                        ac += "," + videoDetail.tags.get(i);
                    }
                }
                introText.setText("演员:" + ac + "\n剧情:" + videoDetail.title);
                introMoreButton.setVisibility(View.VISIBLE);
            }

        } else {
            introText.setText(getResources().getString(R.string.new_vdetail_tip1));
            introMoreButton.setVisibility(View.INVISIBLE);

        }

    }

    private void showRelated() {
        // Fewer than three programs, or none, only sets the fallback text. The grid then keeps
        // whatever adapter it already had.
        if (videoDetail.programs != null) {
            if (videoDetail.programs.size() >= 3) {
                relatedList.clear();
                // Each Program becomes a grid item: endTime goes to time, index to id, and title
                // is the single entry of imageUrls.
                for (int i = 0; i < videoDetail.programs.size(); i++) {
                    Program program = videoDetail.programs.get(i);
                    ArticleItem item = new ArticleItem();
                    item.time = program.endTime;
                    item.id = program.index;
                    List<String> nm = new ArrayList<>();
                    nm.add(program.title);
                    item.imageUrls = nm;
                    relatedList.add(item);
                }
                // A new adapter is made on each load and passed to setupGrid, which sizes the grid
                // before attaching it.
                relatedAdapter = new NewsListAdapter(VideoDetailActivity2.this, relatedList);
                setupGrid(relatedGrid, relatedList, 2, relatedAdapter, 100);
                // Posted so the horizontal scroller resets to the left after the resized grid is
                // laid out.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        aboutScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                    }
                });
            } else {
                aboutText.setText(getResources().getString(R.string.new_vdetail_ttip2));

            }
        } else {

            aboutText.setText(getResources().getString(R.string.new_vdetail_ttip2));

        }
    }

    /**
     * Reloads with the current videoId, after the login screen returns or when initData finds no
     * URI. It does not request comments.
     */
    public void reloadDetail() {
        loadingLayout.setVisibility(View.VISIBLE);
        int vid = videoId;
        Log.i("vva", "_id:" + vid);
        // Unlike the other two loaders, this one also hides the overlay when returning early on
        // -1.
        if (vid == -1) {
            progressDialog.dismiss();
            loadingLayout.setVisibility(View.INVISIBLE);
            AppUtils.showToast(getResources().getString(R.string.toast_error3));
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", vid);
            jsonObject.put("tokenid", PrefsUtil.getInt("TOKENID"));
            jsonObject.put("token", PrefsUtil.getString("TOKEN"));
            jsonObject.put("quedao", PrefsUtil.getString("QUEDAO"));
            Log.i("zxc", "id:" + vid + ",tokenid:" + PrefsUtil.getInt("TOKENID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String encrypt = null;
        try {
            encrypt = AesCipher.encrypt(jsonObject.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder multipartBody = new FormEncodingBuilder();
        multipartBody.add("msg", encrypt);
        Request request1 = new Request.Builder()
                .url("http://media-service.example/api/voddetail")
                .post(multipartBody.build()).build();
        //重写回调方法
        httpClient.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        AppUtils.showToast(getResources().getString(R.string.toast_error4));
                    }
                });

            }

            @Override
            public void onResponse(final Response response) throws IOException {
                final String s = (response.body().string());
                int code = response.code();
                // On 500, besides clearing the login prefs, setSuo(false) is also called. Here the
                // login screen is started before the toast.
                if (code == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.INVISIBLE);
                            PrefsUtil.setLogin(false);
                            PrefsUtil.saveInt("TOKENID", -1);
                            PrefsUtil.saveString("TOKEN", "");
                            PrefsUtil.saveString("USERNAME", "");
                            PrefsUtil.saveString("PWD", "");
                            PrefsUtil.setSuo(false);
                            startActivityForResult(new Intent(VideoDetailActivity2.this, LoginActivity2.class), 119);
                            AppUtils.showToast(getResources().getString(R.string.toast_error2));
                        }
                    });

                } else if (!response.isSuccessful()) {
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                } else {
                    Log.i("php", "==============" + AesCipher.decrypt(s));
                    final String decrypt = AesCipher.decrypt(s);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.INVISIBLE);
                            episodeList.clear();
                            shortEpisodeList.clear();

                            videoDetail = JsonParser.parseVideoDetail(decrypt.trim());
                            if (videoDetail != null) {
                                for (int i = 0; i < videoDetail.pageCount; i++) {
                                    Notice notice = new Notice();
                                    notice.content = "xxx";
                                    notice.title = "xxx";
                                    notice.read = false;
                                    notice.type = i + 1;
                                    episodeList.add(notice);

                                }
                                if (episodeList.size() > 6) {
                                    for (int i = 0; i < 6; i++) {
                                        Notice notice = new Notice();
                                        notice.content = "xxx";
                                        notice.title = "xxx";
                                        notice.read = false;
                                        notice.type = i + 1;
                                        shortEpisodeList.add(notice);
                                    }
                                } else {
                                    for (int i = 0; i < episodeList.size(); i++) {
                                        Notice notice = new Notice();
                                        notice.content = "xxx";
                                        notice.title = "xxx";
                                        notice.read = false;
                                        notice.type = i + 1;
                                        shortEpisodeList.add(notice);
                                    }
                                }

                                // Uses the application context for Glide here, unlike the other
                                // loaders, which pass the activity.
                                Glide.with(getApplicationContext()).load(videoDetail.cover).error(R.drawable.fail_img).into(titleIcon);


                                Log.i("vvc", "下载地址:" + videoDetail.director);
                                showVideoInfo();
                                showRelated();
                                updateComments(videoDetail.episodes);
                            } else {
                                AppUtils.showToast(getResources().getString(R.string.toast_error3));


                            }

                        }
                    });
                }

            }
        });

    }

    /**
     * Lays the grid out as one horizontal row inside the HorizontalScrollView. The number of
     * columns equals the item count, and the total width grows with each item.
     */
    private void setupGrid(GridView gridView, List<?> data, int cols, BaseAdapter adapter, int itemWidthExtra) {
        // Integer division. With AppUtils.clickCount 1080, cols 2 and extra 100: 1080 / 2 + 100 =
        // 640 per item. Five items then make a grid 3200 wide.
        int eachWidth = AppUtils.clickCount / cols + itemWidthExtra;
        int totalWidth = data.size() * eachWidth;// 根据gird item数目计算总宽度
        gridView.setLayoutParams(new LinearLayout.LayoutParams(totalWidth, ViewGroup.LayoutParams.MATCH_PARENT));// 设置gridview的宽度
        gridView.setColumnWidth(eachWidth);// 设置列宽
        // NO_STRETCH keeps each column at exactly eachWidth, so the row stays wider than the
        // screen and scrolls.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(data.size());// 列数
        gridView.setAdapter(adapter);
    }

    private void toggleIntro(boolean expand) {
        // true collapses to 3 lines with the expand icon; false expands to 50 lines with the
        // collapse icon. The flag is updated to match either way.
        if (expand) {
            introText.setMaxLines(3);
            introMoreButton.setImageResource(R.mipmap.xiala);
            introExpanded = false;
        } else {
            introExpanded = true;
            introText.setMaxLines(50);
            introMoreButton.setImageResource(R.mipmap.shangla);

        }

    }

    private void openRelated(int position) {
        // Returns early when there is no detail, no program list, or a stale position. After a
        // click clears the list, further clicks return here until a new detail loads.
        if (videoDetail == null || videoDetail.programs == null || position >= videoDetail.programs.size()) {
            return;
        }
        // Forces the intro back to its collapsed state before the next video loads.
        toggleIntro(true);
        Program program = videoDetail.programs.get(position);
        // Empties the related list in place, so this grid's positions no longer resolve until the
        // next load refills videoDetail.
        videoDetail.programs.clear();
        Intent intent = new Intent(this, VideoDetailActivity2.class);
        // When this activity is on top, the new id reaches onNewIntent instead of opening a second
        // detail screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("INID", program.index);
        startActivity(intent);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }

    /**
     * For each inline comment, finds every cached comment with an equal id and copies its like and
     * dislike counts. Cached comments with no match keep their values, and no entries are added.
     * The loop compares each inline comment with every cached one, and mainComment.id must not be
     * null.
     */
    private void mergeCommentState() {
        for (int i = 0; i < comments.size(); i++) {
            Comment mainComment = comments.get(i);
            for (int j = 0; j < cachedComments.size(); j++) {
                if (mainComment.id.equals(cachedComments.get(j).id)) {
                    cachedComments.get(j).likeCount = mainComment.likeCount;
                    cachedComments.get(j).dislikeCount = mainComment.dislikeCount;
                }
            }
        }

    }

    private void onShareClick() {
        share();
    }

    public void share() {
        // Shares the text in videoDetail.status. Without a detail, or with empty status text,
        // nothing happens.
        if (videoDetail == null || TextUtils.isEmpty(videoDetail.status)) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, videoDetail.status);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享至"));
    }

    /**
     * PackageManager returns null when the package is not installed or has no launcher activity.
     * onBaiduyunClick relies on that null.
     */
    public static Intent getLaunchIntent(Context ctx, String packageName) {
        return ctx.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    @Override
    public void onXunleiClick() {
        if (downloadSelectDialog != null) {
            downloadSelectDialog.dismiss();
        }
        // The choice is saved only if the dialog's remember option was reported through
        // setTranslucentStatus.
        if (rememberChoice) {
            PrefsUtil.saveString("DOWNSELECT", AppConstants.xunleiDownloadKey);
        }
        // Same rule as the download button: the first link's title is used, but only when at least
        // two links exist.
        if (videoDetail.downloadLinks.size() > 1) {
            startDownload(videoDetail.downloadLinks.get(0).title);
        }

    }

    @Override
    public void onBaiduyunClick() {
        if (downloadSelectDialog != null) {
            downloadSelectDialog.dismiss();

        }
        // Checks the package "com.baidu.netdisk" through its launch intent. If it is absent, a
        // toast is shown and the choice is not saved.
        if (getLaunchIntent(VideoDetailActivity2.this, "com.baidu.netdisk") == null) {

            AppUtils.showToast("请先下载百度云");
        } else {
            if (rememberChoice) {
                PrefsUtil.saveString("DOWNSELECT", AppConstants.bdyDownloadKey);
            }
            // openBaiduNetdisk reads index 1, so at least two links are needed.
            if (videoDetail.downloadLinks.size() > 1) {
                openBaiduNetdisk();

            }

        }

    }

    @Override
    public void setTranslucentStatus(boolean translucentStatus) {
        // The selection dialog reports its remember option through this callback. The value only
        // affects the next download choice.
        rememberChoice = translucentStatus;
    }

    @Override
    public void onCancelClick() {
        if (downloadSelectDialog != null) {
            downloadSelectDialog.dismiss();
        }
    }

    private void openBaiduNetdisk() {

        // Callers check for at least two links, since this reads index 1. The link's title is
        // passed as INWEB and its linkUrl as INRELNAME.
        Banner banner = videoDetail.downloadLinks.get(1);
        Intent it = new Intent(this, WebActivity.class);
        it.putExtra("INWEB", banner.title);
        it.putExtra("INRELNAME", banner.linkUrl);
        startActivity(it);

    }

    private void startDownload(String thunderUrl) {
        downloadWithThunder(thunderUrl);
    }

    private void downloadWithThunder(String url) {
        // Three outcomes. Not installed: the URL is copied to the clipboard and a prompt shown.
        // Installed but unable to create tasks: the same. Otherwise a task is created directly.
        boolean installed = ThunderAgent.isThunderInstalled(this);
        if (!installed) {
            ThunderAgent.copyTaskToClipboard(this, url, "", "");
            showThunderPrompt("您未安装迅雷，安装后支持迅雷下载");
        } else {
            boolean supported = ThunderAgent.isCreateTaskSupported(this);
            if (!supported) {
                ThunderAgent.copyTaskToClipboard(this, url, "", "");
                showThunderPrompt("迅雷版本过低，更新后支持迅雷下载");
            } else {
                ThunderAgent.createTask(this, url, "", "");
            }
        }
    }

    private void showThunderPrompt(String message) {
        // The builder and dialog are each created once. The first call only builds the dialog;
        // later calls call show on the stored instance.
        if (confirmDialogBuilder == null) {
            confirmDialogBuilder = new DownloadDialog.DownloadDialogBuilder(VideoDetailActivity2.this);
            confirmDialogBuilder.setListener(VideoDetailActivity2.this);
            if (confirmDialog == null) {
                confirmDialog = confirmDialogBuilder.build();
            } else {
                confirmDialog.show();
            }
        } else {
            if (confirmDialog == null) {
                confirmDialog = confirmDialogBuilder.build();
            } else {
                confirmDialog.show();
            }

        }
    }

    private void collect() {
        if (videoDetail != null) {
            String uid = "";
            // Concatenates the tags with no separator; for example, [X, Y] gives "XY". The result
            // is stored with the collection entry.
            for (int i = 0; i < videoDetail.tags.size(); i++) {
                uid += videoDetail.tags.get(i);
            }
            Log.i("sdf", "_id:" + videoId + ",img:" + videoDetail.cover + ",title:" + videoDetail.area);
            // Saves the video id, cover, area text, current date and an empty field, and picks the
            // toast from the returned boolean.
            boolean success = LocalDataDao.saveCollection(videoId, videoDetail.cover, videoDetail.area, AppUtils.getCurrentDate(), "", uid);
            if (success) {
                AppUtils.showToast(getResources().getString(R.string.new_vdetail_tip3));
            } else {
                AppUtils.showToast(getResources().getString(R.string.new_vdetail_tip4));
            }

        }

    }

}
