package com.prireRel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as Android would under Robolectric: starts the activities that the app starts,
 * finishes the ones that finish (handing their result back), and lets the main looper and the
 * app's own threads run. Used by the tests and by {@link AppLauncher}.
 */
public class AppDriver {

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Deque<Intent> requests = new ArrayDeque<>();
	public final Application app = RuntimeEnvironment.getApplication();
	/** Intents the app started for other apps (system settings, mail...), which nothing here runs. */
	public final java.util.List<Intent> external = new java.util.ArrayList<>();

	/** Screens left open by an earlier test stay registered with the service, whose callback list is static: they are dropped. */
	public AppDriver() {
		java.util.List<communication.ICommunicationServiceCallBack> stale = new java.util.ArrayList<>();
		for (int i = communication.CommunicationService.mCallbacks.beginBroadcast() - 1; i >= 0; i--)
			stale.add(communication.CommunicationService.mCallbacks.getBroadcastItem(i));
		communication.CommunicationService.mCallbacks.finishBroadcast();
		for (communication.ICommunicationServiceCallBack c : stale) communication.CommunicationService.mCallbacks.unregister(c);
	}

	/** Starts the launcher activity of the manifest. */
	public Activity launch() {
		// The phone's storage card is mounted, with 2 GB free (Robolectric's defaults: removed, 0 bytes).
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public Activity start(Intent intent) {
		try {
			ComponentName c = intent.getComponent();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
			// Android's order: the old screen pauses, the new one starts, then the old one stops
			// (so the service keeps a client all along).
			ActivityController<? extends Activity> previous = stack.peek();
			if (previous != null) previous.pause();
			ActivityController<? extends Activity> ctrl = Robolectric.buildActivity(cls, intent).setup();
			if (previous != null) {
				previous.stop();
				// Android's stop also halts the covered window's layout, until the screen restarts;
				// Robolectric's stop keeps the window as if preserved.
				android.view.WindowManagerGlobal.getInstance().setStoppedState(previous.get().getActivityToken(), true);
			}
			// A screen that finished itself as it opened this one leaves at once, its result going
			// to the screen beneath, as Android removes it when the new one shows.
			if (previous != null && previous.get().isFinishing()) {
				stack.pop();
				handResult(previous.get(), requests.pop());
				previous.destroy();
			}
			stack.push(ctrl);
			requests.push(intent);
			idle();
			return top();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Runs the main looper and follows started and finished activities until nothing moves. */
	public void idle() {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
				return;
			}
			if (next != null) external.add(next);
			Activity top = top();
			if (top != null && top.isFinishing()) {
				finishTop();
				continue;
			}
			return;
		}
	}

	private void finishTop() {
		ActivityController<? extends Activity> done = stack.pop();
		Intent request = requests.pop();
		done.pause();
		if (!stack.isEmpty() && !top().isFinishing()) {
			handResult(done.get(), request);
			stack.peek().restart().resume();
		}
		done.stop().destroy();
	}

	/** Hands the result of a finished screen to the screen beneath it, if that one asked for it. */
	private void handResult(Activity finished, Intent request) {
		if (stack.isEmpty()) return;
		try {
			shadowOf(top()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		} catch (RuntimeException notForResult) {
			// started without a request code: nothing to hand back
		}
	}

	/**
	 * Ends every screen still open, top first, so that none of them stays registered with the
	 * service (its callback list is static) into the next test.
	 */
	public void close() {
		for (boolean top = true; !stack.isEmpty(); top = false) {
			ActivityController<? extends Activity> c = stack.pop();
			requests.pop();
			if (top) c.pause().stop();
			c.destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass for the app's timers and threads, with the main looper running. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			sleep(20);
		}
		idle();
	}

	/** Waits up to ms for a condition, running the main looper meanwhile. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return true;
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			sleep(20);
		}
		idle();
		return condition.getAsBoolean();
	}

	public <T extends View> T view(int id) {
		View root = visibleDialogRoot();
		if (root != null && root.findViewById(id) != null) return root.findViewById(id);
		return top().findViewById(id);
	}

	public int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	public void click(int id) {
		View v = view(id);
		if (v == null) throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
		v.performClick();
		idle();
	}

	public void longClick(int id) {
		view(id).performLongClick();
		idle();
	}

	/** Clicks the view that shows this text, in the dialog on top if one shows (it hides the screen), else in the screen. */
	public void clickText(String text) {
		View dialog = visibleDialogRoot();
		View v = findText(dialog != null ? dialog : top().getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("no view shows \"" + text + "\"");
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof android.widget.AdapterView && !v.isClickable()) { // a row with its own listener takes the tap
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			if (!(list.getAdapter() instanceof android.widget.ListAdapter) || ((android.widget.ListAdapter) list.getAdapter()).isEnabled(pos)) // as Android, a disabled row takes no tap
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		idle();
	}

	/**
	 * From the home screen, as the user does: Select sensors, allow location, close the help, tap each
	 * named sensor until it is connected, and go back home.
	 */
	public void connect(String... names) {
		click(R.id.btn_select_device);
		if (shadowOf(top()).getLastRequestedPermission() != null) answerPermissions(true);
		GeneralActivity select = (GeneralActivity) top();
		if (!waitFor(() -> visibleDialogRoot() != null, 3000)) throw new AssertionError("no help shown");
		clickText(app.getString(R.string.btn_ok));
		int connected = 0;
		for (String name : names) {
			if (!waitFor(() -> findText(top().getWindow().getDecorView(), name) != null, 5000))
				throw new AssertionError(name + " not found by the scan");
			clickText(name);
			final int expected = ++connected;
			if (!waitFor(() -> connectedCount(select) == expected, 10000))
				throw new AssertionError(name + " not connected");
		}
		back();
		waitFor(() -> top() instanceof CA1510Activity && ((GeneralActivity) top()).isBound, 5000);
	}

	private static int connectedCount(GeneralActivity a) {
		try {
			return a.remoteICommunicationService.getServiceNumberDeviceConnected();
		} catch (android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether some view of the screen or of the dialog on top shows this text. */
	public boolean shows(String text) {
		View dialog = visibleDialogRoot();
		if (dialog != null && findText(dialog, text) != null) return true;
		return findText(top().getWindow().getDecorView(), text) != null;
	}

	public View visibleDialogRoot() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
	}

	public static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Answers the system's permission dialog for the last request of the screen on top, as the user would. */
	public void answerPermissions(boolean allow) {
		Activity top = top();
		org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
		if (request == null) throw new AssertionError("no permission was asked for");
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			if (allow) shadowOf(app).grantPermissions(request.requestedPermissions[i]);
			else shadowOf(app).denyPermissions(request.requestedPermissions[i]);
			results[i] = allow ? android.content.pm.PackageManager.PERMISSION_GRANTED
					: android.content.pm.PackageManager.PERMISSION_DENIED;
		}
		top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		idle();
	}

	public void back() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) d.onBackPressed();
		else top().onBackPressed();
		idle();
	}

	/** Writes a PNG of the screen on top (with its dialog, if one shows); needs NATIVE graphics. */
	public File screenshot(File file) throws Exception {
		int w = 720, h = 1280;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.WHITE);
		draw(top().getWindow().getDecorView(), c, w, h);
		View dialog = visibleDialogRoot();
		if (dialog != null) {
			c.drawColor(0x80000000);
			dialog.measure(View.MeasureSpec.makeMeasureSpec(w - 80, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h - 200, View.MeasureSpec.AT_MOST));
			c.save();
			c.translate(40, (h - dialog.getMeasuredHeight()) / 2f);
			dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
			dialog.draw(c);
			c.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void draw(View root, Canvas c, int w, int h) {
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		root.draw(c);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
