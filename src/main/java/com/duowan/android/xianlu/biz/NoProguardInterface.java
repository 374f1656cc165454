package com.duowan.android.xianlu.biz;

/**
 * 标记接口: 实现它的类不做混淆 (反射、JSON 序列化用到它们的名字)
 */
public interface NoProguardInterface {
}
