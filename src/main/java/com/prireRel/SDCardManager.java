package com.prireRel;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.prireRel.database.BDDManager;
import com.prireRel.database.TableScreenshot;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for external storage: mount and space checks, screenshot saving and deletion with
 * a media rescan.
 */
public class SDCardManager {

	private static final String TAG = "SDCardManager";
	private static final boolean DEBUG = false;
	
	// set gallery directory path used to take ScreenShots and store them in it
	public static  String DIR_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();  
	private static String EXT = ".png";
    static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-kk-mm-ss");

    // return errors to take action
    public static String ERROR_SDCARD_SPACE = "sdcard_space";
    public static String ERROR_SDCARD_MOUNTED = "sdcard_mounted";
    public static String ERROR_DATABASE = "database";
    public static String RESULT_OK = "ok";

    
	/**
	 * The units differ: screenshot and database limits are compared in KB, the image limit in MB.
	 */
	public static final long MIN_SDCARD_SPACE_SCREENSHOT = 25;		// 25KB
	public static final long MIN_SDCARD_SPACE_DATABASE   = 2;		// 2KB
	public static final long MIN_SDCARD_SPACE_IMAGE      = 5;		// 5MB
	
	/* Byte sizes */
	public static final long SIZE_KB                     =   1024L;		//   1KB
	/**
	 * 1024 × 1024.
	 */
	public static final long SIZE_MB                     = 1048576L;	//   1MB
	/**
	 * 1024 × 1024 × 1024.
	 */
	public static final long SIZE_GB                     = 1073741824L;	//   1GB

    public static String generateImagepath(String screenshotName) {
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        String date = dateFormatter.format(currentDate);
        return DIR_PATH + "/" + screenshotName + "-" + date + EXT;
    }
    
    

    /**
     * Returns either the saved image path or one of the ERROR_ strings, so callers must compare
     * against those constants. Only mount and space are checked before writing.
     */
    public synchronized static String snapShot(Context context, TableScreenshot screenshot, Bitmap bitmap) {
    	
    	String result = checkAvailableSpaceScreenshot();
    	
    	if (result.equalsIgnoreCase(ERROR_SDCARD_MOUNTED))
    		return ERROR_SDCARD_MOUNTED;
    	
    	if (result.equalsIgnoreCase(ERROR_SDCARD_SPACE))
    		return ERROR_SDCARD_SPACE;

        Log.e("getBluetoothName", screenshot.getBluetoothName()) ; 
        File pictureFile = new File(generateImagepath(screenshot.getBluetoothName()));
      try  {
            Log.e("path file", pictureFile.getPath()) ; 
            pictureFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(pictureFile);
            try {
                // Quality 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG , 100, fos);
                Log.i("path file", pictureFile.getPath());
                fos.flush();
            } finally {
                fos.close();
            }

            String path = pictureFile.getPath();
            screenshot.setImagepath(path);
            long insertID = BDDManager.BDDManager_InsertScreenshot(screenshot);
            Log.i("result", insertID+""); 
            // A negative id means the row was not inserted. The image file is still left on
            // storage.
            if (insertID<0) {
                return ERROR_DATABASE; 
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including the file write, is reported as ERROR_DATABASE.
            return ERROR_DATABASE;
        }
    }
    
	
    /**
     * Checks if the external storage is available for read and write. Optionally
     * checks if it is writable.
     * 
     * @param checkWritable
     *            check if filesystem is writable
     * @return boolean true if storage is available
     */
    public static boolean isSDCardMounted(boolean checkWritable) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            if (!checkWritable) {
                return true;
            }
            else {
                return checkFsWritable();
            }

        }
        else if (!checkWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // can read but not write
            return true;
        }

        return false;
    }
    
    

    /**
     * Checks if the filesystem is writable
     * 
     * @return boolean true if the filesystem is writable
     */
    private static boolean checkFsWritable() {
        // use the DCIM directory to test if external storage is writable
        String dirName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(dirName);

        // check if its already existing and if not, try to create
        if (!directory.isDirectory()) {
            // This check creates DCIM as a side effect when it is missing.
            if (!directory.mkdirs()) {
                // not existing and could not create
                return false;
            }
        }

        // check if directory is writable
        return directory.canWrite();
    }


    
    
    
    /**
	 * Check the sdcard mounted and the needed space for database
	 * 
	 * @return RESULT_OK if all is ok, or else return the type of the error
	 */
    public static String checkAvailableSpaceDataBase() {
    	if (isSDCardMounted(true)) {
    		// 2 KB minimum. A failed space query gives -1 bytes, which becomes 0 KB and so reads
    		// as a space error.
    		if (getExternalAvailableSpaceInKB() >= MIN_SDCARD_SPACE_DATABASE)
    			return RESULT_OK;
    		return ERROR_SDCARD_SPACE;
    	}
    	return ERROR_SDCARD_MOUNTED;
    }
    
    /**
	 * Check the sdcard mounted and the needed space for screenshot
	 * 
	 * @return RESULT_OK if all is ok, or else return the type of the error
	 */
    public static String checkAvailableSpaceScreenshot() {
    	if (isSDCardMounted(true)) {
    		// 25 KB minimum. For example, 30,000 bytes free is 29 KB, which passes.
    		if (getExternalAvailableSpaceInKB() >= MIN_SDCARD_SPACE_SCREENSHOT)
    			return RESULT_OK;
    		return ERROR_SDCARD_SPACE;
    	}
    	return ERROR_SDCARD_MOUNTED;
    }
    
    /**
	 * Check the sdcard mounted and the needed space for image
	 * 
	 * @return RESULT_OK if all is ok, or else return the type of the error
	 */
    public static String checkAvailableSpaceImage() {
    	if (isSDCardMounted(true)) {
    		// 5 MB minimum. For example, 5,242,879 bytes free is 4 MB after truncation, which
    		// fails.
    		if (getExternalAvailableSpaceInMB() >= MIN_SDCARD_SPACE_IMAGE)
    			return RESULT_OK;
    		return ERROR_SDCARD_SPACE;
    	}
    	return ERROR_SDCARD_MOUNTED;
    }


    public static boolean deleteFile(Context context, String filePath) {
    	if (!isSDCardMounted(true))
    		return false;
    	
        File file = new File(filePath);
        boolean deleted = file.delete();
        
        String[] names = new String[]{filePath};
        // The rescan lets the media store drop the deleted entry. It runs asynchronously, and the
        // delete result is returned without waiting for it.
        MediaScannerConnection.scanFile(context,
                names, null,
                new MediaScannerConnection.OnScanCompletedListener() {    
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        
        return deleted;
    }
    
    /**
	 * Check if a file exists in the sdcard
	 * 
	 * @param filePath path of the File
	 * @return TRUE if the files exists
	 */
	public static boolean fileExists(String filePath) {
    	// Reading only needs the card mounted, writable or not.
    	if (!isSDCardMounted(false))
    		return false;

    	File file = new File(filePath);
    	return file.exists();
    }


    /**
	 * Delete a list of images
	 * 
	 * @param listOfFiles list of path of screenshots
	 */
    public static void deleteImages(Context context, List<String> listOfFiles) {
    	for (String path : listOfFiles)
    		deleteFile(context, path);
    }
	
	/**
	 * Get available size in SD Card
	 * onyl in Bytes
	 * 
	 * @return available size in Bytes
	 */
	public static long getExternalAvailableSpaceInBytes() {
		// Stays -1 when StatFs throws.
		long bytes = -1l;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Both values are cast to long so the product cannot overflow int.
			bytes = ((long)stat.getAvailableBlocks() * (long)stat.getBlockSize());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * Get available size in SD Card
	 * Return size in KiloBytes
	 * 
	 * @return available size in KiloBytes
	 */
	public static long getExternalAvailableSpaceInKB() {
		// Integer division truncates toward zero, so -1 becomes 0 and 1,023 bytes become 0 KB.
		return getExternalAvailableSpaceInBytes() / SIZE_KB;
	}
	
	/**
	 * Get available size in SD Card
	 * Return size in MegaBytes
	 * 
	 * @return available size in MegaBytes
	 */
	public static long getExternalAvailableSpaceInMB() {
		return getExternalAvailableSpaceInBytes() / SIZE_MB;
	}

}
