package com.valtavan.tab;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrotor.mobile.service.ReportProperty;
import com.valtavan.server.ReportServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: drives the app as a user does, from the launcher through login, with the stand-in
 * report server started on a free loopback port.
 */
public class AppDriver {

	public static final String DEMO = "#本地demo#http://localhost";

	/** Clears the app's global state, which outlives one test in Robolectric's class loader. */
	public static void reset() throws Exception {
		Constructor<ReportProperty> c = ReportProperty.class.getDeclaredConstructor();
		c.setAccessible(true);
		Field instance = ReportProperty.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, c.newInstance());
		ReportProperty.isSafeMech = true;
		ReportProperty.HISTORYKEY = "localhost";
		LoginActivity.hostURL = LoginActivity.localhost;
		// the directory's place and modes
		RootActivityGroup.directoryNameList.clear();
		RootActivityGroup.directoryPathList.clear();
		RootActivityGroup.isHomeReport = false;
		DirectoryActivity.isVisit = false;
		DirectoryActivity.isDir = true;
	}

	/** The stand-in server on a free loopback port, with a fresh state folder. */
	public static ReportServer startServer() throws Exception {
		File state = Files.createTempDirectory("report-server-state").toFile();
		return ReportServer.start(0, new File("stubs/server/data"), new File("src/main/assets"), state);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the login page (not the first-run guide) with the given server entry chosen. */
	public static LoginActivity openLogin(String serverEntry) {
		app().getSharedPreferences(ReportProperty.SETTING_INFOS, 0).edit().putString("isfirstuse", "false")
				.putString("LastIP", serverEntry).commit();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types user and password, taps Login and waits for the screen it starts. */
	public static Intent login(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.edittext_username)).setText(user);
		((EditText) login.findViewById(R.id.edittext_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in and opens the main frame that login starts. */
	public static RootActivityGroup loginToMain(String serverEntry, String user, String password) {
		Intent next = login(openLogin(serverEntry), user, password);
		assertNotNull(next);
		RootActivityGroup main = Robolectric.buildActivity(RootActivityGroup.class, next).setup().get();
		settle();
		return main;
	}

	/**
	 * The main frame's child screen of that id. Robolectric's getParent() answers null for an
	 * activity it didn't build itself, so the child is told its parent, as Android does.
	 */
	public static Activity child(RootActivityGroup main, String id) {
		Activity child = main.getLocalActivityManager().getActivity(id);
		shadowOf(child).setParent(main);
		return child;
	}

	/** Runs the main thread until the background work the app started has come back, or fails after 20 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Lets background work come back and the main thread run it: at least 300 ms, and on while a
	 * thread of the app is still running (up to 5 s, for threads that never end), so that a slow
	 * machine waits longer.
	 */
	public static void settle() {
		long start = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > start + 300 && (!appThreadRunning() || System.currentTimeMillis() > start + 5000));
	}

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith("com.valtavan.") || frame.getClassName().startsWith("com.ixrotor.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The first visible view under root that shows this text, or null. */
	public static TextView findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts shown under root, top to bottom. */
	public static List<String> texts(View root) {
		List<String> found = new ArrayList<String>();
		if (root.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			found.add(((TextView) root).getText().toString());
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(texts(((ViewGroup) root).getChildAt(i)));
		}
		return found;
	}

	public static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The directory's list in the main frame. */
	public static AdapterView<?> directory(RootActivityGroup main) {
		return (AdapterView<?>) child(main, "dirctory").findViewById(R.id.file_list);
	}

	/** Taps the row of a list or grid that shows this text, and lets the app answer. */
	public static void tapEntry(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (findText(item, text) != null) {
				list.performItemClick(item, i, list.getAdapter().getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	/** Taps the directory entries in turn and shows the screen the last one starts. */
	public static ActivityController<? extends Activity> openEntry(RootActivityGroup main, String... entries) {
		for (String entry : entries) {
			tapEntry(directory(main), entry);
		}
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return show(shadowOf(main).getNextStartedActivity());
	}

	/** Builds and shows the screen an intent starts, as Android would. */
	public static ActivityController<? extends Activity> show(Intent intent) {
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
			settle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
