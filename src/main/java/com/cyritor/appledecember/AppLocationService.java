package com.cyritor.appledecember;

/**
 * The device's location service. HomeActivity only declares a field of this type: the place it
 * shows the weather for comes from the public IP (Constants.fetchLogLatUrl), not from here.
 */
public class AppLocationService {
}
