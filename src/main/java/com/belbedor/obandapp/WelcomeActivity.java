/*
 * Startup screen that asks the server for the latest app version and then routes the user. If the
 * reply is null, has no result, has a code other than "ok", or reports no higher version, a
 * message posted after one second opens the main screen when a user id is stored, or the
 * login/register screen otherwise. A higher server version shows either a forced or an optional
 * update dialog. Choosing to update goes through a size tip dialog when getNetWorkType returns 0,
 * then hands mAppVersion to UpdateManager. mAppVersion, set only on an "ok" reply, is shared by
 * all dialog listeners, and updateTo ends with finish on a forced update or with routing
 * otherwise.
 */
package com.belbedor.obandapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.RspGetAppVersion;
import com.belbedor.biz.session.BizMessageSession;
import com.belbedor.bizcallback.message.BizGetAppVersionCallBack;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.APKUtils;
import com.belbedor.utils.BaseDialog;
import com.belbedor.utils.FileUtils;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.UpdateManager;

/**
 * 程序启动页面
 * 
 */
public class WelcomeActivity extends BaseActivity implements IBaseView.InitUI,
        BizGetAppVersionCallBack
{
    /**
     * Message code that triggers routing to the main or login screen.
     */
    private static final int TOWHITCH = 0;

    public static final String TAG = "WelcomeActivity";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * routing runs on the main thread.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case TOWHITCH:
                    // Only checks for a non-empty stored "currentuserid"; no server check is made.
                    if (verifyLogin())
                    {
                        Intent toMain = new Intent(WelcomeActivity.this,
                                MainActivity.class);
                        startActivity(toMain);
                        // Finishing keeps Back from returning to this screen.
                        finish();
                    }
                    else
                    {
                        // 需要登录
                        Intent toLoginOrRegister = new Intent(
                                WelcomeActivity.this,
                                LoginOrRegisterActivity.class);
                        startActivity(toLoginOrRegister);
                        finish();
                    }
                    break;
            }
        }
    };
    
    /**
     * Compared with getUpdatetype; any other value is handled as an optional update.
     */
    public static final int FORCE_UPDATE = 1;

    /**
     * The forced dialog's only action leads to the download path.
     */
    private BaseDialog.IOnDialogClick mUpdateListener = new BaseDialog.IOnDialogClick()
    {

        @Override
        public void onClick()
        {
            show3GTipsDialog();

        }
    };
    
    BaseDialog.IDoubleDialogClick mIDoubleDialogClick = new BaseDialog.IDoubleDialogClick()
    {
        
        @Override
        public void onOk()
        {
            show3GTipsDialog();
        }
        
        // Declining an optional update goes to updateTo, which routes at once because the type is
        // not forced.
        @Override
        public void onCancle()
        {
            updateTo();
        }
    };

    /**
     * Runs after the update manager's dialog closes, so a forced update ends the app and an
     * optional one continues to routing.
     */
    DialogInterface.OnDismissListener mUpdateDismissListener = new DialogInterface.OnDismissListener()
    {

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            updateTo();
        }
    };

    private RspGetAppVersion.AppVersion mAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleVisiable(View.GONE);
        showContentView(R.layout.welcome, this);
        getAppVersion();

    }
    
    /**
     * 获取app服务器版本号
     */
    private void getAppVersion()
    {
        BizMessageSession messageSession = new BizMessageSession(mContext);
        messageSession.getAppVersion(this);
    }

    @Override
    public void initUi()
    {

    }

    /**
     * 验证用户是否登陆过
     */
    public boolean verifyLogin()
    {
        String currentUserId = SharedPreferenceUtils.getValueByKey(mContext,
                "currentuserid");
        if (currentUserId == null || "".equals(currentUserId))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns true while the stored "firstopen" value is null or empty.
     */
    public boolean verifyFirst()
    {
        String first = SharedPreferenceUtils.getValueByKey(mContext,
                "firstopen");
        if (first == null || "".equals(first))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void callGetAppVersion(RspGetAppVersion response)
    {
        // Every failed or empty reply still routes after one second, so startup never waits on the
        // version check.
        if(response == null){
            mHandler.sendEmptyMessageDelayed(TOWHITCH, 1 * 1000);
        }else{
            if(response.getResult() == null){
                mHandler.sendEmptyMessageDelayed(TOWHITCH, 1 * 1000);
            }else{
                if("ok".equals(response.getCode())){
                    mAppVersion = response.getResult();
                    int serverVersion = mAppVersion.getVersion();
                    int currentVersionCode = APKUtils.getVersionCode();
                    // Only a strictly higher server version prompts; an equal or lower one routes
                    // on as usual.
                    if(serverVersion > currentVersionCode){//需要升级
                        if(mAppVersion.getUpdatetype() == FORCE_UPDATE){
                            BaseDialog.showForceUpdateDialog(mContext, mAppVersion.getRemark(), mUpdateListener);
                        }else{
                            
                            String content = mAppVersion.getRemark();
                            String title = getResources().getString(R.string.updateversiontxt);
                            String buttonStr = getResources().getString(R.string.updatetxt);
                            
                            BaseDialog.showTipsDialog(mContext, content, title, buttonStr, mIDoubleDialogClick);
                        }
                    }else{
                        mHandler.sendEmptyMessageDelayed(TOWHITCH, 1 * 1000);
                    }
                }else{
                    mHandler.sendEmptyMessageDelayed(TOWHITCH, 1 * 1000);
                }
            }
        }
        
    }
    
    private void show3GTipsDialog()
    {
        int netWorkType = APKUtils.getNetWorkType(mContext);
        if (netWorkType == 0)
        {
            // The tip text ends with the size built by FileUtils.getFileSize from
            // mAppVersion.getCreateUser().
            String content = getResources().getString(R.string.nettypetxt)
                    + FileUtils.getFileSize(mAppVersion.getCreateUser());
            String title = getResources().getString(R.string.flowtiptxt);
            String buttonStr = getResources().getString(R.string.ok);
            BaseDialog.showTipsDialog(mContext, content, title, buttonStr, new BaseDialog.IDoubleDialogClick()
            {
                
                @Override
                public void onOk()
                {
                    update();
                }
                
                @Override
                public void onCancle()
                {
                    updateTo();
                }
            });
        }
        else
        {
            update();
        }
    }

    /**
     * 更新后进行操作
     */
    private void updateTo()
    {
        // mAppVersion is set here because this path is only reached after an "ok" reply stored it.
        if (mAppVersion.getUpdatetype() == FORCE_UPDATE){
            finish();
        }else{
            mHandler.sendEmptyMessage(TOWHITCH);
        }
            
    }

    /**
     * 进行更新
     */
    private void update()
    {
        UpdateManager manager = new UpdateManager(mContext, mAppVersion);
        manager.update(mUpdateDismissListener);
    }

}
