/*
 * Converts arbitrary objects to basic types. It falls back to "", false, 0 or 0.0 when the value
 * is null or its text does not parse.
 */
package com.duowan.android.xianlu.biz.way.utils;

public class ToTypeUtils {
	
	public static String toString(Object o){
		return o==null?"":o.toString();
	}
	
	public static boolean toBoolean(Object o){
		boolean result = false;
		if(o!=null){
			try {
				result = Boolean.parseBoolean(o.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	public static int toInt(Object o){
		int i = 0;
		if(o!=null){
			try{
				// For example, "12.5" throws NumberFormatException here, which is printed, and 0
				// is returned.
				i=Integer.parseInt(o.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		return i;
	}
	public static double toDouble(Object o){
		double d = 0;
		if(o!=null){
			try {
				d = Double.parseDouble(o.toString());
			} catch (Exception e) {
				
			}
		}
		return d;
	}
}
