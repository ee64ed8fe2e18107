/*
 * Reacts to Bluetooth connection messages during an over-the-air update, using the shared
 * OtaUpdateManager singleton and the static State. On a connected message, checkServices reads the
 * service and characteristic UUIDs from the message bundle, resets and sets the manager's
 * capability flags, and picks application, bootloader, refresh or unknown mode. The chosen handler
 * then issues that mode's reads and notification registrations in a fixed order. On a
 * disconnecting message it disconnects and may reconnect, depending on the OTA state. Bond codes
 * are passed to the listener unchanged.
 */
package com.brirafen.monstax.OTAU;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.calterex.btsmart.BtSmartService;

import java.lang.ref.WeakReference;

class ConnectionHandler extends Handler {

	/**
	 * Mode codes returned by checkServices and compared in handleMessage to pick a branch.
	 */
	private static final byte UNKNOWN_SERVICE_MODE = 0x00,
			APPLICATION_SERVICE_MODE = 0x01, BOOTLOADER_SERVICE_MODE = 0x02,
			REFRESH_SERVICE_MODE = 0x03;
	/**
	 * Set by initConnectionHandler to a second instance bound to the looper passed in.
	 */
	private ConnectionHandler mHandler;

	private ConnectionHandler initConnectionHandler(Looper looper) {
		mHandler = new ConnectionHandler(
				looper);
		return mHandler;
	}

	private ConnectionHandler(Looper looper) {
		super(looper);
	}

	/**
	 * The no-argument Handler constructor binds this instance to the calling thread's looper, so
	 * that thread must have one; the tag argument is not stored.
	 */
	protected ConnectionHandler(String tag) {
		super();
		this.initConnectionHandler(Looper.myLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		// The singleton is fetched again for each message; if it is null, the listener is null and
		// every callback below is skipped.
		WeakReference<OtaUpdateManager> ref = new WeakReference<OtaUpdateManager>(
				OtaUpdateManager.getInstance());
		final IOtaMessageListener listener = (ref.get() != null) ? ref.get()
				.getListener() : null;
		switch (msg.what) {
		case  BluetoothProfile.STATE_CONNECTED:
			// checkServices must run before either handler, because they read the capability flags
			// it sets.
			final byte serviceMode = checkServices(msg);
			if (serviceMode == APPLICATION_SERVICE_MODE) {
				Log.d("Connectionhander","in application mode");
				handleApplicationService();
			} else if (serviceMode == BOOTLOADER_SERVICE_MODE) {
				Log.d("Connectionhander","in bootloader mode");
				handleBootloaderService();
			} else if (serviceMode == REFRESH_SERVICE_MODE) {
				Log.d("Connectionhander","Refresh Service mode");
			} else {
				// Neither OTA service was found; the listener receives -1 rather than a
				// BluetoothProfile state.
				State.setState(State.ConnectionState.STATE_INVALID);
				Log.d("Connectionhander","in unknown mode");
				if (listener != null)
					listener
							.onConnectionStateUpdate(-1);
			}
			break;

		// Disconnects first, then reconnects normally in set-mode state, or with connect(true)
		// once the transfer is complete on a mesh device; otherwise no reconnect is made.
		case BluetoothProfile.STATE_DISCONNECTING:
			if (ref.get() != null) {
				ref.get().disconnect();
				if(State.getOtaState() == State.OtaState.STATE_OTA_SET_MODE){
					ref.get().connect();
				} else if((State.getOtaState() == State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE) &&
						  ref.get().getIsMeshDevice() ) {
					ref.get().connect(true);
				}
			}
			if (listener != null)
				listener
						.onConnectionStateUpdate(BluetoothProfile.STATE_DISCONNECTING);

			break;
		// Codes 16, 17 and 18 are forwarded unchanged to onBondStateUpdate; other codes fall to
		// default and are ignored.
		case 16:

			if (listener != null)
				listener
						.onBondStateUpdate(16);

			break;
		case 17:

			if (listener != null)
				listener
						.onBondStateUpdate(17);

			break;
		case 18:

			if (listener != null)
				listener
						.onBondStateUpdate(18);

			break;

		default:
			break;
		}
	}

	/**
	 * Marks the state as connected and idle. If the bundle reported the refresh as done, it clears
	 * that flag, rereads the version and authentication characteristic, sets the
	 * refresh-attributes state and returns early without notifying the listener.
	 */
	private void handleApplicationService() {

		WeakReference<OtaUpdateManager> ref = new WeakReference<OtaUpdateManager>(
				OtaUpdateManager.getInstance());
		final IOtaMessageListener listener = (ref.get() != null) ? ref.get()
				.getListener() : null;
		State.setState(State.ConnectionState.STATE_CONNECTED);
		State.setOtaState(State.OtaState.STATE_OTA_IDLE);

		if (ref.get() != null){
			
			if (ref.get().getRefreshAttributesDone()){
				
				ref.get().setRefreshAttributesDone(false);
				ref.get().getSoftwareVersion();
				ref.get().readAuthenticatedCharacteristicInApp();
				State.setOtaState(State.OtaState.STATE_OTA_REFRESH_ATTRIBUTES);
				return;
			} 
			
			if (listener != null)
				listener.onConnectionStateUpdate(BluetoothProfile.STATE_CONNECTED);
			ref.get().getSoftwareVersion();
			ref.get().readAuthenticatedCharacteristicInApp();
			ref.get().registerServiceChangedIndication();
			ref.get().registerDataTransferNotification(
					BtSmartService.BtSmartUuid.OTAU_APPLICATION_SERVICE.getUuid());

			// Set by checkServices only when the READCSBLOCK characteristic was listed.
			if (ref.get().getCsBlockSupported()) {

				ref.get().readNextCsBlock();

			} else {

				// Read CS keys by handle and key index
				ref.get().readCSKeys(3, 1);
				ref.get().readCSKeys(4, 2);
				ref.get().readCSKeys(5, 17);
				ref.get().readCSKeys(6, 18);
				// OTA mode is enabled here only after the four key reads; the CS-block path does
				// not enable it in this method.
				ref.get().enableOTAMode();
			}
		}
	}

	/**
	 * The listener is told of the connection before any reads. Only the final branch, with no
	 * bootloader version support and no host validation, registers transfer-control notifications,
	 * reads the bootloader version and calls onOtauStarted.
	 */
	private void handleBootloaderService() {

		WeakReference<OtaUpdateManager> ref = new WeakReference<OtaUpdateManager>(
				OtaUpdateManager.getInstance());
		final IOtaMessageListener listener = (ref.get() != null) ? ref.get()
				.getListener() : null;

		if (listener != null)
			listener
					.onConnectionStateUpdate(BluetoothProfile.STATE_CONNECTED);

		if (ref.get() != null) {
			
			if (ref.get().getBootloaderSoftwareVersionSupported()) {

				if (!ref.get().isBonded()){
					ref.get().readAuthenticatedCharacteristic();
				}
				
				ref.get().readTransferControlStatus();

			} else {

				if (ref.get().getHostValidation()) {

					ref.get().readDataTransferCharacteristic();

				} else {

					ref.get().registerBootloaderTransferControlNotifiocation();
					ref.get().readBootloadVersion();

					if (ref.get().getReadCskeyFromBootloader()) {

						// Each key request is followed by a data transfer characteristic read, for
						// keys 1, 2, 17 and 18 in turn.
						ref.get()
								.readCSKeysFromBootloaderService(
										21,
										1);
						ref.get().readDataTransferCharacteristic();

						ref.get()
								.readCSKeysFromBootloaderService(
										22,
										2);
						ref.get().readDataTransferCharacteristic();

						ref.get()
								.readCSKeysFromBootloaderService(
										23,
										17);
						ref.get().readDataTransferCharacteristic();

						ref.get()
								.readCSKeysFromBootloaderService(
										24,
										18);
						ref.get().readDataTransferCharacteristic();
					}

				if (listener != null)
						listener.onOtauStarted();

				}
			}
		}
	}

	/**
	 * Clears four capability flags so none survive from an earlier connection, then stores the
	 * bundle's refresh-done flag. A refresh request wins over any service list. Otherwise services
	 * are scanned in array order and the first application or bootloader match returns. For
	 * example, with [other, bootloader] the bootloader flags are set and BOOTLOADER_SERVICE_MODE
	 * is returned; with no match the result is UNKNOWN_SERVICE_MODE.
	 */
	private byte checkServices(Message msg) {

		WeakReference<OtaUpdateManager> ref = new WeakReference<OtaUpdateManager>(
				OtaUpdateManager.getInstance());
		Bundle b = msg.getData();
		ParcelUuid[] servUuid_array = (ParcelUuid[]) b
				.getParcelableArray("SERVUUID_ARRAY");
		boolean refreshAttributes = b.getBoolean("REFRESH_ATTRIBUTE");
		boolean refreshAttributesDone = b.getBoolean("REFRESH_ATTRIBUTE_DONE");

		ref.get().setCsBlockSupported(false);
		ref.get().setReadCskeyFromBootloader(false);
		ref.get().setReadBootloaderSoftwareVersion(false);
		ref.get().setCsrOtaVersion(false);

		ref.get().setRefreshAttributesDone(refreshAttributesDone);
		
		if (refreshAttributes) {
			ref.get().refreshAttribute();
			return REFRESH_SERVICE_MODE;
		}
		

		for (ParcelUuid service : servUuid_array) {

			if (service.getUuid().compareTo(
					BtSmartService.BtSmartUuid.OTAU_APPLICATION_SERVICE.getUuid()) == 0) {

				// Only characteristic UUIDs from CHARAUUID_ARRAY set flags; if the array is
				// absent, the mode is still returned with all flags false.
				ParcelUuid[] characUuid_array = (ParcelUuid[]) b
						.getParcelableArray("CHARAUUID_ARRAY");

				if (characUuid_array != null) {

					for (ParcelUuid characUuid : characUuid_array) {

						if (characUuid.getUuid().compareTo(
								BtSmartService.BtSmartUuid.OTAU_APPLICATION_READCSBLOCK
										.getUuid()) == 0) {

							ref.get().setCsBlockSupported(true);
						}
						
						if (characUuid.getUuid().compareTo(
								BtSmartService.BtSmartUuid.OTAU_CSR_OTA_VERSION
										.getUuid()) == 0) {

							ref.get().setCsrOtaVersion(true);
						}
					}
				}
				return APPLICATION_SERVICE_MODE;
			}

			if (service.getUuid().compareTo(
					BtSmartService.BtSmartUuid.OTAU_BOOTLOADER_SERVICE.getUuid()) == 0) {

				ParcelUuid[] characUuid_array = (ParcelUuid[]) b
						.getParcelableArray("CHARAUUID_ARRAY");
				if (characUuid_array != null) {
					for (ParcelUuid characUuid : characUuid_array) {
						if (characUuid.getUuid().compareTo(
								BtSmartService.BtSmartUuid.OTAU_APPLICATION_READCSKEY
										.getUuid()) == 0) {

							ref.get().setReadCskeyFromBootloader(true);
						}
						if (characUuid.getUuid().compareTo(
								BtSmartService.BtSmartUuid.OTAU_BOOTLOADER_SOFTWARE_VERSION
										.getUuid()) == 0) {

							ref.get().setReadBootloaderSoftwareVersion(true);
						}
					}
				}
				return BOOTLOADER_SERVICE_MODE;
			}
		}

		return UNKNOWN_SERVICE_MODE;
	}

}
