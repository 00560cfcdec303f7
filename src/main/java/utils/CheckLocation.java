package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * Location checks needed before a Bluetooth scan: FINE location from Android Q on, COARSE before.
 */
public class CheckLocation
{
	/**
	 * The request code that CA1510Activity.onRequestPermissionsResult handles.
	 */
	public static final int REQUEST_LOCATION_PERMISSIONS = 34;

	private static String getPermission()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.ACCESS_FINE_LOCATION
				: Manifest.permission.ACCESS_COARSE_LOCATION;
	}

	public static boolean isValidateAccessPermissions(Context context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		return context.checkSelfPermission(getPermission()) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissions(Activity activity)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			activity.requestPermissions(new String[] { getPermission() }, REQUEST_LOCATION_PERMISSIONS);
	}

	/**
	 * True when the GPS or the network location provider is on.
	 */
	public static boolean checkLocationEnabled(Activity activity)
	{
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
