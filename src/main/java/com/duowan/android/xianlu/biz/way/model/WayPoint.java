/*
 * A route waypoint holding coordinates, a list of recorded positions, media references, tags and a
 * timestamp, converted to and from a JSON object with fastjson. The string constructor parses the
 * JSON into a map and converts each key through ToTypeUtils, and toString writes the same keys
 * back; the poses list travels as a single string built and read by PosUtils. equals and hashCode
 * both use time, uuid and the three coordinates. compareTo orders points by their time parsed as
 * "yyyy-MM-dd HH:mm:ss". frontImg is neither written by toString nor read by the string
 * constructor.
 */
package com.duowan.android.xianlu.biz.way.model;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.duowan.android.xianlu.biz.way.utils.ToTypeUtils;
import com.duowan.android.xianlu.util.date.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WayPoint implements Comparable<WayPoint> {

	/**
	 * Stays empty only for points built from JSON without a "uuid" key; the no-argument
	 * constructor replaces it.
	 */
	protected String uuid = "";
	protected double latitude;
	protected double longitude;
	protected double altitude;
	protected List<LocInfoManager> poses;
	protected String frontImg = "";
	protected int distance;
	protected String comments = "";
	protected String audio = "";
	protected String video = "";
	/*
	 * 可能为null
	 */
	protected List<String> imgs;
	/*
	 * 可能为null
	 */
	protected List<String> tags;
	protected String markJson = "";
	/**
	 * Defaults to the creation moment, so a point built without a time still sorts in compareTo.
	 */
	protected String time = DateUtils.formatDate(new Date(),
			"yyyy-MM-dd HH:mm:ss");

	protected boolean isDirect = false;
	// 天数描述
	protected String dayDesc;

	public WayPoint() {
		// A fresh random id gives each new point its own identity in equals and hashCode.
		this.uuid = UUID.randomUUID().toString();
	}

	/**
	 * If parsing yields null, every field keeps its initializer, so uuid stays empty and time is
	 * the current moment.
	 */
	public WayPoint(String strMap) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map_ = (Map<String, Object>) JSON.parse(strMap);
		if (map_ != null) {
			uuid = ToTypeUtils.toString(map_.get("uuid"));
			// Concatenating with "" turns an absent key into the string "null" before conversion.
			latitude = ToTypeUtils.toDouble(map_.get("latitude") + "");
			longitude = ToTypeUtils.toDouble(map_.get("longitude") + "");
			altitude = ToTypeUtils.toDouble(map_.get("altitude") + "");
			markJson = ToTypeUtils.toString(map_.get("markJson"));
			comments = ToTypeUtils.toString(map_.get("comments"));
			audio = ToTypeUtils.toString(map_.get("audio"));
			video = ToTypeUtils.toString(map_.get("video"));
			time = ToTypeUtils.toString(map_.get("time"));
			// 缺少秒时补上 ":00"
			if (time != null
					&& "yyyy-MM-dd HH:mm:ss".length() - time.length() == 3) {
				time = time + ":00";
			}
			isDirect = ToTypeUtils.toBoolean(map_.get("isDirect"));

			dayDesc = ToTypeUtils.toString(map_.get("dayDesc"));
			distance = ToTypeUtils.toInt(map_.get("distance"));
			// Unchecked cast; the elements are whatever fastjson produced for that key.
			imgs = (List<String>) map_.get("imgs");
			tags = (List<String>) map_.get("tags");
			// The positions arrive as the string that toString builds with
			// PosUtils.getLocInfoStringBuffer.
			poses = PosUtils.xyrFromString(map_.get("poses") + "");
		}
	}

	@Override
	public String toString() {
		Map<String, Object> map_ = new HashMap<String, Object>();
		map_.put("uuid", ToTypeUtils.toString(uuid));
		map_.put("latitude", ToTypeUtils.toString(latitude));
		map_.put("longitude", ToTypeUtils.toString(longitude));
		map_.put("altitude", ToTypeUtils.toString(altitude));
		map_.put("comments", ToTypeUtils.toString(comments));
		map_.put("markJson", ToTypeUtils.toString(markJson));

		map_.put("poses", PosUtils.getLocInfoStringBuffer(poses).toString());
		map_.put("audio", audio);
		map_.put("video", video);
		map_.put("time", time);
		map_.put("imgs", imgs);
		map_.put("tags", tags);
		map_.put("isDirect", isDirect);
		map_.put("dayDesc", dayDesc);
		map_.put("distance", distance);
		return JSON.toJSONString(map_);
	}

	/**
	 * 由JSONStr转为对象
	 * 
	 * @param strMap
	 * @return 解析失败时为null
	 */
	public static WayPoint toObject(String strMap) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map_ = (Map<String, Object>) JSON.parse(strMap);
		if (map_ == null) {
			return null;
		} else {
			return new WayPoint(strMap);
		}
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Builds a new Baidu map coordinate on each call.
	 */
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public List<LocInfoManager> getPoses() {
		return poses;
	}

	public void setPoses(List<LocInfoManager> poses) {
		this.poses = poses;
	}

	public String getFrontImg() {
		return frontImg;
	}

	public void setFrontImg(String frontImg) {
		this.frontImg = frontImg;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		// Applies the same seconds padding as the string constructor, so both ways of setting time
		// yield 19-character values.
		if (time != null
				&& "yyyy-MM-dd HH:mm:ss".length() - time.length() == 3) {
			time = time + ":00";
		}
		this.time = time;
	}

	public String getMarkJson() {
		return markJson;
	}

	public void setMarkJson(String markJson) {
		this.markJson = markJson;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public void setDirect(boolean isDirect) {
		this.isDirect = isDirect;
	}

	public String getDayDesc() {
		return dayDesc;
	}

	public void setDayDesc(String dayDesc) {
		this.dayDesc = dayDesc;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = time.hashCode();
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = uuid.hashCode();
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(altitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		WayPoint other = (WayPoint) obj;
		// Coordinates are compared by their bit patterns, so NaN equals NaN while 0.0 and -0.0
		// differ.
		if (!time.equals(other.time)) {
			return false;
		} else if (!uuid.equals(other.uuid)) {
			return false;
		} else if (Double.doubleToLongBits(latitude) != Double
				.doubleToLongBits(other.latitude)) {
			return false;
		} else if (Double.doubleToLongBits(longitude) != Double
				.doubleToLongBits(other.longitude)) {
			return false;
		} else if (Double.doubleToLongBits(altitude) != Double
				.doubleToLongBits(other.altitude)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(WayPoint wayPointManager) {
		int compareValue = 0;
		if (wayPointManager.time != null
				&& this.time != null
				&& wayPointManager.time.length() == "yyyy-MM-dd HH:mm:ss".length()
				&& this.time.length() == "yyyy-MM-dd HH:mm:ss".length()) {

			Date date = null;
			Date thisDate = null;
			try {
				date = DateUtils.stringToDate(wayPointManager.time, "yyyy-MM-dd HH:mm:ss");
				thisDate = DateUtils.stringToDate(this.time, "yyyy-MM-dd HH:mm:ss");
				if (date == null || thisDate == null) {
					return 0;
				}
			} catch (Exception e) {
				return 0;
			}
			compareValue = thisDate.compareTo(date);
		}
		return compareValue;
	}

}
