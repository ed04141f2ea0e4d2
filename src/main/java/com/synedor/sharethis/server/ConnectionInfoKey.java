/*
 * Bundle key names for the connected device's name and app version.
 */
package com.synedor.sharethis.server;

public enum ConnectionInfoKey {
connectedDevice,
connectedAppVersion
}
