package com.prireRel;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** `mvn -q test-compile exec:java`: runs {@link AppLauncher} outside the test suite. */
public class AppMain {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("robolectric.bindRealServices", "true");
		Result result = JUnitCore.runClasses(AppLauncher.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// Robolectric leaves non-daemon threads behind: without exit, Maven waits for ever.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
