/* Stand-in for the TopOn (AnyThink) SDK (not served here): a plain stand-in written from the app's calls. */
package com.anythink.core.api;

import java.util.Map;

public class ATAdInfo {
    private final String placementId;
    private final int networkFirmId;
    private final double ecpm;
    private final String currency;
    private final Map<String, Object> extInfoMap;

    public ATAdInfo(String placementId, int networkFirmId, double ecpm, String currency, Map<String, Object> extInfoMap) {
        this.placementId = placementId;
        this.networkFirmId = networkFirmId;
        this.ecpm = ecpm;
        this.currency = currency;
        this.extInfoMap = extInfoMap;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getCurrency() {
        return currency;
    }

    public Map<String, Object> getExtInfoMap() {
        return extInfoMap;
    }

    @Override
    public String toString() {
        return "ATAdInfo(" + placementId + " firm " + networkFirmId + " ecpm " + ecpm + ")";
    }
}
