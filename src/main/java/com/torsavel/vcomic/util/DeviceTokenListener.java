/*
 * Callback for a device-token request: success and empty replies are ignored, and only a failure
 * whose error object is an IdName with code 1 stores the token under "device_token" in the
 * preferences of the parent registrar's context.
 */
package com.torsavel.vcomic.util;

import com.torsavel.common.PrefsUtil;
import com.torsavel.vcomic.model.IdName;

class DeviceTokenListener implements ApiListener {
    private final String deviceToken;
    final PushRegistrar parent;

    DeviceTokenListener(PushRegistrar parent, String deviceToken) {
        this.parent = parent;
        this.deviceToken = deviceToken;
    }

    @Override
    public void onEmpty(ApiClient caller, int type) {
    }

    @Override
    public void onSuccess(ApiClient caller, Object result, int type) {
    }

    @Override
    public void onFailure(ApiClient caller, Object error, int errorCode) {
        if(error != null && error instanceof IdName) {
            if(((IdName) error).code == 1) {
                PrefsUtil.putString(parent.context,"device_token",deviceToken);
            }
        }
    }
}
