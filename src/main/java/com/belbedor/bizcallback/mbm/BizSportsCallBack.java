/*
 * Sport fetch and upload results, each delivered as a response object.
 */
package com.belbedor.bizcallback.mbm;

import com.belbedor.bean.ResultEntity;
import com.belbedor.bean.RspSportsDetailEntity;

public interface BizSportsCallBack {

	void callBizGetSportsCallBack(RspSportsDetailEntity response);
	void callBizUploadSportsCallBack(ResultEntity response);
}
