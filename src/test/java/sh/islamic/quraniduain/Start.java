/*
 * Goes through splash and home screen as a user would, waiting for the banner so the registration
 * answer has been applied. It then prints the content area's view tree, one line per view,
 * indented two more spaces per level, followed by every toast shown so far.
 */
package sh.islamic.quraniduain;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The start: mvn test -Dtest=Start launches the app against the stand-in service and prints the home screen. */
@RunWith(RobolectricTestRunner.class)
public class Start extends WithService {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// The home screen is built from the intent the splash started, as in the app.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		await(() -> home.findViewById(R.id.promo_banner).getVisibility() == View.VISIBLE);
		System.out.println("Home screen:");
		print(home.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// The toast text is read from the shadow's private field named text by reflection.
			System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
	}

	private static void print(View view, String indent) {
		// Ids are printed by resource entry name, e.g. " #promo_banner"; views without an id get
		// nothing.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Any visibility other than VISIBLE and GONE is printed as invisible.
		String shown = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " (" + shown + ")"
				+ (view.getTag() != null ? " -> " + view.getTag() : ""));
		if (view instanceof ViewGroup) {
			// Depth first, so each child follows its parent and precedes the parent's next
			// sibling.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
