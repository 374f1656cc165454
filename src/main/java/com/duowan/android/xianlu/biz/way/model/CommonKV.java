/*
 * A serializable pair of two strings with value semantics. equals and hashCode both compare key
 * and val, and two nulls count as equal, so instances can serve as map keys or set members. Both
 * fields can change through setters, so changing one after insertion into a hashed collection
 * changes its hash. toString, clone and finalize only defer to Object, so toString doesn't show
 * key or val.
 */
package com.duowan.android.xianlu.biz.way.model;

import java.io.Serializable;

public class CommonKV implements Serializable {

	private static final long serialVersionUID = 1L;
	private String key;
	private String val;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((val == null) ? 0 : val.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommonKV other = (CommonKV) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (val == null) {
			if (other.val != null)
				return false;
		} else if (!val.equals(other.val))
			return false;
		return true;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

}
