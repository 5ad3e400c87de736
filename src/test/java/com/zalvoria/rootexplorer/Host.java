/*
 * Test helpers that register the BackgroundWorker service for binding, launch RootExplorer, and
 * then drive it with taps, ticks and menu items. After each action they run the main looper so
 * posted work finishes before the test looks. A new listing is recognised when last_details()
 * returns a different list object, and waitFor polls until that happens. A screen the app starts
 * for a result is built by launch(), and returned() must then be called for that same screen to
 * hand its result back.
 */
package com.zalvoria.rootexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part: the system's service binding, the launcher's start, starting the screens the
 * app asks for and handing their results back, and time passing on the main thread while the
 * app's worker threads run. Also what a user's finger does: taps, ticks and menu items.
 */
class Host {

	/** Launches RootExplorer as the launcher would and waits until the shown tab is listed. */
	static RootExplorer start() {
		// The service is registered before the activity is built, so a bind to BackgroundWorker
		// during setup() receives this instance's binder.
		BackgroundWorker worker = Robolectric.buildService(BackgroundWorker.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BackgroundWorker.class), worker.onBind(null));
		final RootExplorer app = Robolectric.buildActivity(RootExplorer.class).setup().get();
		// The listing is produced off the main thread, so setup() can return before it exists;
		// last_details() stays null until the shown tab has been listed.
		waitFor(() -> app.getSelectedFragmentHolder().last_details() != null);
		return app;
	}

	/** A new folder of the test's own in internal storage, which the second tab lists. */
	static File folder() {
		// The nanoTime suffix gives every call its own folder name, so tests never see each
		// other's files even though nothing deletes these folders.
		File dir = new File(FactoryEnum.FragmentType.INTERNAL_SD_PATH, "t" + System.nanoTime());
		dir.mkdirs();
		return dir;
	}

	/** Starts the app and opens the given folder under internal storage in the second tab. */
	static RootExplorer startIn(File dir) {
		RootExplorer app = start();
		app.getSupportActionBar().getTabAt(1).select();
		waitFor(() -> app.getSelectedFragmentHolder().last_details() != null);
		// The folder must lie under INTERNAL_SD_PATH; for INTERNAL_SD_PATH + "/t123/sub" the part
		// after the path and its slash is "t123/sub", which splits into "t123" then "sub", and
		// each is tapped in turn.
		for (String name : dir.getPath().substring(FactoryEnum.FragmentType.INTERNAL_SD_PATH.length() + 1).split("/"))
			tap(app, name);
		return app;
	}

	/**
	 * The names come in listing order, so indexOf gives the adapter position that row() and tap()
	 * use.
	 */
	static List<String> names(RootExplorer app) {
		List<String> names = new ArrayList<String>();
		for (FileDetail d : app.getSelectedFragmentHolder().last_details())
			names.add(d.getName());
		return names;
	}

	static View row(RootExplorer app, String name) {
		ReListFragment f = app.getSelectedFragment();
		// A fresh row view is built from the adapter rather than taken from the list's children,
		// so rows off screen work too; a name that is not listed gives position -1.
		return f.adapter.getView(names(app).indexOf(name), null, f.listView);
	}

	/** Taps a row; waits for the new listing when the row is a folder. */
	static void tap(RootExplorer app, String name) {
		ReListFragment f = app.getSelectedFragment();
		List<FileDetail> before = app.getSelectedFragmentHolder().last_details();
		int pos = names(app).indexOf(name);
		// A folder or a link to one is only waited on outside selection mode, since a tap there is
		// not expected to bring a new listing.
		boolean folder = before.get(pos).isDirOrLinkDir() && !app.selectionManager.inSelectionMode();
		f.listView.performItemClick(row(app, name), pos, 0);
		if (folder)
			waitFor(() -> app.getSelectedFragmentHolder().last_details() != before);
		idle();
	}

	/** Ticks a row's check box. */
	static void tick(RootExplorer app, String... names) {
		for (String name : names)
			((CheckBox) row(app, name).findViewById(R.id.selected)).performClick();
		idle();
	}

	static void menu(RootExplorer app, int id) {
		shadowOf(app).clickMenuItem(id);
		idle();
	}

	/** Taps an item of the selection's action mode. */
	static void actionItem(RootExplorer app, int id) {
		app.selectionListenerImpl.mMode.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	/** Waits until the shown tab has been listed anew. */
	static void reloaded(RootExplorer app, List<FileDetail> before) {
		waitFor(() -> app.getSelectedFragmentHolder().last_details() != before);
	}

	/** Starts the screen the app asked for last. */
	@SuppressWarnings("unchecked")
	static Activity launch(RootExplorer app) {
		// peek leaves the intent queued, so returned() can later take the same intent with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(app).peekNextStartedActivityForResult().intent;
		try {
			// The screen's class is loaded from the intent's component name; a class that is not
			// found ends the test as an AssertionError.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName()), intent).create();
			// As the system does, a screen that finishes in onCreate is not started.
			return screen.get().isFinishing() ? screen.get() : screen.start().postCreate(null).resume().visible().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the screen the app asked for, waits until it closes and hands its result back. */
	static Activity runStarted(RootExplorer app) {
		return returned(app, launch(app));
	}

	/** Waits until a launched screen closes and hands its result back. */
	static Activity returned(RootExplorer app, Activity screen) {
		waitFor(screen::isFinishing);
		// Taking the intent out of the queue here pairs with the peek in launch(), and the result
		// is delivered against the intent the app sent.
		Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
		shadowOf(app).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
		return screen;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run, 50 ms of clock at a time, until the condition holds (20 s at most). */
	static void waitFor(BooleanSupplier condition) {
		// The deadline is measured on the wall clock, not on the looper's clock, which idleFor
		// moves 50 ms forward each round.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// The short real sleep gives the worker threads time to post their results;
				// idleFor only moves simulated time.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs whatever was posted together with the change the condition saw.
		idle();
	}
}
