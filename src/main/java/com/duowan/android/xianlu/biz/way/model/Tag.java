/*
 * A selectable label with a display name, a code, the TextView that shows it, and callbacks for
 * select and unselect. TagFactory builds tags from a code-to-name map and registers each one in
 * the static ALL_TAGS list. Tags made with the public constructors aren't registered. setSelected
 * only stores the flag and calls neither callback.
 */
package com.duowan.android.xianlu.biz.way.model;

import android.widget.TextView;

import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Tag {

    /**
     * Only TagFactory.create adds to this list, and clearAll empties it when the screen that made
     * the tags is destroyed.
     */
    private static List<Tag> ALL_TAGS = new ArrayList<Tag>();
    
    private TextView shower;
    private String name;
    private String code;
    private CommonCallback selectCb;
    private CommonCallback unselectCb;
    private boolean selected = false;
    
    public static void clearAll() {
    	ALL_TAGS.clear();
    }
    
    public static class TagFactory{
    	Map<String,String> tags;
    	public TagFactory(Map<String,String> tags){
    		this.tags = tags;
    	}
    	
    	public Tag create(String code,CommonCallback selectCb,CommonCallback unSelectCb){
    		// A code missing from the map gives a tag whose name is null.
    		Tag tag = new Tag(tags.get(code), code, selectCb, unSelectCb);
    		ALL_TAGS.add(tag);
    		return tag;
    	}
    	
    	public Tag create(String name,String code,CommonCallback selectCb,CommonCallback unSelectCb){
    		// Writes into the map passed to the factory's constructor, so the new name overwrites
    		// any earlier name for that code and is seen by anyone else holding the map.
    		tags.put(code, name);
    		return create(code,selectCb,unSelectCb);
    	}
    }
    
    public static String tagString(List<String> tags){
    	String ret = "";
    	if(!ListUtil.isNullOrEmpty(tags)){
    		Iterator<String> it = tags.iterator();
        	String temp = "";
        	// A comma follows every item and the substring drops the last one, so ["a","b"] gives
        	// "a,b". When ListUtil.isNullOrEmpty reports the list as null or empty, the result
        	// stays "".
        	while(it.hasNext())
        		temp += it.next() + ",";
        	ret = temp.substring(0, temp.length()-1);
    	}
    	return ret;
    }
    
    public Tag(String name,String code){
    	this.name = name;
    	this.code = code;
    }
    
    public Tag(String name,String code,CommonCallback selectCb,CommonCallback unSelectCb){
    	this.name = name;
    	this.code = code;
    	this.selectCb = selectCb;
    	this.unselectCb = unSelectCb;
    }

	public TextView getShower() {
		return shower;
	}

	public void setShower(TextView shower) {
		this.shower = shower;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public CommonCallback getSelectCb() {
		return selectCb;
	}

	public void setSelectCb(CommonCallback selectCb) {
		this.selectCb = selectCb;
	}

	public CommonCallback getUnselectCb() {
		return unselectCb;
	}

	public void setUnselectCb(CommonCallback unselectCb) {
		this.unselectCb = unselectCb;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
