/*
 * Robolectric tests that treat DatabaseHandler as a store of the service's JSON. Items are saved
 * as a tree whose childs arrays hold nested items, then counted, fetched back as a tree sorted by
 * the ORDER field, and searched by title. Categories are saved, filtered by application id,
 * searched by name and wiped with clearDb.
 */
package sh.islamic.quraniduain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	/**
	 * Builds one item in the service's shape, using single quotes and unquoted keys, which
	 * org.json accepts; e.g. item(3, 1, "Evening dua", 1, null) gives item_id '3', parent_id '1',
	 * src '3.png', order '1' and no childs.
	 */
	private static String item(int id, int parent, String title, int order, String childs) {
		return "{item_id:'" + id + "',application_id:'1',category_id:'0',parent_id:'" + parent + "',title:'" + title
				+ "',type:'image',src_type:'src',src:'" + id + ".png',access_count:'0',download_count:'0',like_count:'0',file_size:'0',order:'" + order + "'"
				+ (childs == null ? "}" : ",count_child:'1',childs:[" + childs + "]}");
	}

	@Test
	public void itemTreeIsSavedFetchedAndSearched() throws Exception {
		// Two top items, where item 1 holds item 3 in its childs array.
		db.saveItems(new JSONArray("[" + item(1, 0, "Morning dua", 2, item(3, 1, "Evening dua", 1, null)) + "," + item(2, 0, "Travel", 1, null) + "]"));
		// -1 counts all three rows, so saveItems stores the nested child as a row of its own.
		assertEquals(3, db.itemsCount(-1));
		// Set before fetching, so rows sort by the order column: Travel (order 1) comes before
		// Morning dua (order 2).
		db.ORDER = "order";
		JSONArray top = db.fetchItems("", 0, 0);
		// ShadowCloseGuard records resources dropped without close; this fails if one of them is a
		// Cursor opened inside fetchItems.
		assertFalse("fetchItems leaves a cursor open", ShadowCloseGuard.getErrors().stream().anyMatch(open -> open.getMessage().contains("Cursor")
				&& Arrays.stream(open.getStackTrace()).anyMatch(at -> at.getMethodName().equals("fetchItems"))));
		assertEquals(2, top.length());
		assertEquals("Travel", top.getJSONObject(0).getString("title"));
		// Index 1 is Morning dua, whose nested child is Evening dua.
		assertEquals("Evening dua", top.getJSONObject(1).getJSONArray("childs").getJSONObject(0).getString("title"));
		// "dua" matches Morning dua and Evening dua but not Travel, giving 2 rows of the returned
		// Cursor.
		assertEquals(2, db.searchItems("dua", -1, -1).getCount());
	}

	@Test
	public void categoriesAreSavedSearchedAndCleared() throws Exception {
		db.saveCats(new JSONArray("[{category_id:'1',application_id:'1',parent_id:'0',name:'Daily',type:'static',image:'',count_child:'0',order:'1'},"
				+ "{category_id:'2',application_id:'2',parent_id:'0',name:'Hajj',type:'static',image:'',count_child:'0',order:'2'}]"));
		// 0 counts categories of every application, while 2 counts only Hajj.
		assertEquals(2, db.catsCount(0));
		assertEquals(1, db.catsCount(2));
		assertEquals("Hajj", db.fetchCats("", 2).getJSONObject(0).getString("name"));
		assertEquals(1, db.searchCats("Dai", 0).getCount());
		db.saveItems(new JSONArray("[" + item(1, 0, "Morning dua", 1, null) + "]"));
		// clearDb empties items and categories alike, as the two zero counts check.
		db.clearDb();
		assertEquals(0, db.itemsCount(-1));
		assertEquals(0, db.catsCount(0));
	}
}
