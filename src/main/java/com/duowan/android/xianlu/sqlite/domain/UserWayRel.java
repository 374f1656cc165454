/*
 * Holds one user_way_rel row, which links a device and a user to a route by way id and uuid, with
 * a type code, a state and timestamps. UserWayRelHelper builds instances and hands them to the DAO
 * for insert or update, or sends them to the server as JSON. Instances are Serializable and use
 * value equality over every field.
 */
package com.duowan.android.xianlu.sqlite.domain;

import java.io.Serializable;
import java.util.Date;

public class UserWayRel
	implements Serializable
{
	/**
	 * A fixed serialVersionUID means changing class members does not by itself make previously
	 * serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row key. It is null until assigned and is included in equals and hashCode, so an
	 * unsaved copy and its saved row compare unequal.
	 */
	private Integer id;

	// 设备ID
	private String deviceId;

	// 用户ID
	private String uid;
	
	
	// 线路ID
	private String wayId;
	
	// 线路uuId
	private String wayUuid;
	
	// 类别 1: 录制, 3: 下载, 4: 收藏
	private Integer type;

	// 状态，如 S0A
	private String state;
	
	/**
	 * Free-text label. savePassRecord stores the same recording label here that type 1 stands for.
	 */
	private String remark;

	// 创建时间
	private Date createTime;

	// 修改时间
	private Date modTime;
	

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		// String setters trim surrounding whitespace and pass null through, so " abc " is stored
		// as "abc". The Integer and Date setters store the value exactly as given.
		this.deviceId = deviceId == null ? null : deviceId.trim();
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid == null ? null : uid.trim();
	}

	public String getWayId()
	{
		return wayId;
	}

	public void setWayId(String wayId)
	{
		this.wayId = wayId == null ? null : wayId.trim();
	}

	public String getWayUuid()
	{
		return wayUuid;
	}

	public void setWayUuid(String wayUuid)
	{
		this.wayUuid = wayUuid == null ? null : wayUuid.trim();
	}

	public Integer getType()
	{
		return type;
	}

	public void setType(Integer type)
	{
		this.type = type;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state == null ? null : state.trim();
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark == null ? null : remark.trim();
	}

	public Date getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(Date createTime)
	{
		this.createTime = createTime;
	}

	public Date getModTime()
	{
		return modTime;
	}

	public void setModTime(Date modTime)
	{
		this.modTime = modTime;
	}

	/**
	 * Compares all ten fields one by one, and a null field equals only null. The exact class check
	 * means a subclass instance never equals a UserWayRel.
	 */
	@Override
	public boolean equals(Object that)
	{
		if (this == that)
		{
			return true;
		}
		if (that == null)
		{
			return false;
		}
		if (getClass() != that.getClass())
		{
			return false;
		}
		UserWayRel other = (UserWayRel) that;
		return (this.getId() == null ? other.getId() == null
			: this.getId().equals(other.getId()))
			&& (this.getDeviceId() == null ? other.getDeviceId() == null
				: this.getDeviceId().equals(other.getDeviceId()))
			&& (this.getUid() == null ? other.getUid() == null : this
				.getUid().equals(other.getUid()))
			&& (this.getWayId() == null ? other.getWayId() == null : this
				.getWayId().equals(other.getWayId()))
			&& (this.getWayUuid() == null ? other.getWayUuid() == null : this
				.getWayUuid().equals(other.getWayUuid()))
			&& (this.getType() == null ? other.getType() == null : this
				.getType().equals(other.getType()))
			&& (this.getState() == null ? other.getState() == null : this
				.getState().equals(other.getState()))
			&& (this.getRemark() == null ? other.getRemark() == null : this
				.getRemark().equals(other.getRemark()))
			&& (this.getCreateTime() == null ? other.getCreateTime() == null
				: this.getCreateTime().equals(other.getCreateTime()))
			&& (this.getModTime() == null ? other.getModTime() == null
				: this.getModTime().equals(other.getModTime()));
	}

	/**
	 * Combines the same ten fields in the same order with the 31-multiplier scheme, and a null
	 * field contributes 0, so equal objects hash equally. Changing any field changes the hash, so
	 * an instance should not be mutated while it sits in a HashSet or serves as a HashMap key.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		result = prime * result
			+ ((getDeviceId() == null) ? 0 : getDeviceId().hashCode());
		result =
			prime * result + ((getUid() == null) ? 0 : getUid().hashCode());
		result =
			prime * result + ((getWayId() == null) ? 0 : getWayId().hashCode());
		result =
			prime * result + ((getWayUuid() == null) ? 0 : getWayUuid().hashCode());
		result =
			prime * result + ((getType() == null) ? 0 : getType().hashCode());
		result =
			prime * result + ((getState() == null) ? 0 : getState().hashCode());
		result =
			prime * result + ((getRemark() == null) ? 0 : getRemark().hashCode());
		result =
			prime * result
				+ ((getCreateTime() == null) ? 0 : getCreateTime().hashCode());
		result =
			prime * result
				+ ((getModTime() == null) ? 0 : getModTime().hashCode());
		return result;
	}

}
