/*
 * Exposes a boolean flag registered with a default of false; isEnabled unboxes its current value
 * on each call.
 */
package unnamed;

public final class DeepLinkReferrerFlag implements FeatureSwitch
{
    public static final BooleanFlag deepLinkReferrerCampaignFlag = FlagRegistry.defaults.createFlag("measurement.sdk.collection.last_deep_link_referrer_campaign2", false);

    @Override
    public final boolean isEnabled() {
        return (Boolean)DeepLinkReferrerFlag.deepLinkReferrerCampaignFlag.get();
    }
}
