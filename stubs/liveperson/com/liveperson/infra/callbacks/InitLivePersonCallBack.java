// Stand-in for LivePerson's InitLivePersonCallBack: told whether the SDK started.
package com.liveperson.infra.callbacks;

public interface InitLivePersonCallBack {
    void onInitSucceed();

    void onInitFailed(Exception e);
}
