/*
 * Exercises FileCacheUtil, with one file per FileCacheType. A missing file reads as an empty
 * string, and a write returns the path of a file named after its type. Writing again replaces the
 * content, and deleting one type leaves the other types' files in place.
 */
package com.duowan.android.xianlu.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileCacheUtilTest {

	@Test
	public void cacheFilesAreWrittenReadReplacedAndDeletedPerType() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertFalse(FileCacheUtil.isCacheFileExists(ctx, FileCacheType.USER_INFO));
		// A missing cache reads as "", not null.
		assertEquals("", FileCacheUtil.readCacheFile(ctx, FileCacheType.USER_INFO));

		String path = FileCacheUtil.writeCacheFile(ctx, FileCacheType.USER_INFO, "{\"nick\":\"山友\"}");
		assertTrue(new File(path).isFile());
		assertEquals("user_info", new File(path).getName());
		// A second type is written here and read back after USER_INFO is deleted, to show that the
		// types use separate files.
		FileCacheUtil.writeCacheFile(ctx, FileCacheType.MSG_INFO_LIST, "[1,2]");
		assertEquals("{\"nick\":\"山友\"}", FileCacheUtil.readCacheFile(ctx, FileCacheType.USER_INFO));

		// Rewriting replaces the earlier content rather than appending to it.
		FileCacheUtil.writeCacheFile(ctx, FileCacheType.USER_INFO, "{}");
		assertEquals("{}", FileCacheUtil.readCacheFile(ctx, FileCacheType.USER_INFO));

		FileCacheUtil.deleteCacheFile(ctx, FileCacheType.USER_INFO);
		assertFalse(FileCacheUtil.isCacheFileExists(ctx, FileCacheType.USER_INFO));
		assertEquals("", FileCacheUtil.readCacheFile(ctx, FileCacheType.USER_INFO));
		assertEquals("[1,2]", FileCacheUtil.readCacheFile(ctx, FileCacheType.MSG_INFO_LIST));
	}
}
