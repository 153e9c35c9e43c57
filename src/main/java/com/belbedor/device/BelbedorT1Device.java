/*
 * Connects to a Bluetooth LE step-counting device by MAC address over GATT, sets its clock, then
 * pulls stored step records one read at a time and hands them to the callback as hourly SportItem
 * objects. The flow runs through mGattCallback: connect starts connectGatt, the connected state
 * triggers service discovery, and discovery resolves the timer and step characteristics and writes
 * the current time. Completion of that write starts the first read of the step characteristic, and
 * each read result is parsed by readDeviceData, which either reads again or disconnects and
 * reports onSyncFinished. The GATT client and both characteristics are shared fields set by these
 * callbacks, so the write and read steps depend on discovery having completed first.
 */
package com.belbedor.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belbedor.bean.SportItem;
import com.belbedor.bean.User;
import com.belbedor.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class BelbedorT1Device extends BelbedorDevice {

    private static String TAG = DeviceManager.class.getName();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by connect and cleared by disconnect and by the disconnected-state callback; the
     * callback treats null as a link this class has already closed.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Both characteristic fields are filled only in onServicesDiscovered, and the time write and
     * step reads use them afterwards.
     */
    private BluetoothGattCharacteristic mCharacteristicForTimer;
    private BluetoothGattCharacteristic mCharacteristicForStep;

    /**
     * The service and both characteristics are matched against these strings, parsed with
     * UUID.fromString at each lookup or comparison.
     */
    private static String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static String UUID_TIMER_CHARACTERISTIC = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static String UUID_STEP_CHARACTERISTIC = "0000fff2-0000-1000-8000-00805f9b34fb";

    @Override
    public void connect(Context ctx,
                        BelbedorDeviceCallback callback) {
        super.connect(ctx, callback);
        mBluetoothManager = (BluetoothManager) ctx
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // With no adapter or no MAC only a warning is logged: no connection starts and no callback
        // is invoked.
        if (mBluetoothAdapter == null || getMac() == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
        } else {
            BluetoothDevice device = mBluetoothAdapter
                    .getRemoteDevice(getMac());
            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
            }
            // autoConnect is false, so this is a direct connection attempt; its progress arrives
            // in mGattCallback, starting with onConnectionStateChange.
            mBluetoothGatt = device
                    .connectGatt(ctx, false, mGattCallback);
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // Nulling the field after close makes any later onConnectionStateChange take its null
        // branch and only report onDisconnected.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public void writeCurrentTimeToDevice() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so w is 0 for Sunday through 6 for
        // Saturday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        // Seven bytes: year minus 2000 (year 2000+n is sent as n), month made 1-based because
        // Calendar months start at 0, day, 24-hour hour, minute, second, then weekday.
        byte[] buf = new byte[]{(byte) (cal.get(Calendar.YEAR) - 2000),
                (byte) (cal.get(Calendar.MONTH) + 1),
                (byte) cal.get(Calendar.DAY_OF_MONTH),
                (byte) cal.get(Calendar.HOUR_OF_DAY),
                (byte) cal.get(Calendar.MINUTE),
                (byte) cal.get(Calendar.SECOND), (byte) w};
        // The write completes in onCharacteristicWrite, which issues the first step read, so this
        // call is what starts the sync.
        writeDataToDevice(buf, mCharacteristicForTimer);
    }

    /**
     * The write is asynchronous: a false return only means the request was not started, and the
     * outcome arrives in onCharacteristicWrite.
     */
    public void writeDataToDevice(byte[] data,
                                  BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(data);
        Log.d(TAG,
                "writeDataToDevice:" + StringUtils.bytesToHexString(data)
                        + ",UUID:"
                        + characteristic.getUuid().toString());
        if (mBluetoothGatt.writeCharacteristic(characteristic) == false) {
            Log.d(TAG, "writeDataToDevice failed");
        }
    }

    public void writeUINT8DataToDevice(byte[] data,
                                       BluetoothGattCharacteristic characteristic) {
        // Each byte is stored as an unsigned 8-bit value at its own offset. The value is first
        // sized to data, since setValue at an offset past the old value's end is refused.
        characteristic.setValue(new byte[data.length]);
        for (int i = 0; i < data.length; i++)
            characteristic.setValue(data[i], BluetoothGattCharacteristic.FORMAT_UINT8, i);
        mBluetoothGatt.writeCharacteristic(characteristic);
        Log.d(TAG,
                "writeUINT8DataToDevice:" + StringUtils.bytesToHexString(data)
                        + ",UUID:"
                        + characteristic.getUuid().toString());
    }

    /**
     * Handles both read results and notifications; an empty or null value is ignored, and
     * timer-characteristic data is only logged.
     */
    private void readDeviceData(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data == null || data.length <= 0) {
            return;
        }
        Log.d(TAG, "readDeviceData:" + StringUtils.bytesToHexString(data)
                + ",UUID:"
                + characteristic.getUuid().toString());
        if (characteristic.getUuid().equals(
                UUID.fromString(UUID_TIMER_CHARACTERISTIC))) {

        } else if (characteristic.getUuid().equals(
                UUID.fromString(UUID_STEP_CHARACTERISTIC))) {
            // 计步特征
            if (data.length < 6) {
                Log.w(TAG, "step data too short, length:" + data.length);
                return;
            }
            // A step record holds a big-endian count in bytes 0-1, month in byte 2, day in 3,
            // start hour in 4, start minute in 5, byte 6 unused here, and one minute's steps per
            // byte from byte 7. For example bytes 0x01, 0x02 give 1*256+2 = 258.
            int indexLength = (data[0] & 0xff) * 256 + (data[1] & 0xff);

            // Month and day both zero mark the end of stored data: the link is closed before
            // onSyncFinished is reported.
            if (data[2] == 0 && data[3] == 0) {
                disconnect();
                if (getCallback() != null) {
                    getCallback().onSyncFinished();
                }
                Log.d(TAG, "year==month==0 sync finished.");
                return;
            }

            // These are read as signed bytes, so values from 0 to 127 come through unchanged.
            int month = data[2];
            int day = data[3];
            int hour = data[4];
            int minute = data[5];
            int stepCount = 0;
            // Each byte adds one minute of steps, read as unsigned 0-255. When the minute reaches
            // 59 or the last byte is read, the sum is emitted for the current hour, then the
            // minute resets to 0 and the hour advances. For example, with start minute 58 and
            // bytes 7, 8 and 9: byte 7 moves the minute to 59, byte 8 closes hour h with bytes
            // 7+8, and byte 9, the last, closes hour h+1 alone.
            for (int i = 7; i < data.length; i++) {
                stepCount += data[i] & 0xff;
                if (minute >= 59 || i >= (data.length - 1)) {
                    // Hours that sum to zero steps produce no item.
                    if (stepCount > 0) {
                        // The record carries no year, so the current year is used; month 3 and day
                        // 5 give "<year>-3-5", parsed with the yyyy-MM-dd pattern.
                        String dateString = StringUtils.dateToString(
                                new Date(), "yyyy")
                                + "-" + month + "-" + day;
                        SportItem stepItem = new SportItem();
                        stepItem.setItemDate(StringUtils.stringToDate(
                                dateString, "yyyy-MM-dd"));
                        stepItem.setStepCount(stepCount);
                        stepItem.setHour(hour);
                        // Calories from the user's weight (kg) and step length (cm, empty = 50 as
                        // on the home screen) over the hour's distance.
                        User user = getUser();
                        // A non-empty value that is not a number makes Float.parseFloat throw
                        // NumberFormatException.
                        float weight = TextUtils.isEmpty(user.getWeight()) ? 0f : Float.parseFloat(user.getWeight());
                        float stepLength = TextUtils.isEmpty(user.getStepDistance()) ? 50f : Float.parseFloat(user.getStepDistance());
                        // Distance is steps times step length, for example 1200 steps at 50 cm
                        // gives 60000.
                        stepItem.setCalorie(String.valueOf(Calories.getSportCaloriesBorn(60, weight, stepCount * stepLength)));
                        if (getCallback() != null) {
                            getCallback().onStepItemSave(stepItem);
                        }
                        Log.d(TAG, "addStepItem,date:" + dateString + ",hour:" + stepItem.getHour() + ",stepCount:" + stepItem.getStepCount());

                    }
                    stepCount = 0;
                    minute = 0;
                    hour++;
                } else {
                    minute++;
                }
            }
            // The count comes from two unsigned bytes, so it is 0 to 65535 and exactly one branch
            // runs: zero ends the sync, and any other value reads the step characteristic again,
            // whose result returns here through onCharacteristicRead.
            if (indexLength == 0) {
                Log.d(TAG, "indexLength==0 sync finished.");
                disconnect();
                if (getCallback() != null) {
                    getCallback().onSyncFinished();
                }
            } else if (indexLength >= 1) {
                BluetoothUtil.readCharacteristic(mBluetoothGatt,
                        mCharacteristicForStep);
            }
        }
    }

    /**
     * These callbacks drive the whole sequence from connection to sync end.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(
                BluetoothGatt gatt, int status,
                int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, "onConnectionStateChange : gatt=" + gatt + ",  newState=" + newState);
            if (mBluetoothGatt == null) {
                Log.d(TAG, "mBluetoothGatt is null.");
                if (getCallback() != null) {
                    getCallback().onDisconnected();
                }
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Connected to GATT server.");
                // The result of discovery arrives in onServicesDiscovered.
                Log.d(TAG, "Attempting to start service discovery:"
                        + mBluetoothGatt.discoverServices()
                );
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The client is closed and nulled here, so later state callbacks take the null
                // branch.
                mBluetoothGatt.close();
                mBluetoothGatt = null;

                if (getCallback() != null) {
                    getCallback().onDisconnected();
                }
                Log.d(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt,
                                         int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(TAG, "onServicesDiscovered :  status=" + status);
            // Services are only logged when discovery succeeded; the lookup below runs whatever
            // the status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (gatt.getServices() == null) {
                    return;
                }
                for (BluetoothGattService iGattService : gatt.getServices()) {
                    Log.d(TAG, "found service:" + iGattService.getUuid());
                    if (iGattService.getCharacteristics() != null) {
                        for (BluetoothGattCharacteristic iGattCharacteristic : iGattService
                                .getCharacteristics()) {
                            Log.d(TAG, "characteristic:"
                                    + iGattCharacteristic.getUuid());
                        }
                    }
                }
            }

            BluetoothGattService gattService = mBluetoothGatt
                    .getService(UUID
                            .fromString(UUID_SERVICE));
            // A missing service is reported with the SERVICE_NOT_FOUND code and the link is
            // closed.
            if (gattService == null) {
                if (getCallback() != null) {
                    getCallback().onConnectFailed("SERVICE_NOT_FOUND",
                            UUID_SERVICE + " service not found.");
                }
                disconnect();
                return;
            } else {
                // 时间特征
                mCharacteristicForTimer = gattService
                        .getCharacteristic(UUID
                                .fromString(UUID_TIMER_CHARACTERISTIC));
                if (mCharacteristicForTimer == null) {
                    if (getCallback() != null) {
                        getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND",
                                UUID_TIMER_CHARACTERISTIC + " characteristic  not found.");
                    }
                    disconnect();
                    return;
                }
                // 计步特征
                mCharacteristicForStep = gattService
                        .getCharacteristic(UUID
                                .fromString(UUID_STEP_CHARACTERISTIC));
                // Here only a disconnect is requested and the client stays open; the resulting
                // STATE_DISCONNECTED callback closes and clears it.
                if (mCharacteristicForStep == null) {
                    if (getCallback() != null) {
                        getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND",
                                UUID_STEP_CHARACTERISTIC + " characteristic  not found.");
                    }
                    mBluetoothGatt.disconnect();

                    return;
                }
                // Reached only when the service and both characteristics were found, so the time
                // write has its target.
                writeCurrentTimeToDevice();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead,status:" + status);
            // Only successful reads are parsed; for any other status nothing more is requested
            // here and the read chain stops.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                readDeviceData(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite,status:" + status);
            // Only a completed timer write, whatever its status, leads to the first step read.
            if (characteristic.getUuid().equals(
                    UUID.fromString(UUID_TIMER_CHARACTERISTIC))) {
                BluetoothUtil.readCharacteristic(mBluetoothGatt,
                        mCharacteristicForStep);
            }
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications go through the same parsing as read results, including the follow-up
            // read or finish.
            readDeviceData(characteristic);
        }

        // This and the remaining overrides only call the base implementation.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };
}
