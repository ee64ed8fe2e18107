/*
 * Callback contract through which OTA code reports connection and bond state, versions, progress,
 * device keys, transfer status, errors and the start of an update. ConnectionHandler calls
 * onConnectionStateUpdate, onBondStateUpdate and onOtauStarted, and only when the manager's
 * listener is non-null.
 */
package com.brirafen.monstax.OTAU;

public interface IOtaMessageListener {

	/**
	 * ConnectionHandler passes BluetoothProfile state values, or -1 when no OTA service is found.
	 */
	public abstract void onConnectionStateUpdate(int state);
	public abstract  void onSoftwareVersionUpdate(String version);
	public abstract  void onApplicationVersionUpdate(String version);
	public abstract  void onCsrOtaVersionUpdate(String version);
	public abstract  void onOtaProgressUpdate(int blocksSent, int totalBlocks,int percentageComplete);
	public abstract  void onOtauEnabled(boolean enabled);
	public abstract  void onBondStateUpdate(int bondState);
	public abstract  void onCrystalTrimUpdate(int trim);
	public abstract  void onBtAddressUpdate(String address);
	public abstract void  onIdentityRootUpdate(String identityResult);
	public abstract  void onEncryptionRootUpdate(String encryptionResult);
	public abstract void onCsBlockData(byte[] data);
	public abstract void onOtaTransferControlStatus (short errorcode);
	public abstract void onOtaStateUpdate(State.OtaState state);
	public abstract void onOtauStarted();
	public abstract void onBootloaderVersionUpdate(String version);
	public abstract void onOtaMessageUpdate(int errorcode);

}
