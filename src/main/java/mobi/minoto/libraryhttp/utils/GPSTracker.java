package mobi.minoto.libraryhttp.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known location from the location service once, when it is built: the
 * GPS provider first, then the network provider. canGetLocation() is true when an enabled provider
 * gave a location; latitude and longitude stay 0.0 otherwise.
 */
public class GPSTracker {

	private final Context mContext;
	private boolean canGetLocation = false;

	public double latitude = 0.0;
	public double longitude = 0.0;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	private void getLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (!locationManager.isProviderEnabled(provider)) {
				continue;
			}
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				canGetLocation = true;
				return;
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}
}
