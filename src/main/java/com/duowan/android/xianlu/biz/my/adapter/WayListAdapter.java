/*
 * Backs a list of ways (WayManager), each row showing a cover image, title, distance, days spent,
 * waypoint count, author nickname and round avatar. Insertions go through MyWayUtil helpers, while
 * replace and deleteByUuid find items by uuid; none of them refresh the view. getView reuses rows
 * through a view holder and tags each image view with a "wayId#uuid#url" string, starting a new
 * image load only when that tag differs from the one the view already carries. The author avatar
 * opens the user detail page, guarded by a NoDoubleClickListener.
 */
package com.duowan.android.xianlu.biz.my.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.my.viewholder.WayListViewHolder;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.common.view.listener.NoDoubleClickListener;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.img.LoadLocalImageUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WayListAdapter extends BaseAdapter {

	private static final String tag = WayListAdapter.class.getName();

	private LayoutInflater mInflater;

	private List<WayManager> mDataList;

	private Activity context;

	/**
	 * Given at construction and passed to MyWayUtil.sortList when the list is ordered.
	 */
	private String sortType; // 排序类型

	private DisplayImageOptions rectangleOptions;
	private DisplayImageOptions circleOptions;

	public WayListAdapter(Activity context, String sortType) {
		this.context = context;
		this.sortType = sortType; // 排序类型
		this.mDataList = new ArrayList<WayManager>();
		this.mInflater = LayoutInflater.from(context); // 获取mInflater
		// Covers get rounded corners and fall back to the cover drawable when a load fails;
		// avatars use the circle builder.
		rectangleOptions = AppApplication.getDisplayRoundedImageOptionsBuilder(5).showImageOnFail(R.drawable.cover).build();
		circleOptions = AppApplication.getDisplayCircleImageOptionsBuilder().build();
	}

	/**
	 * Every add path delegates to MyWayUtil.addToList instead of touching the list directly.
	 */
	public void add(WayManager way) {
		MyWayUtil.addToList(mDataList, way);
	}

	public void add(int location, WayManager way) {
		MyWayUtil.addToList(mDataList, location, way);
	}

	public void addList(List<WayManager> wayList) {
		MyWayUtil.addToList(mDataList, wayList);
	}

	public void addList(int location, List<WayManager> wayList) {
		MyWayUtil.addToList(mDataList, location, wayList);
	}
	
	/**
	 * Swaps in the first item whose uuid matches, keeping its position; the argument's uuid must
	 * be non-null, since equals is called on it, and with no match the list is left as is.
	 */
	public void replace(WayManager way) {
		if (way == null || mDataList == null) {
			return ;
		}
		for (int index = 0; index < mDataList.size(); index++) {
			WayManager wayManager = mDataList.get(index);
			String uuid = wayManager.getUuid();
			if (way.getUuid().equals(uuid)) {
				mDataList.remove(index);
				mDataList.add(index, way);
				break;
			}
		}
	}
	
	/**
	 * An empty uuid is ignored; only the first matching item is removed, and the loop stops since
	 * indexes shift after removal.
	 */
	public void deleteByUuid(String wayUuid) {
		if (StringUtil.isEmpty(wayUuid) || mDataList == null) {
			return ;
		}
		for (int index = 0; index < mDataList.size(); index++) {
			WayManager wayManager = mDataList.get(index);
			String uuid = wayManager.getUuid();
			if (wayUuid.equals(uuid)) {
				mDataList.remove(index);
				
				break;
			}
		}
	}

	public void clearList() {
		mDataList.clear();
	}

	public List<WayManager> getList() {
		return mDataList;
	}
	
	/**
	 * Duplicates are removed through MyWayUtil before the list is ordered by sortType.
	 */
	private void sortList() {
		MyWayUtil.removeDuplicateElement(mDataList);
		MyWayUtil.sortList(sortType, mDataList);
	}

	public int getCount() {
		return mDataList.size(); // 返回数组的长度
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	/**
	 * The id is just the position, so it shifts when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 生成标识，用于避免重复加载
	 * 
	 * @param wayId wayId
	 * @param uuid uuid
	 * @param url url
	 * @return tag
	 */
	private String genViewTag(String wayId, String uuid, String url) {
		// For example, wayId "12", uuid "ab" and url "c.jpg" give "12#ab#c.jpg"; a null part turns
		// into "null" through string concatenation.
		return wayId + "#" + uuid + "#" + url;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i(tag, "position=" + position);

		// viewHolder用于优化加载图片
		final WayListViewHolder holder;
		if (convertView == null) {
			holder = new WayListViewHolder();
			// A new row is inflated and its children are cached in the holder; recycled rows take
			// the holder back from their tag.
			convertView = mInflater.inflate(R.layout.my_way_list_item, null);
			holder.liMyWayIvFrontImg = (ImageView) convertView.findViewById(R.id.li_myway_iv_front_img);
			holder.liMyWayRl = (RelativeLayout) convertView.findViewById(R.id.li_myway_rl);
			holder.liMyWayTvTitle = (TextView) convertView.findViewById(R.id.li_myway_tv_title);
			holder.liMyWayTvDistance = (TextView) convertView.findViewById(R.id.li_myway_tv_distance);
			holder.liMyWayTvSpendTime = (TextView) convertView.findViewById(R.id.li_myway_tv_spend_time);
			holder.liMyWayTvWayPointNum = (TextView) convertView.findViewById(R.id.li_myway_tv_way_point_num);
			holder.liMyWayIvUserHead = (ImageView) convertView.findViewById(R.id.li_myway_iv_user_head);
			holder.liMyWayTvUserNick = (TextView) convertView.findViewById(R.id.li_myway_tv_user_nick);
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (WayListViewHolder) convertView.getTag();
		}

		// When the list is null or shorter than position, the row is returned without new data.
		if (mDataList == null || mDataList.size() < position) {
			Log.i(tag, "mDataList=" + mDataList);
		} else {
			WayManager way = mDataList.get(position);

			Log.i(tag, String.format("mDataList.size()=%s, position=%s", mDataList.size(), position));
			Log.i(tag, String.format("way=%s", way));

			final String wayId = way.getId();
			final String wayUuid = way.getUuid();
			final String userHeadUrl = MyWayUtil.getUserHeadUrl(way);
			String wayFrontImg = way.getFrontImg(); // 需要加载的url
			String wayTitle = way.getTitle();

			// Cover and avatar tags differ only in the URL, so each image is checked and reloaded
			// on its own.
			final String frontImgTag = genViewTag(wayId, wayUuid, wayFrontImg);
			final String userHeadTag = genViewTag(wayId, wayUuid, userHeadUrl);

			Log.i(tag, String.format("frontImgTag=%s", frontImgTag));

			holder.liMyWayRl.setTag(frontImgTag);
			holder.liMyWayTvTitle.setText(wayTitle);
			holder.liMyWayTvDistance.setText(MyWayUtil.getWayDistanceWithUnit(way));
			holder.liMyWayTvSpendTime.setText(MyWayUtil.getSpendDayWithUnit(way));
			holder.liMyWayTvWayPointNum.setText(MyWayUtil.getWayPointNumWithUnit(way));
			holder.liMyWayTvUserNick.setText(way.getAuthorityNick());
			holder.liMyWayIvFrontImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// 且先判断imgView的tag和下载的url的一致性
			if (!StringUtil.equals(frontImgTag, String.valueOf(holder.liMyWayIvFrontImg.getTag()))) {
				holder.liMyWayIvFrontImg.setTag(frontImgTag);
				if (StringUtil.isNotEmpty(wayFrontImg)) {
					ImageLoader.getInstance()
							.displayImage(ImgUtils.forImageLoaderUrl(wayFrontImg, 480), holder.liMyWayIvFrontImg, rectangleOptions);
				} else {
					// With no cover URL, the local cover drawable is shown using the same rounded
					// options.
					LoadLocalImageUtil.getInstance().displayFromDrawable(R.drawable.cover, holder.liMyWayIvFrontImg, rectangleOptions);
				}
			}
			if (!StringUtil.equals(userHeadTag, String.valueOf(holder.liMyWayIvUserHead.getTag()))) {
				holder.liMyWayIvUserHead.setTag(userHeadTag);
				if (StringUtil.isNotEmpty(userHeadUrl)) {
					ImageLoader.getInstance()
							.displayImage(ImgUtils.forImageLoaderUrl(userHeadUrl, 120), holder.liMyWayIvUserHead, circleOptions);
				} else {
					// With no avatar URL, the default head picture is drawn round instead.
					showDefaultHead(holder.liMyWayIvUserHead);
				}
			}

			addClickEvent(holder, way);
		}

		return convertView;
	}
	
	/**
	 * 加载本地默认头像
	 * 
	 * @param headView 头像控件
	 */
	private void showDefaultHead(View headView) {
		// Decodes the drawable resource on each call and hands the bitmap to ImgUtils to be shown
		// round.
		ImgUtils.setCircleBitmap(headView, BitmapFactory.decodeResource(context.getResources(), R.drawable.headpic));
	}

	private void addClickEvent(final WayListViewHolder holder, final WayManager way) {
		if (holder == null || way == null) {
			return ;
		}
		final String userUid = way.getAuthority();

		Log.i(tag, "addClickEvent userUid=" + userUid);
		// Cleared first so a recycled row does not keep the previous author's click target.
		holder.liMyWayIvUserHead.setOnClickListener(null);

		if (UserUtil.isUidValid(userUid)) {
			// Only a uid that UserUtil accepts gets a click; it opens the user detail page with
			// the author's nickname and logo.
			holder.liMyWayIvUserHead.setOnClickListener(new NoDoubleClickListener() {

				@Override
				public void noDoubleClick(View v) {
					UiSwitchUtil.toUserInfoDetail(context, userUid, way.getAuthorityNick(), way.getAuthorityLogo());
				}
			});
		}
	}
}
