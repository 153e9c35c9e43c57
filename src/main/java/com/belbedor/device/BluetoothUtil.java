package com.belbedor.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BluetoothUtil {

	/**
	 * Asks the gatt to read the characteristic; the value arrives in onCharacteristicRead.
	 */
	public static boolean readCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		return gatt.readCharacteristic(characteristic);
	}
}
