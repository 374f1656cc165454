/*
 * Holds the views of one message list row so they are looked up once and reused: the sender's head
 * image, nick, description, time and right-side layout.
 */
package com.duowan.android.xianlu.biz.my.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * @ClassName: MessageInfoListViewHolder
 */
public class MessageInfoListViewHolder {
	public ImageView liMessageInfoIvUserHead;
	
	public TextView liMessageInfoTvUserNick;
	public TextView liMessageInfoTvMsgDesc;
	public TextView liMessageInfoTvMsgTime;
	
	public LinearLayout liMessageInfoLlRight;
}
