/*
 * Shows the comments passed in through the starting Intent, lets the user post a new comment and
 * like or report existing ones, and returns the comments it posted to the caller when it closes.
 * initData uses commentList, so it relies on initViews having run first. Each server call builds a
 * JSON object with an id and the session values read from PrefsUtil, runs the JSON text through
 * AesCipher.encrypt, and posts it with OkHttp as the single form field msg. Replies are read on
 * OkHttp's background thread and passed through AesCipher.decrypt. Every UI change a reply causes
 * is posted through handler so it runs on the main thread. Comments the server accepts go into
 * newComments, which finishWithResult hands back.
 */
package com.selnovan.newplayer.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.CommentAdapter;
import com.selnovan.newplayer.model.Comment;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements CommentAdapter.CommentActionListener {
    private ListView commentList;
    private EditText commentEdit;
    private ImageView sendButton;
    private ImageView backButton;
    private LinearLayout emptyLayout;
    /**
     * CommentActivity changes this list in place and then calls notifyDataSetChanged on the
     * adapter built from it. Entries come from the INCOMENT extra, and accepted posts are inserted
     * at index 0.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private CommentAdapter adapter;
    private OkHttpClient httpClient;
    /**
     * Only comments the server answered with c == 200 land here, and finishWithResult returns them
     * under INCOMENT.
     */
    private List<Comment> newComments = new ArrayList<Comment>();//新增评论
    /**
     * Comes from the INID extra, or -1 when that extra is absent. It is sent as id when posting
     * and returned under INID.
     */
    private int contentId;

    @Override
    protected void initListeners() {
        // A single instance serves both buttons and picks the action by view id.
        CommentClickListener commentClickListener = new CommentClickListener();
        sendButton.setOnClickListener(commentClickListener);
        backButton.setOnClickListener(commentClickListener);
    }

    @Override
    protected void initData() {
        for (int i = 0; i < 30; i++) {
            Comment comment = new Comment();
            comment.userName = "瓜皮怪人";
            comment.time = "10:55";
            comment.likeCount = 30;
            comment.content = "太好看了";
            comment.iconUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1491562015046&di=b6ac0d946263f0e95e6d18e53643d0ad&imgtype=0&src=http%3A%2F%2Fwww.hsrb.com.cn%2Fuploads%2Fallimg%2F130604%2F11-1306040S440R0.jpg";
        }
        Comment comment2 = new Comment();
        comment2.content = "他不让人害怕，而让人心疼。我可以深刻感觉到玛蒂尔达睡觉前拉着他手指说晚安时他僵硬的躯壳之内冰块的溶化。莱昂异常孤独，又异常习惯孤独。";
        comment2.userName = "Leon";
        comment2.likeCount = 40;
        comment2.time = "15:55";
        comment2.iconUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1491563613373&di=32569aeff926d69e301b93da66c21212&imgtype=0&src=http%3A%2F%2Fv1.qzone.cc%2Favatar%2F201504%2F18%2F22%2F16%2F55326748c848c605.jpg%2521200x200.jpg";

        // The adapter is attached before loadComments fills the list, so loadComments only has to
        // call notifyDataSetChanged.
        adapter = new CommentAdapter(this, comments);
        adapter.setListener(this);
        commentList.setAdapter(adapter);
        // contentId must be read before any post, because postComment sends it as the content id.
        readContentId();
        loadComments();


    }
    /**
     * 实例化view
     */
    @Override
    protected void initViews() {
        // This one client carries the post, like and report requests.
        httpClient = new OkHttpClient();//处理网络请求
        backButton = (ImageView) findViewById(R.id.comment_back_img);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        sendButton = (ImageView) findViewById(R.id.comment_send_img);
        commentList = (ListView) findViewById(R.id.comment_list);
        emptyLayout = (LinearLayout) findViewById(R.id.comment_empty_lin);
    }


    @Override
    public int getLayoutId() {
        return R.layout.rel_comment_view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed and routed through finishWithResult so the caller still receives
        // newComments. Every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void readContentId() {
        contentId = getIntent().getIntExtra("INID", -1);
    }

    private void loadComments() {
        // The starting Intent must carry INCOMENT as an ArrayList of Comment. If the extra is
        // missing, addAll receives null and throws NullPointerException.
        ArrayList<Comment> comments1 = (ArrayList<Comment>) getIntent().getSerializableExtra("INCOMENT");
        comments.addAll(comments1);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void submitComment() {
        // The keyboard is hidden and the field cleared before the empty check, so even an empty
        // submit clears the input. Only an unreadable reply restores the text, through putBack.
        hideKeyboard();
        String commentString = commentEdit.getText().toString();
        commentEdit.setText("");
        // isEmpty is false for whitespace, so text such as two spaces still gets posted.
        if (!TextUtils.isEmpty(commentString)) {
            final Comment comment = new Comment();
            // The comment is built locally and gets no id here. It appears in the list only after
            // the server answers with c == 200.
            comment.userName = PrefsUtil.getString("USERNAME");
            comment.content = commentString;
            comment.time = AppUtils.getCurrentDateTime();
            comment.likeCount = 0;
            postComment(commentString,comment);

        } else {
            AppUtils.showToast(getResources().getString(R.string.toast_comment_tip1));
        }
    }

    private void updateEmptyView() {
        // Runs after loading and after each accepted post, so the empty layout replaces the list
        // whenever comments has no entries.
        if (comments.size() == 0) {
            commentList.setVisibility(View.INVISIBLE);//当前视图不显示，但是还会占用空间
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            commentList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 asks for no special hide behaviour.
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    class CommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_back_img:
                    // The back image returns newComments to the caller the same way the Back key
                    // does.
                    finishWithResult();
                    finish();
                    break;
                case R.id.comment_send_img:
                    submitComment();
                    //评论完成，提交给服务器
                    break;
            }
        }
    }

    //点赞
    @Override
    public void onLikeClicked(int position) {
        // The liked flag allows one like per comment. The count rises before the server answers,
        // so 30 shows as 31 at once. If likeComment later calls undoLike, the count returns to 30.
        if (!comments.get(position).liked) {//判断已经点赞了
            comments.get(position).liked = true;
            comments.get(position).likeCount++;
            likeComment(comments.get(position).id);
        }
        adapter.notifyDataSetChanged();
    }//举报这个评论

    @Override
    public void onDislikeClicked(int position) {
        // The report is also counted at once, but nothing rolls back reported or dislikeCount if
        // the request fails.
        if (!comments.get(position).reported) {
            comments.get(position).reported = true;
            comments.get(position).dislikeCount++;
            reportComment(comments.get(position).id);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onLinkClicked(String url) {
        // A link tapped inside a comment opens WebActivity with the URL in the INWEB extra.
        Intent intent = new Intent(CommentActivity.this, WebActivity.class);
        intent.putExtra("INWEB", url);
        startActivity(intent);
    }

    //发表评论并上传服务器
    private void postComment(String commentStr, final Comment comment) {
        // The payload names the content being commented on and adds the session values; the
        // comment text goes in content.
        JSONObject object = new JSONObject();
        try {
            object.put("id", contentId);
            object.put("content", commentStr);

            object.put("tokenid", PrefsUtil.getInt("TOKENID"));
            object.put("token", PrefsUtil.getString("TOKEN"));
            object.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = object.toString();
        String msg = null;
        try {
             // If encryption throws, the trace is printed and msg stays null.
             msg = AesCipher.encrypt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formbody = new FormEncodingBuilder();
        formbody.add("msg", msg);
        Request request = new Request.Builder()
                .url("https://media.example/api/commentpost")

                .post(formbody.build())
                .build();
        // enqueue returns immediately. The callbacks run on an OkHttp worker thread, so each UI
        // update is posted to handler.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                // A network failure only shows a toast. The cleared input is not restored on this
                // path.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip3));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once, before the status check, and that string is reused below.
                String s = response.body().string();
                // Only status 500 is special-cased here. Every other status goes on to decrypt and
                // parse.
                if (response.code() == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(getResources().getString(R.string.toast_error1));
                        }
                    });
                }else {
                    Log.i("php", "==============" + AesCipher.decrypt(s));
                    String json = AesCipher.decrypt(s);
                    // A reply that can't be read puts the typed comment back and says the post failed.
                    Runnable putBack = new Runnable() {
                        @Override
                        public void run() {
                            commentEdit.setText(comment.content);
                            AppUtils.showToast(getResources().getString(R.string.toast_comment_tip3));
                        }
                    };
                    // A null result from decrypt counts as an unreadable reply.
                    if (json != null) {
                        try {
                            // The trimmed reply must hold an int c and a string m. A missing key
                            // makes getInt or getString throw JSONException, which leads to
                            // putBack.
                            JSONObject jsonObject = new JSONObject(json.trim());
                            int code = jsonObject.getInt("c");//成功200
                            final String m = jsonObject.getString("m");
                            // The locally built comment is added only when c is 200. Any other
                            // code shows the server's message m.
                            if (code == 200) {//评论成功
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Index 0 puts the new comment at the top of the list. The
                                        // same object is also recorded in newComments for the
                                        // caller.
                                        comments.add(0, comment);
                                        adapter.notifyDataSetChanged();
                                        updateEmptyView();
                                        newComments.add(comment);

                                    }
                                });

                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip3) + ":" + m);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.post(putBack);
                        }
                    } else {
                        handler.post(putBack);
                    }
                }
            }
        });
    }

    /**
     * Uses the same envelope as postComment but sends the comment's id. id is final so the
     * callbacks can pass it to undoLike.
     */
    private void likeComment(final String id){
        Log.i("php","赞id:"+id);
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("tokenid", PrefsUtil.getInt("TOKENID"));
            object.put("token", PrefsUtil.getString("TOKEN"));
            object.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = object.toString();
        String msg = null;
        try {
            msg = AesCipher.encrypt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formbody = new FormEncodingBuilder();
        formbody.add("msg", msg);
        Request request = new Request.Builder()
                .url("https://media.example/api/commentbright")

                .post(formbody.build())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure reverts the like that onLikeClicked counted in
                        // advance.
                        undoLike(id);
                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip4));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
                if (response.code() == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            undoLike(id);
                            AppUtils.showToast(getResources().getString(R.string.toast_error1));
                        }
                    });
                } else if (!response.isSuccessful()) {
                    // Any status outside 2xx other than 500 is sent through onFailure, which
                    // reverts the like and shows tip4. For example, a 404 reply ends with
                    // undoLike(id) on the main thread.
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                }else {
                    Log.i("php", "==============" + AesCipher.decrypt(s));
                    String json = AesCipher.decrypt(s);
                    // When decrypt returns null, or the parse below throws, nothing is posted and
                    // the like stays counted.
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json.trim());
                            int code = jsonObject.getInt("c");//成功200
                            final String m = jsonObject.getString("m");
                            Log.i("php","code:"+code);
                            // On 200 the server's own message m is shown as-is.
                            if (code == 200) {
                                //点赞成功
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showToast(m);
                                    }
                                });

                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        undoLike(id);
                                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip4) + ":" + m);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The comment is found by id rather than by position, because an accepted post inserts at
     * index 0 and shifts positions while the request is pending. Only the first liked match is
     * reverted. Its liked flag becomes false, so a second call for the same id finds nothing to
     * decrement. TextUtils.equals also treats two null ids as equal.
     */
    private void undoLike(String id) {
        for (Comment c : comments) {
            if (c.liked && TextUtils.equals(c.id, id)) {
                c.liked = false;
                c.likeCount--;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the same envelope as likeComment to a different endpoint. Failures only show tip5 and
     * never clear the reported flag.
     */
    private void reportComment(String id){
        Log.i("php","举报id:"+id);
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("tokenid", PrefsUtil.getInt("TOKENID"));
            object.put("token", PrefsUtil.getString("TOKEN"));
            object.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = object.toString();
        String msg = null;
        try {
            msg = AesCipher.encrypt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formbody = new FormEncodingBuilder();
        formbody.add("msg", msg);
        Request request = new Request.Builder()
                .url("https://media.example/api/commentdark")

                .post(formbody.build())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip5));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String s = response.body().string();
                if (response.code() == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(getResources().getString(R.string.toast_error1));
                        }
                    });
                } else if (!response.isSuccessful()) {
                    // Any status outside 2xx other than 500 reuses onFailure, so it shows the same
                    // tip5 toast as a network error.
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                }else {
                    Log.i("php", "==============" + AesCipher.decrypt(s));
                    String json = AesCipher.decrypt(s);
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json.trim());
                            int code = jsonObject.getInt("c");//成功200
                            final String m = jsonObject.getString("m");
                            Log.i("php","举报code:"+code);
                            if (code == 200) {
                                //举报成功
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showToast(m);
                                    }
                                });

                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip5) + ":" + m);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * The caller receives result code 549 with newComments under INCOMENT and contentId under
     * INID. The cast works because ArrayList is Serializable, and Comment already arrives as a
     * serializable extra.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("INCOMENT", (Serializable) newComments);
        intent.putExtra("INID", contentId);
        setResult(549, intent);
        finish();
    }

    /**
     * The handler is created while the activity is constructed, so it is bound to the main
     * thread's looper. It is used only through post, and handleMessage just defers to super.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
