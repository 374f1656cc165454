/*
 * Declares an empty utility class with no members.
 */
package com.duowan.android.xianlu.sqlite.util;

public class SQLiteUtil
{
}
