/*
 * A process-wide singleton that runs a firmware update over Bluetooth LE through BtSmartService.
 * start builds the service with mLinkHandler, which forwards link events to ConnectionHandler as
 * BluetoothProfile states. Every read, write and notification request passes mGattHandler, which
 * sorts results by the request id in msg.arg1 and reports them to the listener. The update state
 * lives in State, and both handlers check it to decide whether a lost link or failed request fails
 * the update. start must come first, since the other methods use the device, listener and service
 * it sets.
 */
package com.brirafen.monstax.OTAU;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import com.calterex.btsmart.BtSmartService;
import com.calterex.btsmart.BtSmartService.BtSmartUuid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Runs an over-the-air firmware update on one device: in application mode it reads the software
 * version and the device's keys and switches the device to its boot loader; in boot-loader mode it
 * reads the boot loader's version and transfer status, then sends an image in blocks through the
 * data-transfer characteristic under the transfer-control characteristic.
 */
public class OtaUpdateManager {
	/**
	 * startOta splits the image into pieces of this many bytes, one data-transfer write each.
	 */
	public static final int BLOCK_SIZE = 20;
	// Transfer-control values and the current-application value that selects the boot loader.
	static final byte TRANSFER_IN_PROGRESS = 2, TRANSFER_COMPLETE = 4, BOOTLOADER_APPLICATION = 0;

	/**
	 * Ids passed with each request and returned in msg.arg1 of its result. REQ_TRANSFER_STATUS
	 * serves both the status read and the status notification, so both land in one case of
	 * mGattHandler. REQ_CS_KEY, REQ_NOTIFY and REQ_TRANSFER_START have no case and fall to the
	 * default branch.
	 */
	private static final int REQ_SOFTWARE_VERSION = 1, REQ_OTA_VERSION = 2, REQ_CS_KEY = 3, REQ_CS_BLOCK = 4,
			REQ_SET_MODE = 5, REQ_BOOTLOADER_VERSION = 6, REQ_TRANSFER_STATUS = 7, REQ_DATA_READ = 8,
			REQ_BLOCK = 9, REQ_TRANSFER_DONE = 10, REQ_NOTIFY = 11, REQ_TRANSFER_START = 12;

	/**
	 * Created lazily by getInstance; each start call overwrites the device, listener and service
	 * of the one instance.
	 */
	private static OtaUpdateManager sInstance;

	private Context mContext;
	private BluetoothDevice mDevice;
	private IOtaMessageListener mListener;
	private BtSmartService mBtSmart;
	private ConnectionHandler mConnectionHandler;
	/**
	 * Key indexes asked for and not yet answered, oldest first. Each answer is matched to the
	 * head, so answers must come back in request order.
	 */
	private final ArrayDeque<Integer> mPendingKeys = new ArrayDeque<>();
	/**
	 * Set by callers through the setters below. Only mCsrOtaVersion changes what this class
	 * requests, and mRefreshAttributesDone is sent with each connected message.
	 */
	private boolean mCsBlockSupported, mReadCskeyFromBootloader, mReadBootloaderSoftwareVersion,
			mRefreshAttributesDone, mCsrOtaVersion;
	/**
	 * mBlocksSent counts successful block writes; mTotalBlocks is fixed by startOta and is never
	 * zero while blocks are being sent.
	 */
	private int mBlocksSent, mTotalBlocks;

	public static synchronized OtaUpdateManager getInstance() {
		if (sInstance == null) {
			sInstance = new OtaUpdateManager();
		}
		return sInstance;
	}

	/** Links to the device and runs the update's steps, reporting each to the listener. */
	public void start(Context context, BluetoothDevice device, IOtaMessageListener listener) {
		// The singleton lives in a static field, so holding the application context rather than
		// the calling screen keeps that screen from being kept alive.
		mContext = context.getApplicationContext();
		mDevice = device;
		mListener = listener;
		// Each start makes a new ConnectionHandler and BtSmartService; the service reports link
		// events to mLinkHandler.
		mConnectionHandler = new ConnectionHandler("OtaUpdateManager");
		mBtSmart = new BtSmartService(mContext, mLinkHandler);
		// Resetting to idle matters because mLinkHandler and mGattHandler fail the update only
		// when the state is transfer in progress.
		State.setOtaState(State.OtaState.STATE_OTA_IDLE);
		connect();
	}

	public IOtaMessageListener getListener() {
		return mListener;
	}

	void connect() {
		State.setState(State.ConnectionState.STATE_CONNECTING);
		mBtSmart.connect(mDevice);
	}

	/**
	 * The mesh flag is ignored; this links the same way as connect().
	 */
	void connect(boolean meshDevice) {
		connect();
	}

	void disconnect() {
		mBtSmart.disconnect();
		State.setState(State.ConnectionState.STATE_DISCONNECTED);
	}

	boolean getIsMeshDevice() {
		return false;
	}

	boolean getHostValidation() {
		return false;
	}

	boolean isBonded() {
		return mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	boolean getRefreshAttributesDone() {
		return mRefreshAttributesDone;
	}

	void setRefreshAttributesDone(boolean done) {
		mRefreshAttributesDone = done;
	}

	/** Links again, so that the device's attributes are discovered anew. */
	void refreshAttribute() {
		mRefreshAttributesDone = true;
		disconnect();
		connect();
	}

	boolean getCsBlockSupported() {
		return mCsBlockSupported;
	}

	void setCsBlockSupported(boolean supported) {
		mCsBlockSupported = supported;
	}

	boolean getReadCskeyFromBootloader() {
		return mReadCskeyFromBootloader;
	}

	void setReadCskeyFromBootloader(boolean supported) {
		mReadCskeyFromBootloader = supported;
	}

	boolean getBootloaderSoftwareVersionSupported() {
		return mReadBootloaderSoftwareVersion;
	}

	void setReadBootloaderSoftwareVersion(boolean supported) {
		mReadBootloaderSoftwareVersion = supported;
	}

	void setCsrOtaVersion(boolean supported) {
		mCsrOtaVersion = supported;
	}

	// Application mode.
	void getSoftwareVersion() {
		read(REQ_SOFTWARE_VERSION, BtSmartUuid.DEVICE_INFORMATION_SERVICE, BtSmartUuid.SOFTWARE_REVISION);
	}

	void readAuthenticatedCharacteristicInApp() {
		// Without an earlier setCsrOtaVersion(true), nothing is requested and no version callback
		// follows.
		if (mCsrOtaVersion) {
			read(REQ_OTA_VERSION, BtSmartUuid.OTAU_APPLICATION_SERVICE, BtSmartUuid.OTAU_CSR_OTA_VERSION);
		}
	}

	void registerServiceChangedIndication() {
		// has() returns false while there is no GATT, so no registration is attempted before a
		// link exists.
		if (has(BtSmartUuid.GATT_SERVICE, BtSmartUuid.SERVICE_CHANGED)) {
			mBtSmart.requestCharacteristicNotification(REQ_NOTIFY, BtSmartUuid.GATT_SERVICE.getUuid(), BtSmartUuid.SERVICE_CHANGED.getUuid(), mGattHandler);
		}
	}

	void registerDataTransferNotification(UUID service) {
		mBtSmart.requestCharacteristicNotification(REQ_NOTIFY, service, BtSmartUuid.OTAU_DATA_TRANSFER.getUuid(), mGattHandler);
	}

	void readNextCsBlock() {
		read(REQ_CS_BLOCK, BtSmartUuid.OTAU_APPLICATION_SERVICE, BtSmartUuid.OTAU_APPLICATION_READCSBLOCK);
	}

	/** Asks for key keyIndex; the device answers on the data-transfer characteristic. The handle is not needed here. */
	void readCSKeys(int handle, int keyIndex) {
		// Queued before the write so that a fast answer still finds its index. Only the low 8 bits
		// of keyIndex are sent: 258 is sent as 2.
		mPendingKeys.add(keyIndex);
		write(REQ_CS_KEY, BtSmartUuid.OTAU_APPLICATION_SERVICE, BtSmartUuid.OTAU_APPLICATION_READCSKEY, new byte[]{(byte) keyIndex});
	}

	/** Switches the device to its boot loader, which drops the link; ConnectionHandler then links again. */
	void enableOTAMode() {
		// The state is set before the write, so it already reads set-mode when the write's result
		// or the dropped link arrives.
		State.setOtaState(State.OtaState.STATE_OTA_SET_MODE);
		write(REQ_SET_MODE, BtSmartUuid.OTAU_APPLICATION_SERVICE, BtSmartUuid.OTAU_CURRENT_APPLICATION, new byte[]{BOOTLOADER_APPLICATION});
	}

	// Boot-loader mode.
	void readAuthenticatedCharacteristic() {
		readBootloadVersion();
	}

	void readBootloadVersion() {
		read(REQ_BOOTLOADER_VERSION, BtSmartUuid.OTAU_BOOTLOADER_SERVICE, BtSmartUuid.OTAU_BOOTLOADER_SOFTWARE_VERSION);
	}

	void readTransferControlStatus() {
		read(REQ_TRANSFER_STATUS, BtSmartUuid.OTAU_BOOTLOADER_SERVICE, BtSmartUuid.OTAU_TRANSFER_CONTROL);
	}

	void registerBootloaderTransferControlNotifiocation() {
		mBtSmart.requestCharacteristicNotification(REQ_TRANSFER_STATUS, BtSmartUuid.OTAU_BOOTLOADER_SERVICE.getUuid(), BtSmartUuid.OTAU_TRANSFER_CONTROL.getUuid(), mGattHandler);
	}

	void readDataTransferCharacteristic() {
		read(REQ_DATA_READ, BtSmartUuid.OTAU_BOOTLOADER_SERVICE, BtSmartUuid.OTAU_DATA_TRANSFER);
	}

	void readCSKeysFromBootloaderService(int handle, int keyIndex) {
		// Same queueing as readCSKeys, but the write goes through the boot-loader service.
		mPendingKeys.add(keyIndex);
		write(REQ_CS_KEY, BtSmartUuid.OTAU_BOOTLOADER_SERVICE, BtSmartUuid.OTAU_APPLICATION_READCSKEY, new byte[]{(byte) keyIndex});
	}

	/** Sends the image to the boot loader in blocks, then completes the transfer. */
	public void startOta(File image) throws IncorrectImageException {
		byte[] data;
		try {
			// The whole image is read into memory; a read error becomes an IncorrectImageException
			// carrying its message.
			data = Files.readAllBytes(image.toPath());
		} catch (IOException e) {
			throw new IncorrectImageException(e.getMessage());
		}
		// An empty image is rejected before any state change or write.
		if (data.length == 0) {
			throw new IncorrectImageException();
		}
		State.setOtaState(State.OtaState.STATE_OTA_TRANSFER_IN_PROGRESS);
		mBlocksSent = 0;
		// Ceiling division: a 45-byte image gives (45 + 19) / 20 = 3 blocks, of 20, 20 and 5
		// bytes.
		mTotalBlocks = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
		// Order on the wire: the in-progress control value, then every block in file order, then
		// the complete value. All writes are requested in this one call; their results reach
		// mGattHandler later.
		write(REQ_TRANSFER_START, BtSmartUuid.OTAU_BOOTLOADER_SERVICE, BtSmartUuid.OTAU_TRANSFER_CONTROL, new byte[]{TRANSFER_IN_PROGRESS});
		for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
			// Math.min cuts the last block at the end of the data; for 45 bytes the offset 40
			// copies bytes 40 to 44.
			write(REQ_BLOCK, BtSmartUuid.OTAU_BOOTLOADER_SERVICE, BtSmartUuid.OTAU_DATA_TRANSFER,
					Arrays.copyOfRange(data, offset, Math.min(data.length, offset + BLOCK_SIZE)));
		}
		write(REQ_TRANSFER_DONE, BtSmartUuid.OTAU_BOOTLOADER_SERVICE, BtSmartUuid.OTAU_TRANSFER_CONTROL, new byte[]{TRANSFER_COMPLETE});
	}

	private boolean has(BtSmartUuid service, BtSmartUuid characteristic) {
		// A missing GATT, service or characteristic all give false.
		BluetoothGattService found = mBtSmart.getGatt() == null ? null : mBtSmart.getGatt().getService(service.getUuid());
		return found != null && found.getCharacteristic(characteristic.getUuid()) != null;
	}

	private void read(int id, BtSmartUuid service, BtSmartUuid characteristic) {
		mBtSmart.requestCharacteristicValue(id, service.getUuid(), characteristic.getUuid(), mGattHandler);
	}

	private void write(int id, BtSmartUuid service, BtSmartUuid characteristic, byte[] value) {
		mBtSmart.writeCharacteristicValue(id, service.getUuid(), characteristic.getUuid(), value, mGattHandler);
	}

	private static String hex(byte[] value, String separator) {
		StringBuilder out = new StringBuilder();
		for (byte b : value) {
			if (out.length() > 0) out.append(separator);
			// Masking with 0xFF prints each byte unsigned as two upper-case hex digits: {0x0A,
			// (byte) 0xFF} with ":" gives "0A:FF".
			out.append(String.format("%02X", b & 0xFF));
		}
		return out.toString();
	}

	private void onKey(byte[] value) {
		// The oldest pending index is removed even when there is no listener, keeping the queue in
		// step with the answers.
		Integer key = mPendingKeys.poll();
		if (key == null || mListener == null) return;
		if (key == 1) {
			mListener.onBtAddressUpdate(hex(value, ":"));
		} else if (key == 2) {
			// Read little-endian: {0x34, 0x12} gives 0x1234 = 4660; a one-byte value gives that
			// byte alone.
			mListener.onCrystalTrimUpdate((value[0] & 0xFF) | (value.length > 1 ? (value[1] & 0xFF) << 8 : 0));
		} else if (key == 17) {
			mListener.onIdentityRootUpdate(hex(value, ""));
		} else if (key == 18) {
			mListener.onEncryptionRootUpdate(hex(value, ""));
		}
	}

	private void fail() {
		State.setOtaState(State.OtaState.STATE_OTA_FAILED);
		if (mListener != null) mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_FAILED);
	}

	/** Link events: a link with discovered services goes to ConnectionHandler as STATE_CONNECTED, a lost one as STATE_DISCONNECTING. */
	private final Handler mLinkHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BtSmartService.MESSAGE_CONNECTED) {
				List<ParcelUuid> services = new ArrayList<>();
				List<ParcelUuid> characteristics = new ArrayList<>();
				// The service list holds every discovered service, but the characteristic list
				// holds only those of the application and boot-loader update services.
				for (BluetoothGattService service : mBtSmart.getGatt().getServices()) {
					services.add(new ParcelUuid(service.getUuid()));
					if (service.getUuid().equals(BtSmartUuid.OTAU_APPLICATION_SERVICE.getUuid())
							|| service.getUuid().equals(BtSmartUuid.OTAU_BOOTLOADER_SERVICE.getUuid())) {
						for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
							characteristics.add(new ParcelUuid(characteristic.getUuid()));
						}
					}
				}
				Bundle data = new Bundle();
				data.putParcelableArray("SERVUUID_ARRAY", services.toArray(new ParcelUuid[0]));
				data.putParcelableArray("CHARAUUID_ARRAY", characteristics.toArray(new ParcelUuid[0]));
				// REFRESH_ATTRIBUTE is always sent as false; only the done flag varies.
				data.putBoolean("REFRESH_ATTRIBUTE", false);
				data.putBoolean("REFRESH_ATTRIBUTE_DONE", mRefreshAttributesDone);
				Message connected = mConnectionHandler.obtainMessage(BluetoothProfile.STATE_CONNECTED);
				connected.setData(data);
				mConnectionHandler.sendMessage(connected);
			} else if (msg.what == BtSmartService.MESSAGE_DISCONNECTED) {
				// Pending keys are cleared so that answers on a new link are not matched to
				// requests from the old one.
				mPendingKeys.clear();
				// Only a drop during the transfer counts as failure; the drop after enableOTAMode,
				// for example, does not.
				if (State.getOtaState() == State.OtaState.STATE_OTA_TRANSFER_IN_PROGRESS) {
					fail();
				}
				mConnectionHandler.sendEmptyMessage(BluetoothProfile.STATE_DISCONNECTING);
			}
		}
	};

	/** Results of the requests, and the device's notifications. */
	private final Handler mGattHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The value is fetched before branching and may be null; only the transfer-status case
			// checks for that.
			byte[] value = msg.getData().getByteArray(BtSmartService.EXTRA_VALUE);
			// A failed request is handled before the id switch, whatever its id. It fails the
			// update only during a transfer, and msg.arg1 goes to the listener either way.
			if (msg.what == BtSmartService.MESSAGE_REQUEST_FAILED) {
				if (State.getOtaState() == State.OtaState.STATE_OTA_TRANSFER_IN_PROGRESS) fail();
				if (mListener != null) mListener.onOtaMessageUpdate(msg.arg1);
				return;
			}
			// With no listener, every result below is dropped, including the block count.
			if (mListener == null) return;
			switch (msg.arg1) {
				case REQ_SOFTWARE_VERSION:
					mListener.onSoftwareVersionUpdate(new String(value));
					break;
				case REQ_OTA_VERSION:
					// The first byte is shown unsigned in decimal: 0x81 gives "129".
					mListener.onCsrOtaVersionUpdate(String.valueOf(value[0] & 0xFF));
					break;
				case REQ_CS_BLOCK:
					mListener.onCsBlockData(value);
					break;
				case REQ_SET_MODE:
					mListener.onOtauEnabled(true);
					break;
				case REQ_BOOTLOADER_VERSION:
					mListener.onBootloaderVersionUpdate(new String(value));
					break;
				case REQ_TRANSFER_STATUS:
					// Serves both the status read and the status notification, widening the first
					// byte unsigned into a short.
					if (value != null) mListener.onOtaTransferControlStatus((short) (value[0] & 0xFF));
					break;
				case REQ_DATA_READ:
					onKey(value);
					break;
				case REQ_BLOCK:
					mBlocksSent++;
					// Integer percentage: after 2 of 3 blocks, 2 * 100 / 3 = 66.
					mListener.onOtaProgressUpdate(mBlocksSent, mTotalBlocks, mBlocksSent * 100 / mTotalBlocks);
					break;
				case REQ_TRANSFER_DONE:
					// Completion is set when the complete value's write succeeds, after every
					// block write before it.
					State.setOtaState(State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE);
					mListener.onOtaStateUpdate(State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE);
					break;
				default:
					// Notifications on the data-transfer characteristic carry the keys asked for.
					if (msg.what == BtSmartService.MESSAGE_CHARACTERISTIC_VALUE && BtSmartUuid.OTAU_DATA_TRANSFER.getUuid()
							.equals(msg.getData().getSerializable(BtSmartService.EXTRA_CHARACTERISTIC_UUID))) {
						// Key answers that arrive as notifications on the data-transfer
						// characteristic go to onKey like a direct read. Other unmatched results
						// are ignored.
						onKey(value);
					}
					break;
			}
		}
	};
}
