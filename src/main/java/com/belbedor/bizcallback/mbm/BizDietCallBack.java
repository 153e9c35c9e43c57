/*
 * Diet fetch and upload results; a failed fetch arrives as null.
 */
package com.belbedor.bizcallback.mbm;

import com.belbedor.bean.ResultEntity;
import com.belbedor.bean.RspDietDetailEntity;

public interface BizDietCallBack {

	void callBizGetDietCallBack(RspDietDetailEntity response);
	void callBizUploadDietCallBack(ResultEntity response);
}
