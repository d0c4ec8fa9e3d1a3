/*
 * ListView with a header row that shows an avatar and a name, plus a tappable area that reports
 * clicks to a listener. Only the AttributeSet constructor, used for XML inflation, builds the
 * header. refreshHeader reads login state and nickname from PrefsUtil and must be called whenever
 * they change, because the header does not update itself.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.CircleTransformation;
import com.selnovan.newplayer.util.PrefsUtil;

public class NewMarketList extends ListView {
	private RelativeLayout headerView;
	private LinearLayout loginLayout;
	private MarketLoginClickListener listener;
	private ImageView iconView;
	private TextView titleText;

	/**
	 * Receives taps on the header's login area.
	 */
	public interface MarketLoginClickListener {
		void onLoginClick();
	}

	public NewMarketList(Context context) {
		super(context);
	}

	public NewMarketList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initHeader(Context context) {
		headerView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.new_market_header, null);
		iconView = (ImageView) headerView
				.findViewById(R.id.new_market_header_icon);
		titleText = (TextView) headerView
				.findViewById(R.id.new_market_header_txt);
		loginLayout = (LinearLayout) headerView
				.findViewById(R.id.new_market_header_lin);
		// The listener field is read at click time, so setNewMarListInterface may be called after
		// the header is built.
		loginLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLoginClick();
				}
			}
		});
		// The header becomes position 0 of the list, ahead of any adapter rows.
		addHeaderView(headerView);
	}

	/**
	 * Both branches load the image through Glide with a CircleTransformation. A logged-in user
	 * whose NICKNAME is empty sees the new_root_tip1 string, and a logged-out user sees the
	 * rel_logout1 string with the weidenglu image. The context passed in scopes the Glide request.
	 */
	public void refreshHeader(Context context) {
		if (PrefsUtil.isLogin()) {
			Glide.with(context).load(R.drawable.logo)
					.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)}).into(iconView);
			String nickname = PrefsUtil.getString("NICKNAME");
			if (!TextUtils.isEmpty(nickname)) {
				titleText.setText(nickname);
			} else {
				titleText.setText(this.getResources().getString(
						R.string.new_root_tip1));
			}
		} else {
			Glide.with(context)
					.load(R.mipmap.weidenglu)
					.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransformation(context)})
					.into(iconView);
			titleText.setText(this.getResources().getString(
					R.string.rel_logout1));
		}
	}

	/**
	 * Replaces any earlier listener; passing null makes header clicks do nothing.
	 */
	public void setNewMarListInterface(MarketLoginClickListener l) {
		this.listener = l;
	}
}
