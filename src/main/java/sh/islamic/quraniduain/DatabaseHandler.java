/*
 * Keeps a local SQLite cache of items and categories that arrive as JSON arrays, and turns it back
 * into cursors or JSON. saveItems and saveCats insert one row per JSON object, and saveItems
 * recurses into each item's "childs" array. searchItems and searchCats build filtered, sorted
 * queries. fetchItems and fetchCats walk those cursors back into JSON, and fetchItems recurses
 * into rows whose count_child is positive, using the row's item_id as the parent filter. The
 * public ORDER, SORT, CAT_ORDER and CAT_SORT fields are read by the search methods on every call,
 * so changing them changes the order of every later query.
 */
package sh.islamic.quraniduain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

    public static final String TABLE_CAT ="category";
    public static final String TABLE_ITEM ="item";
    /**
     * Column list spliced between the parentheses of CREATE TABLE for categories; id is the local
     * row key, while category_id holds the id taken from the JSON input. The last column name is
     * quoted because order is a reserved word in SQL.
     */
    public static final String CREATE_CAT_FIELDS ="`id`	INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "`category_id` INTEGER NOT NULL DEFAULT 0," +
            "`application_id`	INTEGER NOT NULL DEFAULT 0," +
            "`parent_id`	INTEGER NOT NULL DEFAULT 0," +
            "`type` TEXT NOT NULL DEFAULT 'static'," +
            "`name` TEXT NOT NULL DEFAULT ''," +
            "`image` TEXT NOT NULL DEFAULT ''," +
            "`count_child` INTEGER NOT NULL DEFAULT 0," +
            "'order'	INTEGER NOT NULL DEFAULT 0";

    /**
     * Column list for items; item_id holds the id from the JSON input and parent_id holds the
     * item_id of the parent item, which fetchItems follows when it rebuilds the tree. Under SQLite
     * type affinity, text stored in the INTEGER columns type, src_type and src stays text unless
     * it looks like a number.
     */
    public static final String CREATE_ITEM_FIELDS ="`id`	INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "`item_id`	INTEGER NOT NULL DEFAULT 0," +
            "`parent_id`	INTEGER NOT NULL DEFAULT 0," +
            "`application_id`	INTEGER NOT NULL DEFAULT 0," +
            "`title`	TEXT NOT NULL DEFAULT ''," +
            "`category_id`	INTEGER NOT NULL DEFAULT 0," +
            "`type`	INTEGER NOT NULL DEFAULT 'image'," +
            "`src_type`	INTEGER NOT NULL DEFAULT 'src'," +
            "`src`	INTEGER NOT NULL DEFAULT ''," +
            "`download_count`	INTEGER NOT NULL DEFAULT 0," +
            "`like_count`	INTEGER NOT NULL DEFAULT 0," +
            "`access_count`	INTEGER NOT NULL DEFAULT 0," +
            "`file_size`	INTEGER NOT NULL DEFAULT 0," +
            "`count_child`	INTEGER NOT NULL DEFAULT 0," +
            "'order'	INTEGER NOT NULL DEFAULT 0";
    /**
     * These values are spliced into the query text as they stand, the column between backticks and
     * the direction bare, so they must be a column name and ASC or DESC.
     */
    public String ORDER="title",CAT_ORDER="name";
    public String SORT ="ASC",CAT_SORT="ASC";
    /**
     * Opens the database file named "db" at schema version 1; raising that number makes
     * SQLiteOpenHelper call onUpgrade on the next open.
     */
    public DatabaseHandler(Context ctx) {
        super(ctx, "db", null, 1);
    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created; IF NOT EXISTS lets
     * clearDb reuse the same statements.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `"+TABLE_ITEM+"` ("+CREATE_ITEM_FIELDS+");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `"+TABLE_CAT+"` ("+CREATE_CAT_FIELDS+");");
    }

    /**
     * Empties both tables by dropping and recreating them from the same column definitions as
     * onCreate.
     */
    public void clearDb()
    {
        SQLiteDatabase db = this.getWritableDb();
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_ITEM);
        db.execSQL("CREATE TABLE IF NOT EXISTS `"+TABLE_ITEM+"` ("+CREATE_ITEM_FIELDS+");");
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_CAT);
        db.execSQL("CREATE TABLE IF NOT EXISTS `"+TABLE_CAT+"` ("+CREATE_CAT_FIELDS+");");
    }

    /**
     * Any version change drops both tables, losing every stored row, and rebuilds them empty
     * through onCreate.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_ITEM);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_CAT);
        onCreate(db);
    }

    /**
     * Counts item rows by selecting them all and reading the cursor's row count. A negative cat
     * counts every item, while 0 or more counts only that category_id, so itemsCount(-1) covers
     * the whole table and itemsCount(0) only rows with category_id 0.
     */
    public int itemsCount(int cat) {
        String q="SELECT  * FROM " + TABLE_ITEM; if(cat >=0) q+=" WHERE category_id = '"+cat+"'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(q, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Unlike itemsCount, this filters on application_id, and 0 rather than a negative number means
     * no filter; catsCount(3) counts categories whose application_id is 3.
     */
    public int catsCount(int parent) {
        String q="SELECT  * FROM " + TABLE_CAT; if(parent!=0) q+=" WHERE application_id = '"+parent+"'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(q, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }



    public SQLiteDatabase getReadableDb() {
        return this.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return this.getReadableDatabase();
    }

    /**
     * Numeric fields arrive as strings and are parsed with Integer.valueOf. A missing key raises
     * JSONException, which skips only that object, but a non-numeric string raises
     * NumberFormatException, which is not caught and ends the whole call. Rows are always
     * appended, so saving the same array twice stores duplicates unless clearDb runs first. An
     * empty array inserts nothing.
     */
    public void saveItems(JSONArray Items) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (Items.length() > 0) { JSONObject obj;
            for (int i = 0; i < Items.length(); i++) {
                ContentValues vals = new ContentValues();
                try {
                    obj = Items.getJSONObject(i);
                    vals.put("item_id"		, Integer.valueOf(obj.getString("item_id")));
                    vals.put("application_id", Integer.valueOf(obj.getString("application_id")));
                    vals.put("category_id"	, Integer.valueOf(obj.getString("category_id")));
                    vals.put("parent_id"	, Integer.valueOf(obj.getString("parent_id")));
                    vals.put("title"		, obj.getString("title"));
                    vals.put("type"			, obj.getString("type"));
                    vals.put("src_type"		, obj.getString("src_type"));
                    vals.put("src"			, obj.getString("src"));
                    vals.put("access_count"	, Integer.valueOf(obj.getString("access_count")));
                    vals.put("download_count", Integer.valueOf(obj.getString("download_count")));
                    vals.put("like_count"	, Integer.valueOf(obj.getString("like_count")));
                    vals.put("file_size"	, Integer.valueOf(obj.getString("file_size")));
                    // count_child is optional in item JSON and is stored as 0 when absent.
                    if(obj.has("count_child"))
                    {
                    vals.put("count_child"	, Integer.valueOf(obj.getString("count_child")));
                    }else
                    {
                        vals.put("count_child"	, 0);
                    }
                    // The key is quoted to match the quoted column name, because order is a
                    // reserved word.
                    vals.put("'order'"		, Integer.valueOf(obj.getString("order")));
                    db.insert(TABLE_ITEM, null, vals);
                    vals.clear();
                    // Child items are stored recursively
                    if(obj.has("count_child") && (obj.getInt("count_child")>0))
                    {
                        // Children are inserted after their parent into the same flat table. Their
                        // parent_id comes from their own JSON, which is what later lets fetchItems
                        // rebuild the tree, and the recursion goes as deep as the JSON nesting.
                        saveItems(obj.getJSONArray("childs"));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Follows the same insertion pattern as saveItems, but without recursion. Here count_child is
     * required, so an object that lacks it is skipped by the JSONException handler.
     */
    public void saveCats(JSONArray Cats) {

        SQLiteDatabase db = this.getWritableDatabase();
        if(Cats.length()>0)
        {
            for(int i=0;i<Cats.length();i++)
            {
                ContentValues vals = new ContentValues();
                JSONObject obj;
                try {
                    obj = Cats.getJSONObject(i);

                    vals.put("category_id"		, Integer.valueOf(obj.getString("category_id")));
                    vals.put("application_id", Integer.valueOf(obj.getString("application_id")));
                    vals.put("parent_id"		, Integer.valueOf(obj.getString("parent_id")));
                    vals.put("name"		, obj.getString("name"));
                    vals.put("type"			, obj.getString("type"));
                    vals.put("image"		, obj.getString("image"));
                    vals.put("count_child"	, Integer.valueOf(obj.getString("count_child")));
                    vals.put("'order'"		, Integer.valueOf(obj.getString("order")));
                    db.insert(TABLE_CAT, null, vals);
                    vals.clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Closes the connection after all inserts; the next getReadableDatabase or
        // getWritableDatabase call reopens it.
        db.close();
    }
    /**
     * Returns a cursor already moved to its first row, with id aliased as _id, the column that
     * Android cursor adapters require. A negative catId or parentId means that filter is not
     * requested. A keyword is bound as a LIKE argument wrapped in %, so "ab" matches any title
     * that contains ab.
     */
    public Cursor searchItems(String keyword,int catId,int parentId)
    throws SQLException {
        String itcats="";
        SQLiteDatabase db = this.getReadableDatabase();
        if(catId>=0) { itcats =" AND category_id = '"+ catId +"' "; }
        if(parentId>=0) { itcats =" AND parent_id = '"+ parentId +"' "; }

        // WHERE 1=1 lets the optional filter, which starts with AND, be appended without checking
        // whether another condition came before it.
        Cursor mCursor = db.rawQuery((keyword == "" ?
                        "SELECT id as _id, * from "+ TABLE_ITEM +" WHERE 1=1 "+
                                itcats+" ORDER BY `"+ORDER+"` "+SORT+";" :
                        "SELECT id as _id, * from "+ TABLE_ITEM +" WHERE title LIKE ? "+
                                itcats+" ORDER BY `"+ORDER+"` "+SORT+";")
                , keyword == "" ? null : new String[]{"%" + keyword + "%"});
        // Positions the cursor for callers that read it directly; fetchItems calls moveToFirst
        // again, so it does not depend on this.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Category counterpart of searchItems: it matches the keyword against name, filters on
     * application_id only when appId is positive, and sorts by CAT_ORDER and CAT_SORT.
     */
    public Cursor searchCats(String keyword,int appId)
            throws SQLException {
        String itcats="";
        SQLiteDatabase db = this.getReadableDatabase();
        if(appId> 0) { itcats =" AND application_id = '"+ appId +"' "; }

        Cursor mCursor = db.rawQuery((keyword == "" ?
                        "SELECT id as _id, * from " + TABLE_CAT + " WHERE 1=1 " +
                                itcats + " ORDER BY `" + CAT_ORDER + "` " + CAT_SORT + ";" :
                        "SELECT id as _id, * from " + TABLE_CAT + " WHERE name LIKE ? " +
                                itcats+" ORDER BY `"+CAT_ORDER+"` "+CAT_SORT+";")
                , keyword == "" ? null : new String[]{"%" + keyword + "%"});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Each row becomes one JSON object. A row with count_child above 0 gets a "childs" array from
     * a recursive call that keeps keyword and catId but passes the row's item_id as parentId. For
     * example, a row with item_id 7 and count_child 2 triggers fetchItems(keyword, catId, 7),
     * which reads the rows whose parent_id is 7. Rows with count_child 0 still get an empty
     * "childs" array. Each level opens its own cursor and closes it before returning.
     */
    public JSONArray fetchItems(String keyword,int catId,int parentId) {
        Cursor cursor=searchItems(keyword, catId,parentId);
        JSONArray result = new JSONArray();
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("_id"	, Integer.valueOf(cursor.getString(cursor.getColumnIndex		("_id"))));
                    obj.put("item_id"	, Integer.valueOf(cursor.getString(cursor.getColumnIndex		("item_id"))));
                    obj.put("application_id", Integer.valueOf(cursor.getString(cursor.getColumnIndex	("application_id"))));
                    obj.put("category_id", Integer.valueOf(cursor.getString(cursor.getColumnIndex		("category_id"))));
                    obj.put("parent_id", Integer.valueOf(cursor.getString(cursor.getColumnIndex			("parent_id"))));
                    obj.put("title"		, cursor.getString(cursor.getColumnIndex			("title")));
                    obj.put("type"		, cursor.getString(cursor.getColumnIndex			("type")));
                    obj.put("src_type"	, cursor.getString(cursor.getColumnIndex			("src_type")));
                    obj.put("src"		, cursor.getString(cursor.getColumnIndex			("src")));
                    obj.put("access_count"	, Integer.valueOf(cursor.getString(cursor.getColumnIndex	("access_count"))));
                    obj.put("download_count", Integer.valueOf(cursor.getString(cursor.getColumnIndex	("download_count"))));
                    obj.put("like_count", Integer.valueOf(cursor.getString(cursor.getColumnIndex		("like_count"))));
                    obj.put("count_child", Integer.valueOf(cursor.getString(cursor.getColumnIndex		("count_child"))));
                    obj.put("file_size", Integer.valueOf(cursor.getString(cursor.getColumnIndex		("file_size"))));
                    obj.put("'order'", Integer.valueOf(cursor.getString(cursor.getColumnIndex			("order"))));
                    JSONArray sub_obj=new JSONArray();
                    if(obj.getInt("count_child")>0)
                    { sub_obj = fetchItems(keyword,catId,Integer.valueOf(cursor.getString(cursor.getColumnIndex("item_id"))));}
                    obj.put("childs", sub_obj);
                    result.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Flat counterpart of fetchItems for categories, with no recursion; count_child is not copied
     * into the JSON objects.
     */
    public JSONArray fetchCats(String keyword, int appId) {
        Cursor cursor=searchCats(keyword, appId);
        JSONArray result = new JSONArray();
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("_id"        , Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id"))));
                    obj.put("application_id", Integer.valueOf(cursor.getString(cursor.getColumnIndex("application_id"))));
                    obj.put("category_id", Integer.valueOf(cursor.getString(cursor.getColumnIndex("category_id"))));
                    obj.put("parent_id", Integer.valueOf(cursor.getString(cursor.getColumnIndex("parent_id"))));
                    obj.put("name", cursor.getString(cursor.getColumnIndex("name")));
                    obj.put("type", cursor.getString(cursor.getColumnIndex("type")));
                    obj.put("image", cursor.getString(cursor.getColumnIndex("image")));
                    obj.put("'order'", Integer.valueOf(cursor.getString(cursor.getColumnIndex("order"))));
                     result.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }
}
