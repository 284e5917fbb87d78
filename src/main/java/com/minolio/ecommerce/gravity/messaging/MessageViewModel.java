package com.minolio.ecommerce.gravity.messaging;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Callers use both {@code viewModel.state = type} and {@code viewModel.setState(type)}, which a
 * Java bean serves.
 */
public class MessageViewModel {
    private final MutableLiveData<MessageViewType> liveData = new MutableLiveData<>();
    private final MutableLiveData<Float> radiusLiveData = new MutableLiveData<>();

    public MessageViewType getState() {
        return liveData.getValue();
    }

    public void setState(MessageViewType state) {
        liveData.setValue(state);
    }

    public LiveData<MessageViewType> getLiveData() {
        return liveData;
    }

    /**
     * The background's corner radius in pixels; null keeps the current one.
     */
    public Float getRadius() {
        return radiusLiveData.getValue();
    }

    public void setRadius(Float radius) {
        radiusLiveData.setValue(radius);
    }

    public LiveData<Float> getRadiusLiveData() {
        return radiusLiveData;
    }
}
