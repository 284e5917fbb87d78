/*
 * A Java bean holding the register screen's data in two LiveData streams that RegisterView
 * observes: the terms text with its link keywords, and the remote site properties.
 */
package com.minolio.ecommerce.gravity.register;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * Callers use both {@code viewModel.spannablePair = pair} and {@code viewModel.setSpannablePair(pair)},
 * which a Java bean serves.
 */
public class RegisterViewModel {
    private final MutableLiveData<Pair<String, List<TermsAndConditionsSpannableData>>> spannablePairLiveData =
            new MutableLiveData<>();
    /**
     * Neither stream has a value until it is set, so the getters return null and observers stay
     * silent before then.
     */
    private final MutableLiveData<Map<String, String>> remoteSitePropertiesLiveData = new MutableLiveData<>();

    /**
     * The terms text and the parts of it that are links.
     */
    public Pair<String, List<TermsAndConditionsSpannableData>> getSpannablePair() {
        return spannablePairLiveData.getValue();
    }

    public void setSpannablePair(Pair<String, List<TermsAndConditionsSpannableData>> spannablePair) {
        // setValue must be called on the main thread, and each call notifies active observers,
        // even with an equal pair.
        spannablePairLiveData.setValue(spannablePair);
    }

    public LiveData<Pair<String, List<TermsAndConditionsSpannableData>>> getSpannablePairLiveData() {
        return spannablePairLiveData;
    }

    public void setRemoteSiteProperties(Map<String, String> remoteSiteProperties) {
        remoteSitePropertiesLiveData.setValue(remoteSiteProperties);
    }

    public LiveData<Map<String, String>> getRemoteSitePropertiesLiveData() {
        return remoteSitePropertiesLiveData;
    }
}
