/*
 * Grid item model for a video, extending ItemModel with public fields for the caption, the post id
 * and the video URL.
 */
package com.duowan.android.xianlu.biz.detail;

import com.duowan.android.xianlu.lib.imgpicker.habzy.image.models.ItemModel;

public class StarPageGridVideoItemModel extends ItemModel {
    /**
     *  说明
     */
    public String content;
    /**
     * 帖子id
     */
    public String blogId;
    public String videoUrl;
}
