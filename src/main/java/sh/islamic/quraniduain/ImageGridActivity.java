/*
 * Parses the JSON array stored under itemsData once, on creation, and shows each top-level element
 * as one image cell through an inline adapter. The adapter reads mItemsData by position, so the
 * grid shows the data as it stood when the activity started. Nested childs arrays are not shown as
 * cells.
 */
package sh.islamic.quraniduain;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Grid of the items stored under key "itemsData", each cell the item's src image.
 */
public class ImageGridActivity extends Common {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid);
		try {
			mItemsData = new JSONArray(getKeyData(this, "itemsData"));
		} catch (JSONException e) {
			// Stored text that is not a JSON array gives an empty grid.
			mItemsData = new JSONArray();
		}
		((GridView) findViewById(R.id.gridview)).setAdapter(new BaseAdapter() {
			public int getCount() { return mItemsData.length(); }
			public Object getItem(int position) { return mItemsData.opt(position); }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled cell when the grid passes one, so scrolling doesn't allocate
				// a view per item.
				ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
				// Height is a third of the display width, e.g. a 1080 px wide screen gives 360 px
				// tall cells.
				imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels / 3));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// optString gives an empty string for an item without src; the image loads
				// asynchronously into the cell.
				ImageLoader.getInstance().displayImage(mItemsData.optJSONObject(position).optString("src"), imageView);
				return imageView;
			}
		});
	}
}
