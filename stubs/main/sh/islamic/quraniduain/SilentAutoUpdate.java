// Stand-in for the auto-update library behind SilentAutoUpdate: its update server can't be had, so it finds no update.
package sh.islamic.quraniduain;

import android.content.Context;

public class SilentAutoUpdate {
	public SilentAutoUpdate(Context context) {}
}
