/*
 * Value type wrapping a PrivacyContext, with the product-id origin fixed to EVENT_OVERRIDE.
 */
package unnamed;

public final class ComplianceData extends BaseComplianceData
{
    public final PrivacyContext privacyContext;

    @Override
    public final boolean equals(final Object o) {
        // Because the origin is the same constant on both sides, only privacyContext decides
        // equality.
        return o == this || (o instanceof BaseComplianceData && this.privacyContext.equals(((ComplianceData)(BaseComplianceData)o).privacyContext) && ProductIdOrigin.EVENT_OVERRIDE.equals((Object)ProductIdOrigin.EVENT_OVERRIDE));
    }

    @Override
    public final int hashCode() {
        // 0xF4243 equals 1000003, so this mixes both parts with the usual multiply-and-xor hash.
        return (this.privacyContext.hashCode() ^ 0xF4243) * 1000003 ^ ProductIdOrigin.EVENT_OVERRIDE.hashCode();
    }

    @Override
    public final String toString() {
        return "ComplianceData{privacyContext=" + this.privacyContext + ", productIdOrigin=" + ProductIdOrigin.EVENT_OVERRIDE + "}";
    }

    public ComplianceData(final PrivacyContext privacyContext) {
        super();
        final ProductIdOrigin event_OVERRIDE = ProductIdOrigin.EVENT_OVERRIDE;
        this.privacyContext = privacyContext;
    }
}
