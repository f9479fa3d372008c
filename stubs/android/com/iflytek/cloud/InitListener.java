// Replacement for the cloud speech SDK's init callback: told whether the speech engine is ready.
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
