/*
 * Lets a signed-in user change their password by typing the old password and the new one twice.
 * Four input rows share one pattern: the focused row is highlighted, and a clear button empties
 * that row's field. Tapping OK runs verifyInput, which checks the fields in a fixed order and
 * shows the first error as a toast. If every check passes, it sends the request through
 * BizUserSession for the account saved under "currentaccount". The result comes back to
 * callBizChangePwdCallBack, which closes the progress dialog and ends the screen on success.
 */
package com.belbedor.obandapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.RspStringEntity;
import com.belbedor.biz.session.BizUserSession;
import com.belbedor.bizcallback.user.BizChangePwdCallBack;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;
import com.belbedor.widget.CustomTextWatch;

/**
 * One instance serves as the click, focus and change-password listener for every view, so onClick
 * and onFocusChange branch on the view id.
 */
public class ChangePwdActivity extends BaseActivity implements IBaseView.InitUI,
                                                        View.OnClickListener,
                                                        View.OnFocusChangeListener,
                                                        BizChangePwdCallBack{

    public static final String TAG = "ChangePwdActivity";
    
   /**
    * Each of the four rows is held as five views: the row container, its icon, a divider view
    * whose colour marks focus, the edit field and the clear button layout.
    */
   private  LinearLayout changePwdPhoneLay;
    
    private ImageView changePwdPhoneImg;
    
    private View changePwdPhoneArraw;
    
    private EditText changePwdPhoneEdit;
    
    private LinearLayout changePwdPhoneClearLay;
    
    
    private  LinearLayout changePwdOldPwdLay;
    
    private ImageView changePwdOldPwdImg;
    
    private View changePwdOldPwdArraw;
    
    private EditText changePwdOldPwdEdit;
    
    private LinearLayout changePwdOldPwdClearLay;
    
    
    private  LinearLayout changePwdNewPwdLay;
    
    private ImageView changePwdNewPwdImg;
    
    private View changePwdNewPwdArraw;
    
    private EditText changePwdNewPwdEdit;
    
    private LinearLayout changePwdNewPwdClearLay;
    
    
    private  LinearLayout changePwdNewPwdAginLay;
    
    private ImageView changePwdNewPwdAginImg;
    
    private View changePwdNewPwdAginArraw;
    
    private EditText changePwdNewPwdAginEdit;
    
    private LinearLayout changePwdNewPwdAginClearLay;
    
    private Button changePwdOkBtn;
    
    
    /**
     * Filled by verifyInput from the trimmed field text; onClick reads the old and repeated values
     * only after verifyInput returns true.
     */
    private String changePwdPhoneString;
    
    private String changePwdOldPwdString;
    
    private String changePwdNewPwdString;
    
    private String changePwdNewPwdAginString;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDbManager();
        showLeft(View.VISIBLE);
        setTitleText(R.string.changepwdtxt);
        // The title and back control are set before showContentView, which receives this activity
        // as its InitUI implementation for binding the views.
        showContentView(R.layout.changepwd_layout, this);
        
       
    }
    
    @Override
    public void initUi() {
        changePwdPhoneLay = (LinearLayout)findViewById(R.id.changepwd_phonelay);
        
        changePwdPhoneImg = (ImageView)findViewById(R.id.changepwd_phoneimg);
        
        changePwdPhoneArraw = findViewById(R.id.changepwd_phonearraw);
        
        changePwdPhoneEdit = (EditText)findViewById(R.id.changepwd_phoneedit);
        
        changePwdPhoneClearLay = (LinearLayout)findViewById(R.id.changepwd_phoneclearlay);
        
        
        changePwdOldPwdLay = (LinearLayout)findViewById(R.id.changepwd_oldpwdlay);
        
        changePwdOldPwdImg = (ImageView)findViewById(R.id.changepwd_oldpwdimg);
        
        changePwdOldPwdArraw = findViewById(R.id.changepwd_oldpwdarraw);
        
        changePwdOldPwdEdit = (EditText)findViewById(R.id.changepwd_oldpwdedit);
        
        changePwdOldPwdClearLay = (LinearLayout)findViewById(R.id.changepwd_oldpwdclearlay);
        
        
        changePwdNewPwdLay = (LinearLayout)findViewById(R.id.changepwd_newpwdlay);
        
        changePwdNewPwdImg = (ImageView)findViewById(R.id.changepwd_newpwdimg);
        
        changePwdNewPwdArraw = findViewById(R.id.changepwd_newpwdarraw);
        
        changePwdNewPwdEdit = (EditText)findViewById(R.id.changepwd_newpwdedit);
        
        changePwdNewPwdClearLay = (LinearLayout)findViewById(R.id.changepwd_newpwdclearlay);
        
        
        changePwdNewPwdAginLay = (LinearLayout)findViewById(R.id.changepwd_newpwdaginlay);
        
        changePwdNewPwdAginImg = (ImageView)findViewById(R.id.changepwd_newpwdaginimg);
        
        changePwdNewPwdAginArraw = findViewById(R.id.changepwd_newpwdaginarraw);
        
        changePwdNewPwdAginEdit = (EditText)findViewById(R.id.changepwd_newpwdaginedit);
        
        changePwdNewPwdAginClearLay = (LinearLayout)findViewById(R.id.changepwd_newpwdaginclearlay);
        
        changePwdOkBtn = (Button)findViewById(R.id.changepwd_okbtn);
        
      //add listener
        changePwdPhoneEdit.setOnFocusChangeListener(this);
        // Each watcher gets the clear layout of its own row, and onClick clears a field only while
        // that layout is shown, so both depend on the same visibility.
        changePwdPhoneEdit.addTextChangedListener(new CustomTextWatch(this, changePwdPhoneClearLay));
        changePwdOldPwdEdit.setOnFocusChangeListener(this);
        changePwdOldPwdEdit.addTextChangedListener(new CustomTextWatch(this, changePwdOldPwdClearLay));
        changePwdNewPwdEdit.setOnFocusChangeListener(this);
        changePwdNewPwdEdit.addTextChangedListener(new CustomTextWatch(this, changePwdNewPwdClearLay));
        changePwdNewPwdAginEdit.setOnFocusChangeListener(this);
        changePwdNewPwdAginEdit.addTextChangedListener(new CustomTextWatch(this, changePwdNewPwdAginClearLay));
        //add click listener.
        changePwdOkBtn.setOnClickListener(this);
        // The clear layouts share the same click dispatcher as the OK button.
        changePwdPhoneClearLay.setOnClickListener(this);
        changePwdOldPwdClearLay.setOnClickListener(this);
        changePwdNewPwdClearLay.setOnClickListener(this);
        changePwdNewPwdAginClearLay.setOnClickListener(this);
    }

    /**
     * Both overloads show a long toast at the bottom; verifyInput uses the resource-id form.
     */
    public void showError(int resourceId) {
            BaseToast.showBottomLongToast(resourceId);
    }

    public void showError(String error) {
            BaseToast.showBottomLongToast(error);
    }

    /**
     * Returns true only when every check passes; otherwise it shows exactly one message, for the
     * first failing check in this order: old password empty, new password empty, new password
     * rejected by StringUtils.isVerifyPwd, repeat empty, repeat differs. For example, old "abc"
     * with an empty new field shows inputnewpwdtxt, and the later checks never run. The phone
     * value is captured alongside the others but takes part in none of these checks.
     */
    public boolean verifyInput() {
        boolean isOk = false;
        // Trimming means a field holding only spaces counts as empty, and leading or trailing
        // spaces never reach the checks or the request.
        changePwdPhoneString = changePwdPhoneEdit.getText().toString().trim();
        changePwdOldPwdString = changePwdOldPwdEdit.getText().toString().trim();
        changePwdNewPwdString = changePwdNewPwdEdit.getText().toString().trim();
        changePwdNewPwdAginString = changePwdNewPwdAginEdit.getText().toString().trim();
        if(TextUtils.isEmpty(changePwdOldPwdString)){
            showError(R.string.inputoldpwdtxt);
        }else if(TextUtils.isEmpty(changePwdNewPwdString)) {
            showError(R.string.inputnewpwdtxt);
        }else if(!StringUtils.isVerifyPwd(changePwdNewPwdString)) {
            showError(R.string.pwdverifytxt);
        }else if(TextUtils.isEmpty(changePwdNewPwdAginString)) {
            showError(R.string.inputnewpwdagintxt);
        }else if(!changePwdNewPwdString.equals(changePwdNewPwdAginString)){
            showError(R.string.newpwdtwicenotsametxt);
        }else{
            isOk = true;
        }
        
        return isOk;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.changepwd_phoneclearlay:
            // isShown is true only when the view and all of its ancestors are visible, so a tap on
            // a hidden clear button changes nothing.
            if(changePwdPhoneClearLay.isShown()){
                changePwdPhoneEdit.setText("");
            }
            break;
            
        case R.id.changepwd_oldpwdclearlay:
            if(changePwdOldPwdClearLay.isShown()){
                changePwdOldPwdEdit.setText("");
            }
            break;
            
        case R.id.changepwd_newpwdclearlay:
            if(changePwdNewPwdClearLay.isShown()){
                changePwdNewPwdEdit.setText("");
            }
            break;
            
        case R.id.changepwd_newpwdaginclearlay:
            if(changePwdNewPwdAginClearLay.isShown()){
                changePwdNewPwdAginEdit.setText("");
            }
            break;
            
        case R.id.changepwd_okbtn:
            // On success, a loading dialog opens and a new session is built. The account comes
            // from the "currentaccount" preference rather than from the phone field, and this
            // activity receives the reply.
            if(verifyInput()){
                showLoadingDialog();
                BizUserSession bizUserSession = new BizUserSession(mContext);
                String acountString = SharedPreferenceUtils.getValueByKey(mContext, "currentaccount");
                bizUserSession.changePwd(acountString,
                                        StringUtils.setDefaultValue(changePwdOldPwdString),
                                        StringUtils.setDefaultValue(changePwdNewPwdAginString),
                                        "mobile ",
                                        this);
            }
            break;
        default:
            break;
        }
        
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus switches a row to the checked background, icon and divider colour, and
        // losing focus switches it back to normal. All four rows use the same pair of icons.
        switch (view.getId()) {
        case R.id.changepwd_phoneedit:
            if(hasFocus){
                changePwdPhoneLay.setBackgroundResource(R.drawable.editlaybg_checked);
                
                changePwdPhoneImg.setImageResource(R.drawable.register_two_nameicon_checked);
                
                changePwdPhoneArraw.setBackgroundResource(R.color.agelist_checkedcolor);
                
            }else{
                changePwdPhoneLay.setBackgroundResource(R.drawable.editlaybg_normal);
                
                changePwdPhoneImg.setImageResource(R.drawable.register_two_nameicon_normal);
                
                changePwdPhoneArraw.setBackgroundResource(R.color.editlayviewbgcolor);
            }
            break;
            
        case R.id.changepwd_oldpwdedit:
            if(hasFocus){
                changePwdOldPwdLay.setBackgroundResource(R.drawable.editlaybg_checked);
                
                changePwdOldPwdImg.setImageResource(R.drawable.register_two_nameicon_checked);
                
                changePwdOldPwdArraw.setBackgroundResource(R.color.agelist_checkedcolor);
            }else{       
                changePwdOldPwdLay.setBackgroundResource(R.drawable.editlaybg_normal);
                
                changePwdOldPwdImg.setImageResource(R.drawable.register_two_nameicon_normal);
                
                changePwdOldPwdArraw.setBackgroundResource(R.color.editlayviewbgcolor);
            }
            
            break;
            
        case R.id.changepwd_newpwdedit:
            if(hasFocus){
                changePwdNewPwdLay.setBackgroundResource(R.drawable.editlaybg_checked);
                
                changePwdNewPwdImg.setImageResource(R.drawable.register_two_nameicon_checked);
                
                changePwdNewPwdArraw.setBackgroundResource(R.color.agelist_checkedcolor);
            }else{       
                changePwdNewPwdLay.setBackgroundResource(R.drawable.editlaybg_normal);
                
                changePwdNewPwdImg.setImageResource(R.drawable.register_two_nameicon_normal);
                
                changePwdNewPwdArraw.setBackgroundResource(R.color.editlayviewbgcolor);
            }
            
            break;
            
            
        case R.id.changepwd_newpwdaginedit:
            if(hasFocus){
                changePwdNewPwdAginLay.setBackgroundResource(R.drawable.editlaybg_checked);
                
                changePwdNewPwdAginImg.setImageResource(R.drawable.register_two_nameicon_checked);
                
                changePwdNewPwdAginArraw.setBackgroundResource(R.color.agelist_checkedcolor);
            }else{       
                changePwdNewPwdAginLay.setBackgroundResource(R.drawable.editlaybg_normal);
                
                changePwdNewPwdAginImg.setImageResource(R.drawable.register_two_nameicon_normal);
                
                changePwdNewPwdAginArraw.setBackgroundResource(R.color.editlayviewbgcolor);
            }
            
            break;

        default:
            break;
        }
        
    }

    @Override
    public void callBizChangePwdCallBack(RspStringEntity rspStringEntity) {
        // The dialog is dismissed first, so it closes whatever the response is. The success toast
        // and finish happen only when responseFiter returns false; otherwise this method does
        // nothing more.
        dismissLoadingDialog();
        if(!responseFiter(rspStringEntity)){
            BaseToast.showBottomLongToast(R.string.changepwdsuccesstxt);
            finish();
        }
        
    }

}
