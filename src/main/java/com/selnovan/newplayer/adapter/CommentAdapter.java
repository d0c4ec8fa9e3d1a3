/*
 * Shows a list of Comment objects, each row with avatar, name, time, text and like/dislike counts,
 * and turns web and magnet links in the text into tappable spans. getView first sets the plain
 * text. If extractUrls finds links, buildLinkHtml makes one anchor per link, replaceUrls swaps
 * each occurrence for its anchor, and line breaks become <br/>. toLinkedText then parses the
 * result as HTML and uses linkify to swap each URLSpan for a ClickableSpan. Link taps and like and
 * dislike taps all go to one optional CommentActionListener.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Comment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentAdapter extends BaseAdapter {
	
	private Context context;
	private List<Comment> comments;
	private LayoutInflater inflater;
	private CommentActionListener listener;
	
	public CommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		inflater = LayoutInflater.from(context);
		foundUrls = new ArrayList<String>();
		tempUrls = new ArrayList<String>();
	}

	
	/**
	 * Matches http, https or ftp followed by everything up to the next whitespace, so trailing
	 * punctuation becomes part of the link.
	 */
	private static final Pattern URL_PATTERN = Pattern.compile(
			"(http|https|ftp):\\/\\/[^\\s]+", Pattern.CASE_INSENSITIVE
	          | Pattern.UNICODE_CASE | Pattern.DOTALL
	);
	/**
	 * Matches a magnet link whose btih hash is 40 hex characters, plus any non-whitespace after
	 * it; because matching is case-insensitive, upper-case hex also matches.
	 */
	private static final Pattern XXX = Pattern.compile("magnet:\\?xt=urn:btih:[0-9a-f]{40}[^\\s]*",Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	
    private List<String> tempUrls;
    private List<String> foundUrls;
    
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		
		// One listener serves both vote views, and onClick tells them apart by view id.
		VoteClickListener voteClickListener = new VoteClickListener(position);
		
		Comment dto = comments.get(position);
		
		if (convertView == null) {
			holder = new CommentViewHolder();
			
			convertView = inflater.inflate(R.layout.rel_comment_item, null);
			holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.comment_item_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.comment_item_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.comment_item_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.comment_item_time);
			holder.zanView = (TextView) convertView.findViewById(R.id.comment_item_zan);
			holder.caiView = (TextView) convertView.findViewById(R.id.comment_item_cai);
			
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		holder.zanView.setText(String.valueOf(dto.likeCount));
		holder.caiView.setText(String.valueOf(dto.dislikeCount));
		
		// TextUtils.isEmpty is true for null as well as "", and either case falls back to a fixed
		// resource URI, so a recycled row never keeps the previous avatar.
		if (!TextUtils.isEmpty(dto.iconUrl)) {
			holder.icon.setImageURI(Uri.parse(dto.iconUrl));
		} else {
			holder.icon.setImageURI(Uri.parse("res:// /2130837750"));
		}
		
		
		holder.timeView.setText(dto.time);
		// The plain text is set first and stays as shown when no link is found.
		holder.contentView.setText((dto.content));
		holder.nameView.setText(dto.userName);
		holder.zanView.setOnClickListener(voteClickListener);
		holder.caiView.setOnClickListener(voteClickListener);
		
		
		
		// Magnet matches come first and web matches after them, so one string appears twice when
		// the text repeats a link.
		List<String> foundUrls = extractUrls(dto.content);
		
		if (foundUrls.size() != 0) {
			Log.i("vvc","有链接");
			List<String> newList = buildLinkHtml(foundUrls);
			String content = replaceUrls(dto.content, foundUrls, newList);
			// Html.fromHtml collapses raw line breaks, so both kinds become <br/> before parsing;
			// CRLF is replaced first, or the LF pass would leave a stray carriage return.
			content = content.replace("\r\n", "<br/>");
			content = content.replace("\n", "<br/>");
			
			Log.i("ssvd","============:"+content);
			
			if (!TextUtils.isEmpty(content)) {
				holder.contentView.setText(toLinkedText(content));
				// LinkMovementMethod is what delivers taps to the ClickableSpan objects; without
				// it the spans are drawn but never fire.
				holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			Log.i("vvc","没有连接");
		}
		
		
		return convertView;
	}

	public void setListener(CommentActionListener listener) {
		this.listener = listener;
	}
	
	private String replaceUrls(String content, List<String> oldList, List<String> newList) {
		Log.i("vvc", "urls的长度:"+oldList.size() + ",newurs的长度:" + newList.size());
		for (int i=0; i<oldList.size(); i++) {
			Log.i("vvw","url:"+oldList.get(i));
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (true) {
			int best = -1, bestIdx = -1;
			for (int i=0; i<oldList.size(); i++) {
				int idx = content.indexOf(oldList.get(i), pos);
				// Because the search resumes past each replaced hit, a web URL that occurs only
				// inside an already replaced magnet link is not replaced again, and inserted
				// anchors are never rescanned.
				if (idx >= 0 && (best < 0 || idx < best
						|| (idx == best && oldList.get(i).length() > oldList.get(bestIdx).length()))) {
					best = idx;
					bestIdx = i;
				}
			}
			if (best < 0) {
				break;
			}
			sb.append(content, pos, best).append(newList.get(bestIdx));
			pos = best + oldList.get(bestIdx).length();
		}
		sb.append(content.substring(pos));
		content = sb.toString();
		Log.i("vvc", "content:");

		Log.i("vvc", "content:");

		return content;
	}
	
	/**
	 * Builds one anchor per link, with the link as href and a fixed label, in the same order, so
	 * index i here matches index i of the found list.
	 */
	private List<String> buildLinkHtml(List<String> foundUrls) {
		
		List<String> list = new ArrayList<String>();
		
		for (int i=0; i<foundUrls.size(); i++) {
			StringBuffer sb = new StringBuffer();
			sb.append("<a href=\"").append(foundUrls.get(i)).append("\">").append("外部連結 »").append("</a>");
			list.add(sb.toString());
		}
		
		return list;
	}

    /**
     * Returns a new list on each call, with all magnet matches before all web matches whatever
     * their order in the text.
     */
    private List<String> extractUrls(String input) {
    	foundUrls.clear();
    	
    	List<String> result = new ArrayList<String>();
    	Matcher matcherX = XXX.matcher(input);
    	
    	while (matcherX.find()) {
    		result.add(matcherX.group(0));
    	}
    	
        Matcher matcher = URL_PATTERN.matcher(input);
        while (matcher.find()) {
            result.add(matcher.group(0));
        }
        return result;
    }
	
	private CharSequence toLinkedText(String html) {

		Log.i("ssvd","html:" + html);
		Spanned originalText = Html.fromHtml(html);
		SpannableStringBuilder builder = new SpannableStringBuilder(originalText);
		// Each URLSpan from the anchors is replaced so that a tap goes to the listener instead of
		// opening the URL directly.
		for (URLSpan span : builder.getSpans(0, originalText.length(), URLSpan.class)) {
			Log.i("ssvd","span:"+span.getURL());
			linkify(builder, span);
		}
		return builder;
	}

	/**
	 * Copies the span's start, end and flags so the ClickableSpan covers exactly the anchor text,
	 * then removes the URLSpan so only one span reacts to a tap.
	 */
	private void linkify(SpannableStringBuilder builder, final URLSpan span) {
		int start = builder.getSpanStart(span);
		int end = builder.getSpanEnd(span);
		int flags = builder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Log.i("LOG", "onClick url=" + span.getURL());
				if (listener != null) {
					listener.onLinkClicked(span.getURL());
				}
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				// Draws link text in opaque dark grey and without an underline instead of the
				// theme's link style.
				ds.setColor(0xFF333333);
				ds.setUnderlineText(false); // default true
			}
		};
		builder.setSpan(clickable, start, end, flags);
		builder.removeSpan(span);
	}
	
	class VoteClickListener implements View.OnClickListener {
		private int position;
		
		public VoteClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Only the like and dislike views carry this listener; any other id is ignored.
			switch (v.getId()) {
			case R.id.comment_item_zan:
				if (listener != null) {
					listener.onLikeClicked(position);
				}
				break;
			case R.id.comment_item_cai:
				if (listener != null) {
					listener.onDislikeClicked(position);
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	class CommentViewHolder {
		TextView nameView;
		TextView contentView;
		TextView timeView;
		TextView zanView;
		TextView caiView;
		SimpleDraweeView icon;
	}
	
	public interface CommentActionListener {
		
		public void onLinkClicked(String url);
		
		public void onLikeClicked(int position);
		
		public void onDislikeClicked(int position);
		
	}

}
