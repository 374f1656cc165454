/*
 * Plain data holder for one city in a province list: its name and its code.
 */
package com.duowan.android.xianlu.common.location.domain;

/**
 * 省份下的一个城市 (服务端省市数据的一项)
 */
public class ProvinceCityArea {

    private String cityName;
    private String cityCode;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
