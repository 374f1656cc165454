/*
 * Extends the image picker's ItemModel with public fields that tie a grid picture to its post; it
 * has no logic of its own.
 */
package com.duowan.android.xianlu.biz.detail;

import com.duowan.android.xianlu.lib.imgpicker.habzy.image.models.ItemModel;

public class StarPageGridPicsItemModel extends ItemModel {
    /**
     *  说明
     */
    public String content;
    /**
     *  帖子id
     */
    public String blogId;
    /**
     *   图片的位置
     */
    public int pos;
}
