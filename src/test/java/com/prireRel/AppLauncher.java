package com.prireRel;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Ca1510Devices;

/**
 * Starts the app from the launcher activity of the manifest, as a user would, and writes a PNG of
 * each screen it reaches (README: "Start"). Not a test: its name keeps it out of `mvn test`.
 *
 * System properties: launch.devices (stand-in CA1510s in range, 0-2, default 1), launch.seconds
 * (time the app is left to run before the steps, default 3), launch.steps (";"-separated, each one
 * of click:ID, longclick:ID, text:SHOWN TEXT, type:ID=TEXT, allow or deny (the permission asked for),
 * back, wait:SECONDS, shot:NAME).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		AppDriver app = new AppDriver();
		Ca1510Devices.install(app.app, Integer.getInteger("launch.devices", 1));
		app.launch();
		app.waitMs(1000L * Integer.getInteger("launch.seconds", 3));
		int shot = 0;
		report(app, "start", shot++);
		String steps = System.getProperty("launch.steps", "");
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) continue;
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			if (step.startsWith("click:")) app.click(app.id(arg));
			else if (step.startsWith("longclick:")) app.longClick(app.id(arg));
			else if (step.startsWith("text:")) app.clickText(arg);
			else if (step.startsWith("type:")) {
				String[] kv = arg.split("=", 2);
				((android.widget.TextView) app.view(app.id(kv[0]))).setText(kv[1]);
			} else if (step.equals("back")) app.back();
			else if (step.equals("allow") || step.equals("deny")) app.answerPermissions(step.equals("allow"));
			else if (step.startsWith("wait:")) app.waitMs((long) (1000 * Double.parseDouble(arg)));
			else if (step.startsWith("shot:")) { report(app, arg, shot++); continue; }
			else throw new IllegalArgumentException("unknown step " + step);
			app.waitMs(500);
			System.out.println("step " + step + " -> " + app.top().getClass().getSimpleName());
		}
		report(app, "end", shot);
	}

	private static void report(AppDriver app, String name, int n) throws Exception {
		Activity top = app.top();
		File png = app.screenshot(new File("target/screenshots/" + n + "-" + name + "-" + top.getClass().getSimpleName() + ".png"));
		System.out.println("== " + top.getClass().getSimpleName() + " -> " + png);
		View dialog = app.visibleDialogRoot();
		if (dialog != null) dump(dialog, "  [dialog] ");
		dump(top.getWindow().getDecorView(), "  ");
		// what the app handed to other apps (a mail with its reports) since the last report; the attachments are copied beside the PNGs
		for (; handedOn < app.external.size(); handedOn++) {
			android.content.Intent intent = app.external.get(handedOn);
			if (intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT) != null) intent = intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
			if (intent.getAction() == null || intent.getAction().endsWith("REQUEST_PERMISSIONS")) continue;
			String[] to = intent.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL);
			System.out.println("  [to another app] " + intent.getAction() + (to == null ? "" : " to " + String.join(", ", to)));
			java.util.ArrayList<android.net.Uri> files = intent.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM);
			if (files != null) for (android.net.Uri file : files) {
				File copy = new File("target/screenshots/" + file.getLastPathSegment());
				try (java.util.stream.Stream<java.nio.file.Path> card = java.nio.file.Files.walk(android.os.Environment.getExternalStorageDirectory().toPath())) {
					java.nio.file.Path found = card.filter(f -> f.getFileName().toString().equals(copy.getName())).findFirst().orElseThrow();
					java.nio.file.Files.copy(found, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
				System.out.println("  [attachment] " + copy);
			}
		}
	}

	private static int handedOn;

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = "";
		try {
			if (v.getId() > 0) id = "#" + v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException ignored) {
		}
		String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.isEnabled() ? "" : " (disabled)"));
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
		}
	}
}
