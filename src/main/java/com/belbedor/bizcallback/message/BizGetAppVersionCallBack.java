/*
 * Gets the version response, or null when the request or parsing fails.
 */
package com.belbedor.bizcallback.message;

import com.belbedor.bean.RspGetAppVersion;

public interface BizGetAppVersionCallBack {

	void callGetAppVersion(RspGetAppVersion response);
}
