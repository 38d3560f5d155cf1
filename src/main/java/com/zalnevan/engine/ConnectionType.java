/*
 * Enum with three connection modes; it has no fields or behaviour beyond its constants.
 */
package com.zalnevan.engine;

public enum ConnectionType {
	NOT_ONLINE, HTTP_CONNECTION, SOCKET_CONNECTION
}
