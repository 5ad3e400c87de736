package com.zalvoria.rootexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part: the system's service binding, the launcher's start, and time passing on the
 * main thread while the app's worker threads run.
 */
class Host {

	/** Launches RootExplorer as the launcher would and waits until the shown tab is listed. */
	static RootExplorer start() {
		BackgroundWorker worker = Robolectric.buildService(BackgroundWorker.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BackgroundWorker.class), worker.onBind(null));
		final RootExplorer activity = Robolectric.buildActivity(RootExplorer.class).setup().get();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return activity.getSelectedFragmentHolder().last_details() != null;
			}
		});
		return activity;
	}

	/** Lets the main looper run, 50 ms of clock at a time, until the condition holds (10 s at most). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
