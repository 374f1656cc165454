/*
 * Reads and writes single values in named private SharedPreferences files: the name argument picks
 * the file and the key picks the entry. Besides typed read and write pairs, it stores a string
 * list in a file by using each decimal index as the key. writeStringAt writes under "index",
 * writeStringAtLast appends at the current entry count, and readStringList rebuilds the list by
 * position. Every write commits synchronously before returning.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基本数据类型序列化
 * */
public class SharedPreferencesUtils {
	
	/**
	 * Returns every entry in the file, of any stored type.
	 */
	public static Map<String, ?> readMap(Context context, String name){
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp.getAll();
	}
	
	public static boolean readBoolean(Context context, String name, String key){
		// A missing key reads as false.
		return readBoolean(context, name, key, false);
	}
	
	public static boolean readBoolean(Context context, String name, String key, boolean defaultValue){
		final SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return p.getBoolean(key, defaultValue);
	}
	
	public static String readString(Context context, String name, String key){
		final SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// A missing key reads as null.
		return p.getString(key, null);
	}	
	
	public static List<String> readStringList(Context context, String name){
		Map<String,?> map = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
		List<String> list = new ArrayList<String>();
		if(map == null || map.size()==0) return list;
		// Pre-fills one empty slot per entry so that set() by index below works in any key order.
		// Keys must be exactly "0" to "size-1": keys "0", "1" and "2" give a 3-element list. Each
		// value is turned to text by string concatenation.
		for(int i=0;i<map.size();i++){
			list.add("");
		}
		for(String key : map.keySet()){
			Object obj = map.get(key);
			list.set(Integer.parseInt(key), ""+obj);
		}
		
		return list;
	}
	
	public static void writeStringAtLast(Context context, String name, String string){
		// The entry count is used as the next free index: with "0" and "1" stored, len is 2 and
		// the string goes under key "2". This holds only while the file contains nothing but list
		// entries.
		int len = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().size();
		writeStringAt(context, name, len, string);
	}
	
	public static void writeStringAt(Context context, String name, int index, String string){
		writeString(context, name, ""+index , string);
	}
	
	public static void writeString(Context context, String name, String key, String string){
		final SharedPreferences.Editor e = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		e.putString(key, string);
		e.commit();
	}
	
	public static void writeBoolean(Context context,String name, String key, boolean value) {
		// A null context makes this a no-op; the other methods have no such check.
		if(context==null) return;
		final SharedPreferences.Editor mEditor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}
	
	public static long readLong(Context context, String name, String key, long defaultValue){
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, defaultValue);
	}
	
	public static void writeLong(Context context, String name, String key, long value){
		final SharedPreferences.Editor mEditor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public static int readInt(Context context, String name, String key, int defaultValue){
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}
	
	public static void writeInt(Context context, String name, String key, int value){
		final SharedPreferences.Editor mEditor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}
	
	
	public static void clear(Context context,String name){
		final SharedPreferences.Editor mEditor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		// Removes all entries of this named file only.
		mEditor.clear();
		mEditor.commit();
	}
}
