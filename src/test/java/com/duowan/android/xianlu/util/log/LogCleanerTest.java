/*
 * Creates two empty dated log files in a temporary folder, one for today and one from 40 days ago.
 * It then runs LogCleaner on that folder and expects only the old file to be removed.
 */
package com.duowan.android.xianlu.util.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The cleanup of the dated log files (yyyy/MM/dd.log) that Log runs when it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCleanerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File log(Calendar day) throws Exception {
		// The pattern yyyy/MM/dd produces a year folder, a month folder and one file per day,
		// which is why the parent folders are made first.
		File f = new File(folder.getRoot(), new SimpleDateFormat("yyyy/MM/dd", Locale.SIMPLIFIED_CHINESE).format(day.getTime()) + ".log");
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	@Test
	public void cleanupKeepsTodaysLogAndDeletesOnesOverAMonthOld() throws Exception {
		File today = log(Calendar.getInstance());
		Calendar longAgo = Calendar.getInstance();
		// Forty days back is past a month whatever today's date is, whereas 30 or 31 days could
		// fall right on the cutoff.
		longAgo.add(Calendar.DAY_OF_MONTH, -40);
		File old = log(longAgo);

		new LogCleaner(folder.getRoot().getPath()).cleanLogHistory();
		assertTrue(today.exists());
		assertFalse(old.exists());
	}
}
