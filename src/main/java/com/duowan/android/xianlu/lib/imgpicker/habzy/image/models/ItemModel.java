package com.duowan.android.xianlu.lib.imgpicker.habzy.image.models;

/**
 * 图片选择器中一格的数据，各类格子（如 biz.detail.StarPage*ItemModel）继承它再加自己的字段
 */
public class ItemModel {
}
