/*
 * Turns JSON response text into model objects: lists of Program, Comment, VideoItem and URL
 * strings, and single Detail and RoomInfo objects. Each method builds an org.json tree, walks
 * fixed key paths and copies string or number fields into new objects; no state is shared between
 * calls. The list methods catch JSONException and return whatever was added before the failing
 * entry, often an empty list. parseVideoDetail and parseLiveRoom instead return null on any
 * JSONException. Count fields parsed with Integer.valueOf can throw NumberFormatException, which
 * no catch here handles.
 */
package com.selnovan.newplayer.util;

import android.text.TextUtils;
import android.util.Log;

import com.selnovan.newplayer.model.Banner;
import com.selnovan.newplayer.model.Comment;
import com.selnovan.newplayer.model.Detail;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.model.RoomInfo;
import com.selnovan.newplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析Json数据的工具类
 */
public class JsonParser {

    /**
     * 解析视频列表
     */
    public static List<Program> parseVideoList(String jsonStr) {
        // Expects d.results to be an array of objects, each with img, ttl and url.val.id. A
        // missing or wrongly typed key ends the loop, so the list keeps only the entries before
        // it. For example, if the third entry lacks ttl, two Programs come back.
        List<Program> programs = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONObject d = object.getJSONObject("d");
            JSONArray resultsArr = d.getJSONArray("results");
            for (int i = 0; i < resultsArr.length(); i++) {
                Program program = new Program();
                JSONObject result = resultsArr.getJSONObject(i);
                String img = result.getString("img");
                String ttl = result.getString("ttl");
                JSONObject url = result.getJSONObject("url");
                JSONObject val = url.getJSONObject("val");
                int id = val.getInt("id");
                // img goes to title, ttl to startTime and the id to index. parseRecommendList uses
                // the same mapping.
                program.title = img;
                program.startTime = ttl;
                program.index = id;
                programs.add(program);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return programs;
    }

    public static Detail parseVideoDetail(String jsonStr) {
        // Filled step by step. Any JSONException below discards it and returns null, so callers
        // must check for null, not for empty fields.
        Detail detail = new Detail();
        Log.i("vbg", "jsonStr:" + jsonStr);

        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONObject d = object.getJSONObject("d");
            JSONObject result = d.getJSONObject("result");
            String vodName = result.getString("vod_name");
            detail.area = vodName;
            String vodDirector = result.getString("vod_director");
            detail.rating = vodDirector;
            // share is read from d itself, not from d.result like the fields around it.
            String share = d.getString("share");
            detail.status = share;
            String vodPicCover = result.getString("vod_pic_cover");
            detail.cover = vodPicCover;
            JSONArray vodCategories = result.getJSONArray("vod_categories");
            // Categories are joined with no separator, so ["a","b"] gives "ab". Each category is
            // also appended to keywords on its own.
            String cate = "";
            for (int i = 0; i < vodCategories.length(); i++) {
                String s = vodCategories.getString(i);
                cate += s;
                detail.keywords.add(vodCategories.getString(i));
            }
            detail.year = cate;

            String area = result.getString("vod_area");
            detail.actors = area;
            String vodLanguage = result.getString("vod_language");
            detail.genre = vodLanguage;
            String vodYear = result.getString("vod_year");
            detail.summary = vodYear;
            String vodPlay = result.getString("vod_play");
            detail.language = vodPlay;
            String vodGold = result.getString("vod_gold");
            detail.updateTime = vodGold;
            String vodOn = result.getString("vod_on");
            detail.summary = vodOn;
            String vodLength = result.getString("vod_length");
            detail.duration = vodLength;
            List<String> vodActors1 = new ArrayList<>();
            // get throws when the key is absent. A JSON null reads back as the text "null"; in
            // that case tags is left as an empty list instead of failing.
            if (!result.get("vod_actors").toString().equals("null")) {
                JSONArray vodActors = result.getJSONArray("vod_actors");
                for (int i = 0; i < vodActors.length(); i++) {
                    String s = vodActors.getString(i);
                    vodActors1.add(s);
                }
            }
            detail.tags = vodActors1;
            String vodContent = result.getString("vod_content");
            detail.title = vodContent;
            JSONArray vodUrls = result.getJSONArray("vod_urls");
            // Each pass overwrites director, so after the loop it holds the last entry's link. An
            // empty array leaves it unchanged.
            for (int i = 0; i < vodUrls.length(); i++) {
                JSONObject jsonObject = vodUrls.getJSONObject(i);
                String link = jsonObject.getString("link");
                detail.director = link;
            }
            List<Program> programs = new ArrayList<>();
            // Entries of d.more become Programs in array order. title ends up holding img,
            // startTime holds ttl and index holds url.val.id.
            JSONArray more = d.getJSONArray("more");
            for (int i = 0; i < more.length(); i++) {
                Program program = new Program();
                JSONObject jsonObject = more.getJSONObject(i);
                String img = jsonObject.getString("img");
                JSONObject url = jsonObject.getJSONObject("url");
                JSONObject val = url.getJSONObject("val");
                int id = val.getInt("id");
                program.title = img;
                program.index = id;
                String ttl = jsonObject.getString("img");
                program.title = ttl;
                String ttl2 = jsonObject.getString("ttl");
                program.startTime = ttl2;
                programs.add(program);
            }
            detail.programs = programs;
            JSONObject comments = d.getJSONObject("comments");
            JSONArray resultsArr = comments.getJSONArray("results");
            for (int i = 0; i < resultsArr.length(); i++) {
                Comment comment = new Comment();
                JSONObject result2 = resultsArr.getJSONObject(i);
                String comment_id = result2.getString("comment_id");
                comment.id = comment_id;
                // The counts arrive as text and go through Integer.valueOf. Non-numeric text
                // throws NumberFormatException, which escapes the method because only
                // JSONException is caught.
                Integer comment_bright = Integer.valueOf(result2.getString("comment_bright"));
                comment.likeCount = comment_bright;
                Integer comment_dark = Integer.valueOf(result2.getString("comment_dark"));
                comment.dislikeCount = comment_dark;
                String comment_addtime = result2.getString("comment_addtime");
                comment.time = comment_addtime;
                String comment_content = result2.getString("comment_content");
                comment.content = comment_content;

                // getString turns a JSON null into the text "null" and an object into its JSON
                // text, so only a null user gets the fixed placeholder name. A missing commentUser
                // key throws and nulls the whole detail.
                if (result2.getString("commentUser").equals("null")) {
                    String nickName = "游客";
                    comment.userName = nickName;
                } else {
                    JSONObject commentUser = result2.getJSONObject("commentUser");
                    String nickName = commentUser.getString("nickname");
                    comment.userName = nickName;
                }
                detail.episodes.add(comment);
            }

                // vod_urls is read a second time. Each entry becomes one Banner appended to
                // downloadLinks in array order. A missing size, resolution, linkname or link key
                // nulls the whole detail.
                JSONArray vodUrls2 = result.getJSONArray("vod_urls");
                for (int j = 0; j < vodUrls2.length(); j++) {
                    Banner banner = new Banner();
                    JSONObject jsonObject = vodUrls2.getJSONObject(j);
                    String size = jsonObject.getString("size");
                    banner.description = size;
                    String resolution = jsonObject.getString("resolution");
                    banner.imageUrl = resolution;
                    String linkname = jsonObject.getString("linkname");
                    banner.linkUrl = linkname;
                    String link1 = jsonObject.getString("link");
                    banner.title = link1;
                    detail.downloadLinks.add(banner);
                }
        } catch (JSONException e) {
            detail = null;
            e.printStackTrace();
        }

        return detail;
    }

    /**
     * 解析视频列表
     */
    public static List<Program> parseRecommendList(String jsonStr) {
        Log.i("php", "json:" + jsonStr);

        // Same input shape and field mapping as parseVideoList; only the logging of the raw text
        // and the reading order differ.
        List<Program> programs = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONObject d = object.getJSONObject("d");
            JSONArray resultsArr = d.getJSONArray("results");

            for (int i = 0; i < resultsArr.length(); i++) {
                Program program = new Program();
                JSONObject result = resultsArr.getJSONObject(i);
                String startTime = result.getString("ttl");
                String title = result.getString("img");
                JSONObject url = result.getJSONObject("url");
                JSONObject val = url.getJSONObject("val");
                int index = val.getInt("id");
                program.startTime = startTime;
                program.title = title;
                program.index = index;

                programs.add(program);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return programs;
    }

    /**
     * 解析评论列表
     */
    public static List<Comment> parseComments(String jsonStr) {
        Log.i("aaf", jsonStr);

        List<Comment> comments = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONObject d = object.getJSONObject("d");
            JSONArray resultsArr = d.getJSONArray("results");
            // Reads each comment the same way as the comment section of parseVideoDetail. A
            // failure here keeps the comments already parsed instead of discarding everything.
            for (int i = 0; i < resultsArr.length(); i++) {
                Comment comment = new Comment();
                JSONObject result = resultsArr.getJSONObject(i);
                String comment_id = result.getString("comment_id");
                comment.id = comment_id;
                // As in parseVideoDetail, a non-numeric count throws NumberFormatException out of
                // this method.
                Integer comment_bright = Integer.valueOf(result.getString("comment_bright"));
                comment.likeCount = comment_bright;
                Integer comment_dark = Integer.valueOf(result.getString("comment_dark"));
                comment.dislikeCount = comment_dark;
                String comment_addtime = result.getString("comment_addtime");
                comment.time = comment_addtime;
                String comment_content = result.getString("comment_content");
                comment.content = comment_content;
                if (result.getString("commentUser").equals("null")) {
                    String nickName = "游客";
                    comment.userName = nickName;
                } else {
                    JSONObject commentUser = result.getJSONObject("commentUser");
                    String nickName = commentUser.getString("nickname");
                    comment.userName = nickName;
                }
                comments.add(comment);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return comments;
    }

    /**
     * 解析视频列表
     */
    public static List<VideoItem> parseVideoListByKey(String jsonStr, String key) {
        List<VideoItem> videoItems = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(jsonStr);
            // The array sits at the top level under the key the caller passes. An absent key or a
            // non-array value yields an empty list.
            JSONArray ret = object.getJSONArray(key);

            Log.i("sdf", "json:" + ret.length());

            for (int i = 0; i < ret.length(); i++) {
                VideoItem item = new VideoItem();
                JSONObject videoInfo = ret.getJSONObject(i);
                item.cover = videoInfo.getString("cover");
                int startIndex = 0;
                // mp4Hd_url takes priority over m3u8_url. get throws on an absent key, and a JSON
                // null reads as "null". For example, with mp4Hd_url null and m3u8_url set, the
                // path comes from m3u8_url.
                if (!videoInfo.get("mp4Hd_url").toString().equals("null")) {
                    item.path = videoInfo.getString("mp4Hd_url");
                } else if (!videoInfo.get("m3u8_url").toString().equals("null")) {
                    item.path = videoInfo.getString("m3u8_url");
                    Log.i("m3u8", "....地址:" + item.path);
                    startIndex = 1;
                } else {
                    startIndex = 1;
                    Log.i("m3u8", "当前是第几个:" + i + ",名字是:" + videoInfo.getString("title"));
                }
                item.publishTime = videoInfo.getString("ptime");
                item.topicDesc = videoInfo.getString("topicDesc");
                item.topicName = videoInfo.getString("topicName");
                item.title = videoInfo.getString("title");
                item.topicImg = videoInfo.getString("topicImg");
                // getInt also accepts numeric strings, which org.json converts. Any other text
                // throws and ends the loop.
                item.playCount = videoInfo.getInt("playCount");
                item.length = videoInfo.getInt("length");
                JSONObject videoTopic = videoInfo.getJSONObject("videoTopic");
                item.source = videoTopic.getString("tname");
                // Entries with neither URL keep path unset and are dropped here. This check comes
                // after every other field is read, so a missing later field still ends the loop,
                // even for an entry that would have been dropped.
                if (!TextUtils.isEmpty(item.path)) {
                    videoItems.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videoItems;
    }

    /**
     * 解析视频列表
     */
    public static List<VideoItem> parseFileInfoList(String jsonStr) {
        Log.i("zb", "zbshipin");
        List<VideoItem> videoItems = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(jsonStr);
            // Unlike parseVideoListByKey, every entry is added with no path check, and roomUrl is
            // the only link that is set.
            JSONArray fileinfoArr = object.getJSONArray("fileinfo");
            for (int i = 0; i < fileinfoArr.length(); i++) {
                VideoItem item = new VideoItem();
                JSONObject videoInfo = fileinfoArr.getJSONObject(i);
                item.source = videoInfo.getString("videosource");
                item.cover = videoInfo.getString("cover");
                item.title = videoInfo.getString("title");
                item.publishTime = videoInfo.getString("ptime");
                // The room's info URL, taken as it comes. A JSON null here arrives as the text
                // "null", and the item is still added.
                item.roomUrl = videoInfo.getString("m3u8_url");
                videoItems.add(item);
            }
        } catch (JSONException e) {
            Log.i("zb", "warn:" + e.toString());
            e.printStackTrace();
        }

        return videoItems;
    }

    public static RoomInfo parseLiveRoom(String jsonStr) {
        RoomInfo roomInfo = new RoomInfo();

        try {
            // Reads four fixed objects: data.hostinfo, data.roominfo, data.roominfo.pictures and
            // data.videoinfo. Every field is read as a string, person_num included. If any key is
            // missing, the method returns null, never a half-filled RoomInfo.
            JSONObject object = new JSONObject(jsonStr);
            JSONObject pd = object.getJSONObject("data");
            JSONObject hostInfo = pd.getJSONObject("hostinfo");
            roomInfo.hostName = hostInfo.getString("name");
            roomInfo.avatar = hostInfo.getString("avatar");
            JSONObject roomInfo0 = pd.getJSONObject("roominfo");
            roomInfo.roomName = roomInfo0.getString("name");
            roomInfo.classification = roomInfo0.getString("classification");
            roomInfo.roomId = roomInfo0.getString("id");
            roomInfo.bulletin = roomInfo0.getString("bulletin");
            roomInfo.personNum = roomInfo0.getString("person_num");
            JSONObject pictures = roomInfo0.getJSONObject("pictures");
            roomInfo.coverUrl = pictures.getString("img");
            JSONObject video = pd.getJSONObject("videoinfo");
            roomInfo.streamUrl = video.getString("address");

        } catch (JSONException e) {
            e.printStackTrace();
            roomInfo = null;
        }

        return roomInfo;
    }

    public static List<VideoItem> parseLiveList(String jsonStr) {
        List<VideoItem> videoItems = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONObject data = object.getJSONObject("data");
            JSONArray items = data.getJSONArray("items");
            // Each entry becomes a VideoItem whose only set field is roomInfo; its own fields such
            // as path and title stay unset.
            for (int i = 0; i < items.length(); i++) {
                VideoItem videoItem = new VideoItem();
                RoomInfo roomInfo = new RoomInfo();
                JSONObject item = items.getJSONObject(i);
                roomInfo.roomName = item.getString("name");
                roomInfo.smallPhoto = item.getString("s_photo");
                roomInfo.coverUrl = item.getString("photo");
                roomInfo.city = item.getString("city");
                roomInfo.province = item.getString("province");
                roomInfo.streamUrl = item.getString("streamurl");
                roomInfo.hostName = item.getString("nickName");
                roomInfo.avatar = item.getString("avatar");
                roomInfo.personNum = item.getString("personnum");
                videoItem.roomInfo = roomInfo;
                videoItems.add(videoItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videoItems;
    }

    /**
     * Returns at most one element: the top-level url string. The list is empty when the key is
     * missing or the text is not a JSON object.
     */
    public static List<String> parseUrlList(String jsonStr) {
        List<String> urls = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(jsonStr);
            String videoUrl = object.getString("url");
            urls.add(videoUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return urls;
    }

}
