/*
 * Holds the single preloader for reward-format ads, created when the class first loads.
 */
package app.ads;

import app.ads.model.AdFormat;

public abstract class RewardAdHolder {

    public static final AdFormat rewardFormat = AdFormat.REWARD;

    public static final AdPreloader2 rewardHolder = new AdPreloader2(rewardFormat);
}
