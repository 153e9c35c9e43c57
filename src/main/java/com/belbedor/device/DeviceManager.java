package com.belbedor.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Set;

public class DeviceManager {

	private static String TAG = DeviceManager.class.getName();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private DeviceFoundListener deviceFoundListener;
	private BluetoothAdapter.LeScanCallback mScanCallBack = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.d(TAG, device.getName() + ",address:" + device.getAddress()
					+ ",uuid:" + device.getUuids());
			// Results arriving before a listener is set are dropped.
			if (deviceFoundListener != null) {
				// Only the exact name "Belbedor" maps to BelbedorT1Device; every other device, including
				// unnamed ones, becomes a FiiBandDevice.
				if (device.getName() != null
						&& device.getName().equals("Belbedor")) {
					BelbedorDevice obt = new BelbedorT1Device();
					obt.setMac(device.getAddress());
					obt.setName(device.getName());
					obt.setType("Belbedor");
					if (device.getUuids() != null) {
						obt.setUuid(Arrays.toString(device.getUuids()));
					}
					deviceFoundListener.foundDevice(obt);
				}else{
					BelbedorDevice obt = new FiiBandDevice();
					obt.setMac(device.getAddress());
					obt.setName(device.getName());
					obt.setType("Fiiband");
					if (device.getUuids() != null) {
						obt.setUuid(Arrays.toString(device.getUuids()));
					}
					deviceFoundListener.foundDevice(obt);
				}
			}
		}
	};

	/**
	 * Stops the scan with the same callback instance; without an adapter there is none to stop.
	 */
	public void stopScan() {
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.stopLeScan(mScanCallBack);
	}

	

	/**
	 * Returns false when the adapter is disabled or scanning cannot start; any exception, including
	 * a null adapter, is logged.
	 */
	public boolean scanDevices(Context ctx) {
		try {
			// 获取蓝牙适配器
			mBluetoothManager = (BluetoothManager) ctx
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			// 蓝牙未打开
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				Log.d(TAG, "蓝牙未打开！");
				return false;
			}
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
					.getBondedDevices();
			Log.d(TAG, "已匹配的设备数量:" + pairedDevices.size());
			mBluetoothAdapter.startLeScan(mScanCallBack);
		} catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage(), ex);
			return false;
		}
		return true;
	}

	public void setDeviceFoundListener(DeviceFoundListener deviceFoundListener) {
		this.deviceFoundListener = deviceFoundListener;
	}

	public interface DeviceFoundListener {

		void foundDevice(BelbedorDevice device);

	}
}
