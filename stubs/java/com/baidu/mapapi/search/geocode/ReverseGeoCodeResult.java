// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (position -> address); the stand-in finds nothing.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public String getAddress() {
        return "";
    }

    public List<PoiInfo> getPoiList() {
        return Collections.emptyList();
    }
}
