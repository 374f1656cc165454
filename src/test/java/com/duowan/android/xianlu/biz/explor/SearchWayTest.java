/*
 * Robolectric tests of the search entry screen. They check that history and hot keywords are
 * shown, that a typed, hot or history keyword launches SearchWayRet with that keyword and finishes
 * the screen, and how the stored history changes. Each step opens a new SearchWay, because the one
 * before has finished. History is stored through UserUtil as a JSON array, newest first.
 */
package com.duowan.android.xianlu.biz.explor;

import static com.duowan.android.xianlu.AppTestSupport.*;
import static com.duowan.android.xianlu.biz.explor.ExploreSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.MainActivity;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchWayTest {

	@Test
	public void historyAndHotKeywordsLeadToResults() throws Exception {
		seedWay("湖边小路", "徒步", 1, 30, 120, "");
		seedWay("山顶大道", "登山", 1, 30, 120, "");
		seedWay("林间小路", "登山", 1, 30, 120, "");
		// One keyword is already in history before the screen opens.
		UserUtil.setSearchHisKeyword("旧词");
		MainActivity main = startMain();
		main.findViewById(R.id.searchBtn).performClick();
		final SearchWay search = next(main, SearchWay.class);
		assertEquals(Arrays.asList("旧词"), history(search));
		final GridView hot = (GridView) search.findViewById(R.id.hotKeywordGridView);
		// Hot keywords load in the background. Two entries come back, and 登山, carried by two of
		// the three ways, is first.
		assertTrue(waitUntil(() -> hot.getAdapter().getCount() == 2));
		assertEquals("登山", hot.getAdapter().getItem(0));
		assertEquals(View.VISIBLE, search.findViewById(R.id.keywordTitle).getVisibility());

		// a typed keyword
		((EditText) search.findViewById(R.id.sContent)).setText("小路");
		search.findViewById(R.id.searchBtn).performClick();
		assertResults(search, "小路");
		// The typed keyword goes to the front of the stored JSON array.
		assertEquals("[\"小路\",\"旧词\"]", UserUtil.getSearchHisKeyword());

		// a tapped hot keyword, then a tapped history keyword
		SearchWay again = open(new Intent());
		GridView grid = (GridView) again.findViewById(R.id.hotKeywordGridView);
		assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 2));
		layout(again);
		// Grid child 1 is 徒步, which becomes the results keyword and the newest history entry.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertResults(again, "徒步");
		SearchWay third = open(new Intent());
		assertEquals(Arrays.asList("徒步", "小路", "旧词"), history(third));
		ListView list = (ListView) third.findViewById(R.id.keywordHistListView);
		layout(third);
		// Header count plus 2 is the third history entry, 旧词. Tapping it moves it to the front
		// without adding a duplicate, so the history keeps three entries.
		int old = list.getHeaderViewsCount() + 2;
		list.performItemClick(list.getChildAt(old), old, list.getItemIdAtPosition(old));
		assertResults(third, "旧词");
		assertEquals("[\"旧词\",\"徒步\",\"小路\"]", UserUtil.getSearchHisKeyword());

		// the clear button empties the history
		SearchWay fourth = open(new Intent());
		fourth.findViewById(R.id.clearHistBtn).performClick();
		assertEquals(0, history(fourth).size());
		assertEquals(View.GONE, fourth.findViewById(R.id.histTitleLayout).getVisibility());
		// Clearing the history removes the stored value, so it reads as null, not as an empty
		// array.
		assertNull(UserUtil.getSearchHisKeyword());
	}

	@Test
	public void longKeywordsAreShortenedAndAnEmptyBoxStillSearches() throws Exception {
		// This keyword has 16 characters. The screen shows the first 15 followed by "...".
		UserUtil.setSearchHisKeyword("一二三四五六七八九十一二三四五六");
		SearchWay search = open(new Intent());
		// a keyword over 15 characters is shortened on screen
		layout(search);
		ListView list = (ListView) search.findViewById(R.id.keywordHistListView);
		TextView first = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.histKeyword);
		assertEquals("一二三四五六七八九十一二三四五...", first.getText().toString());

		// an empty box still searches, but stores nothing
		search.findViewById(R.id.searchBtn).performClick();
		// An empty box still opens results with an empty keyword, and the stored history keeps its
		// single entry.
		assertResults(search, "");
		assertEquals(1, JSON.parseArray(UserUtil.getSearchHisKeyword()).size());
	}

	static SearchWay open(Intent intent) {
		return Robolectric.buildActivity(SearchWay.class, intent).setup().get();
	}

	static List<Object> history(SearchWay search) {
		return rows((ListView) search.findViewById(R.id.keywordHistListView));
	}

	/**
	 * The results intent carries kw, and the search screen finishes once it has launched the
	 * results.
	 */
	static void assertResults(SearchWay search, String kw) {
		Intent results = started(search, SearchWayRet.class);
		assertEquals(kw, results.getStringExtra("kw"));
		assertTrue(search.isFinishing());
	}
}
