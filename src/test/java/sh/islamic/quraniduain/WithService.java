/*
 * Because a new server is made before every test, nothing registered in one test carries into the
 * next; e.g. the first device of every test gets reg id 1. await is the shared wait for work
 * finished on background threads.
 */
package sh.islamic.quraniduain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import service.WebService;

/** Runs the stand-in web service, for each test, on the address that the app's setting names. */
public abstract class WithService {
	protected WebService service;

	@Before
	public void startService() throws Exception {
		service = new WebService(RuntimeEnvironment.getApplication().getString(R.string.service_url));
	}

	@After
	public void stopService() {
		// stop(0) closes at once, freeing the port for the next test's server.
		service.stop();
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms; each sleep gives background threads time, and each idle runs
		// what they posted to the main looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never held.
		assertTrue(done.getAsBoolean());
	}
}
