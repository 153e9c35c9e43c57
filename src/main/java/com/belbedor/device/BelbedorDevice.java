package com.belbedor.device;

import android.content.Context;

import com.belbedor.bean.SleepItem;
import com.belbedor.bean.SleepSetting;
import com.belbedor.bean.SportItem;
import com.belbedor.bean.SportSetting;
import com.belbedor.bean.User;

/**
 * Base of the band classes: what the scan found, the user and targets the sync runs for, and the
 * context and callback of the current connection. A subclass speaks the band's protocol.
 */
public abstract class BelbedorDevice {

	private String mac;
	private String name;
	private String type;
	private String uuid;
	private User user;
	private SportSetting sportSetting;
	private SleepSetting sleepSetting;

	protected Context mContext;
	private BelbedorDeviceCallback callback;

	/**
	 * Keeps the context and the callback; a subclass then opens its link to the band.
	 */
	public void connect(Context ctx, BelbedorDeviceCallback callback) {
		this.mContext = ctx;
		this.callback = callback;
	}

	/**
	 * The base holds no link; a subclass closes its own. The callback stays, so the end of a sync
	 * can still be reported after the link is closed.
	 */
	public void disconnect() {
	}

	public BelbedorDeviceCallback getCallback() {
		return callback;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setSportSetting(SportSetting sportSetting) {
		this.sportSetting = sportSetting;
	}

	public void setSleepSetting(SleepSetting sleepSetting) {
		this.sleepSetting = sleepSetting;
	}

	/**
	 * What a band reports while it syncs. Calls may come on a Bluetooth thread.
	 */
	public interface BelbedorDeviceCallback {

		void onStepItemSave(SportItem stepItem);

		void onSleepItemSave(SleepItem sleepItem);

		void onConnected();

		void onDisconnected();

		void onConnectFailed(String error, String cause);

		void onSyncFinished();
	}
}
