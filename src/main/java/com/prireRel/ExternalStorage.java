package com.prireRel;

import android.os.Environment;

import java.io.File;

/**
 * Root of the files the app writes on external storage, such as the reports.
 */
public class ExternalStorage {

	public static File getSdCardFile() {
		return Environment.getExternalStorageDirectory();
	}
}
