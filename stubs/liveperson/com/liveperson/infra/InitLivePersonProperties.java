// Stand-in for LivePerson's InitLivePersonProperties: the account (brand) and app the SDK starts for.
package com.liveperson.infra;

import com.liveperson.infra.callbacks.InitLivePersonCallBack;

public class InitLivePersonProperties {
    private final String brandId;
    private final String appId;
    private final InitLivePersonCallBack initCallBack;

    public InitLivePersonProperties(String brandId, String appId, InitLivePersonCallBack initCallBack) {
        this.brandId = brandId;
        this.appId = appId;
        this.initCallBack = initCallBack;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getAppId() {
        return appId;
    }

    public InitLivePersonCallBack getInitCallBack() {
        return initCallBack;
    }
}
