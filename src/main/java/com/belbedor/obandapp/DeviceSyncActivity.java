/*
 * Finds nearby devices, lists them, and connects to the one tapped or, on its own, to the last
 * device used, whose MAC is saved in preferences. While connected, the device reports step and
 * sleep records, and these are stamped with the current user and stored in the local database.
 * When the device reports that sync is finished, the link is dropped and unsent sport, sleep and
 * diet records are uploaded one after another. Each upload runs on a worker thread and posts a
 * message to the main-thread handler, which marks the sent records and starts the next stage. The
 * diet stage ends the screen, and a failure at any stage stops the chain with a toast.
 */
package com.belbedor.obandapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.DietItem;
import com.belbedor.bean.ResultEntity;
import com.belbedor.bean.SleepItem;
import com.belbedor.bean.SleepSetting;
import com.belbedor.bean.SportItem;
import com.belbedor.bean.SportSetting;
import com.belbedor.bean.User;
import com.belbedor.biz.session.BizDietDataSession;
import com.belbedor.biz.session.BizSleepDataSession;
import com.belbedor.biz.session.BizSportsDataSession;
import com.belbedor.db.BelbedorDBManager;
import com.belbedor.device.DeviceManager;
import com.belbedor.device.BelbedorDevice;
import com.belbedor.network.Connection;
import com.belbedor.network.NetAccessException;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.GsonUtils;
import com.belbedor.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceSyncActivity extends BaseActivity implements IBaseView.InitUI,BelbedorDevice.BelbedorDeviceCallback{
    private String TAG = DeviceSyncActivity.class.getName();
    private ListView listViewDevices = null;
    private BaseAdapter mAdapter;
    /**
     * deviceNameList and deviceList are appended together in foundDevice, so one position refers
     * to the same device in both; the adapter shows the names and the click handler reads the
     * devices.
     */
    private List<String> deviceNameList = new ArrayList<String>();
    List<BelbedorDevice> deviceList = new ArrayList<BelbedorDevice>();
    /**
     * The device currently linked, or null; connectDevice, onDisconnected, onSyncFinished and
     * onDestroy keep it current so that an old link is released before a new one or on exit.
     */
    private BelbedorDevice connectedDevice = null;
    DeviceManager deviceManager =  new DeviceManager();
    
    /**
     * Each upload stage has a success code and a failure code; every stage's success code starts
     * the next stage, and each failure code stops the chain.
     */
    private static final int UPLOADSPORTSUCCESS = 0;
    private static final int UPLOADSPORTFAIL = 1;
    
    private static final int UPLOADSLEEPSUCCESS = 2;
    private static final int UPLOADSLEEPFAIL = 3;
    
    private static final int UPLOADDIETSUCCESS = 4;
    private static final int UPLOADDIETFAIL = 5;
    
    /**
     * Each worker thread stores its server reply and the list it sent in these fields before
     * posting an empty message; the handler reads them back, since the message itself carries no
     * data.
     */
    private String uploadSportResult =  null;
    private   List<SportItem> sportList = null;
    
    private String uploadSleepResult =  null;
    private  List<SleepItem> sleepList = null;
    
    private String uploadDietResult =  null;
    private  List<DietItem> dietList = null;

    
    /**
     * Built without an explicit Looper during activity construction, so it runs on the main
     * thread. That allows dialog, toast and finish calls, and makes the stages run in a strict
     * sport, sleep, diet order.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            ResultEntity entity = null;
            switch (msg.what) {
                case UPLOADSPORTSUCCESS:
                    // A null reply skips marking. A reply whose code is not "ok" leaves the
                    // records unmarked, so they are picked up again by a later sync, but the chain
                    // still moves on.
                    if(uploadSportResult!=null){
                        
                        entity = GsonUtils.jsonToObject(uploadSportResult, ResultEntity.class);
                        if("ok".equals(entity.getCode())){
                            mDBManager.updateStepItemForUpload(sportList,true);
                        }
                    }
                    uploadSleepData();
                    break;
                    
                // The progress dialog is closed here because no further stage will run.
                case UPLOADSPORTFAIL:
                    dismissLoadingDialog();
                    BaseToast.showBottomLongToast(R.string.sydatatoserverfailtxt);
                    break;
                    
                    
                case UPLOADSLEEPSUCCESS:
                    if(uploadSleepResult!=null){
                        
                        entity = GsonUtils.jsonToObject(uploadSleepResult, ResultEntity.class);
                        if("ok".equals(entity.getCode())){
                            mDBManager.updateSleepItemForUpload(sleepList,true);
                        }
                    }
                    uploadDietData();
                    break;
                    
                case UPLOADSLEEPFAIL:
                    dismissLoadingDialog();
                    BaseToast.showBottomLongToast(R.string.sydatatoserverfailtxt);
                    break;
                    
                    
                case UPLOADDIETSUCCESS:
                    // The last stage closes the dialog, reports completion and finishes the screen
                    // whether or not the diet reply was "ok".
                    dismissLoadingDialog();
                    if(uploadDietResult!=null){
                        
                        entity = GsonUtils.jsonToObject(uploadDietResult, ResultEntity.class);
                        if("ok".equals(entity.getCode())){
                            mDBManager.updateDietItemForUpload(dietList,true);
                        }
                    }
                    BaseToast.showBottomLongToast(R.string.sydatatoserverfinishtxt);
                    finish();
                    break;
                    
                case UPLOADDIETFAIL:
                    dismissLoadingDialog();
                    BaseToast.showBottomLongToast(R.string.sydatatoserverfailtxt);
                    break;
        
                default:
                    break;
            }
        };
        
    };
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.text_sync);
        setTitleBgColor(getResources().getColor(R.color.baseframebuttontxtselectedcolor));
        showContentView(R.layout.device_sync, this);
        
        // Settings for today and the user are loaded once and held as finals, so every device
        // found gets the same settings and user attached before it is listed.
        BelbedorDBManager dbManager = new BelbedorDBManager(this);
        final SleepSetting sleepSetting = dbManager.getSleepSetting(new Date(), mUserId);
        final SportSetting sportSetting = dbManager.getSportsSetting(new Date(), mUserId);
        final User user = dbManager.getUserById(mUserId);
        
        
        deviceManager.setDeviceFoundListener(new DeviceManager.DeviceFoundListener(){
            @Override
            public void foundDevice(final BelbedorDevice device) {
                // A device already listed under the same MAC is ignored, so repeated scan results
                // do not add duplicate rows.
                for(BelbedorDevice toDevice: deviceList){
                    if(toDevice.getMac().equals(device.getMac())	){
                        return;
                    }
                }
                
                
                device.setSleepSetting(sleepSetting);
                device.setSportSetting(sportSetting);
                device.setUser(user);
                
                deviceList.add(device);
                String name = device.getName();
                // A null or empty name is shown as "Unknow", giving a row such as "Unknow(" + MAC
                // + ")".
                if(name==null || name.equals("")){
                    name = "Unknow";
                }
                deviceNameList.add(name+"("+device.getMac()+")");
                
                // The adapter refresh runs on the UI thread. A device whose MAC matches the saved
                // "current_device_ID" is connected with no tap needed.
                runOnUiThread(new Runnable(){
                    
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        // reconnect automatically to the last used device
                        String lastDeviceId = SharedPreferenceUtils.getValueByKey(DeviceSyncActivity.this, "current_device_ID");
                        if(lastDeviceId!=null && lastDeviceId.equals(device.getMac())){
                            connectDevice(device);
                        }
                        
                    }
                });
            }
            
        });
        // If the scan cannot start, the user is asked to turn on Bluetooth and the screen closes.
        if(!deviceManager.scanDevices(this)){
            BaseToast.showBottomLongToast(getResources().getString(R.string.startbluetoothtxt));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Scanning stops and any live link is dropped before the base class tears down.
        deviceManager.stopScan();
        if(connectedDevice != null){
            connectedDevice.disconnect();
        }
        super.onDestroy();
    }
    
    private void connectDevice(BelbedorDevice device){
        showLoadingDialog(getResources().getString(R.string.devicesyncdatatxt));
        // An earlier link is released before the new one takes its place.
        if(connectedDevice != null){
            connectedDevice.disconnect();
        }
        // This activity is passed both as the context and as the callback that receives records
        // and link events.
        device.connect(this, this);
        Log.d(TAG, device.getMac());
        // The MAC is saved before the link completes, so the next scan reconnects to this device
        // even if this attempt fails.
        SharedPreferenceUtils.putValueAndKey(this, "current_device_ID", device.getMac());
        connectedDevice = device;
    }

    @Override
    public void initUi() {
        listViewDevices = (ListView)findViewById(R.id.list_devices);
        mAdapter = new ArrayAdapter<String>(this, 
                                    android.R.layout.simple_expandable_list_item_1, 
                                    deviceNameList);
        listViewDevices.setAdapter(mAdapter);
        listViewDevices.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position is valid for deviceList because the shown names were appended in
                // the same order.
                BelbedorDevice device =  deviceList.get(position);
                connectDevice(device);
            }
        });
    }

    @Override
    public void onStepItemSave(SportItem stepItem) {
        // Each record is tagged with the current user id before it is stored.
        BelbedorDBManager dbManager = new BelbedorDBManager(this);
        stepItem.setUserId(mUserId);
        dbManager.addStepItem(stepItem);
        Log.d(TAG, "onStepItemSave");
    }

    @Override
    public void onSleepItemSave(SleepItem sleepItem) {
        BelbedorDBManager dbManager = new BelbedorDBManager(this);
        sleepItem.setUserId(mUserId);
        dbManager.addSleepItem(sleepItem);
        Log.d(TAG, "onSleepItemSave");
    }

    @Override
    public void onConnected() {
        
    }

    @Override
    public void onDisconnected() {
        // Clearing the field stops onDestroy or a later connectDevice from disconnecting this
        // device again; the dialog is closed on the UI thread.
        connectedDevice = null;
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                dismissLoadingDialog();
            }
            
        });
    }

    @Override
    public void onConnectFailed(String error, String cause) {
        
    }
    
    @Override
    public void onSyncFinished() {
        // The link is dropped and cleared before the upload chain starts on the UI thread.
        if(connectedDevice != null){
            connectedDevice.disconnect();
            connectedDevice = null;
        }
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                dismissLoadingDialog();
                uploadSportData();
            }
            
        });
        
    }
    
    
    public   void uploadSportData() {
        
        // Opens the dialog that stays up through all three stages; each stage dismisses it only on
        // failure or at the final step.
        showNoDismissLoadingDialog(false, getResources().getString(R.string.sydatatoservertxt));
        if (Connection.isNetworkConnected(mContext)) {
            
            new Thread(){
                public void run() {
                    // Runs on a worker thread; only records not yet uploaded for this user are
                    // read.
                    sportList = mDBManager.getStepItemsNotUpLoadByUser(mUserId);
                    if(sportList != null && sportList.size() > 0){
                        
                        BizSportsDataSession sportsDataSession = new BizSportsDataSession(mContext);
                        try {
                            uploadSportResult = 
                                    sportsDataSession.uploadSports(sportList,SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"));
                            handler.sendEmptyMessage(UPLOADSPORTSUCCESS);
                        } catch (NetAccessException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(UPLOADSPORTFAIL);
                        }
                    }else{
                        // With nothing to send, success is posted without a reply, so the handler
                        // skips marking and moves to the next stage.
                        handler.sendEmptyMessage(UPLOADSPORTSUCCESS);
                    }
                };
            }.start();
        } else {
            dismissLoadingDialog();
            BaseToast.showBottomLongToast(R.string.netisnotrighttxt);
        }
    }
    
    
    
    public  void uploadSleepData() {
        // Called from the handler, so it reuses the dialog already shown and checks the network
        // again before starting its worker.
        if (Connection.isNetworkConnected(mContext)) {
            
            new Thread(){
                public void run() {
                     sleepList = mDBManager.getSleepItemNotUpLoadByUser(mUserId);
                    if(sleepList != null && sleepList.size() > 0){
                        
                        BizSleepDataSession sleepDataSession = new BizSleepDataSession(mContext);
                        try {
                             uploadSleepResult = 
                                    sleepDataSession.uploadSleep(sleepList,SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"));
                            handler.sendEmptyMessage(UPLOADSLEEPSUCCESS);
                        } catch (NetAccessException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(UPLOADSLEEPFAIL);
                        }
                    }else{
                        handler.sendEmptyMessage(UPLOADSLEEPSUCCESS);
                    }
                };
            }.start();
        } else {
            dismissLoadingDialog();
            BaseToast.showBottomLongToast(R.string.netisnotrighttxt);
        }
    }
    
    public  void uploadDietData() {
        if (Connection.isNetworkConnected(mContext)) {
            
            new Thread(){
                public void run() {
                    // The diet records are read here, although the device callbacks shown store
                    // only steps and sleep.
                    dietList = mDBManager.getDietItemNotUpLoadByUser(mUserId);
                    if(dietList != null && dietList.size() > 0){
                        
                        BizDietDataSession dietDataSession = new BizDietDataSession(mContext);
                        try {
                            uploadDietResult = 
                                    dietDataSession.uploadDiet(dietList,SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"));
                            handler.sendEmptyMessage(UPLOADDIETSUCCESS);
                        } catch (NetAccessException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(UPLOADDIETFAIL);
                        }
                    }else{
                        handler.sendEmptyMessage(UPLOADDIETSUCCESS);
                    }
                };
            }.start();
        } else {
            dismissLoadingDialog();
            BaseToast.showBottomLongToast(R.string.netisnotrighttxt);
        }
        
    }

}
