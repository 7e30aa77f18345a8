package com.taltabex.tuner;

// What the tuner panels ask of their activity: the pro purchase and the ads it removes.
public interface TunerProManager {
    void ShowAds(boolean show);
    void StartPurchaseForAdsRemoval();
    boolean IsAdsRemovalPurchased();
}
