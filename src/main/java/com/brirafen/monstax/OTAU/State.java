/*
 * Holds the link state and the update state in static fields, so the whole process shares one
 * value of each. The synchronized accessors let any thread read and set them.
 */
package com.brirafen.monstax.OTAU;

/**
 * The link and over-the-air update states, held for the whole process.
 */
public class State {

	public enum ConnectionState {
		STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED, STATE_INVALID
	}

	public enum OtaState {
		STATE_OTA_IDLE, STATE_OTA_REFRESH_ATTRIBUTES, STATE_OTA_SET_MODE, STATE_OTA_TRANSFER_IN_PROGRESS,
		STATE_OTA_SET_TRANSFER_COMPLETE, STATE_OTA_FAILED
	}

	/**
	 * A new process starts disconnected and idle. OtaUpdateManager.start resets only the update
	 * state.
	 */
	private static ConnectionState sState = ConnectionState.STATE_DISCONNECTED;
	private static OtaState sOtaState = OtaState.STATE_OTA_IDLE;

	public static synchronized ConnectionState getState() {
		return sState;
	}

	public static synchronized void setState(ConnectionState state) {
		sState = state;
	}

	public static synchronized OtaState getOtaState() {
		return sOtaState;
	}

	public static synchronized void setOtaState(OtaState state) {
		sOtaState = state;
	}
}
