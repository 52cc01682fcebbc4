// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

/** A first group with a partner (bidding loaders) loaded beside it. */
public class HybridStratifyGroup extends StratifyGroup {
    private final StratifyGroup partnerGroup;

    public HybridStratifyGroup(StratifyGroup group, StratifyGroup partnerGroup) {
        super(group.worker, group.requestId, group.listener, group.loaders);
        this.partnerGroup = partnerGroup;
        nextGroup = group.nextGroup;
    }

    @Override
    void fill() {
        partnerGroup.fill();
        super.fill();
    }

    @Override public AdLoader getAdLoader() { return getPreferredAdLoader(); }
    public StratifyGroup getPartnerGroup() { return partnerGroup; }

    public AdLoader getPreferredAdLoader() {
        AdLoader loader = super.getAdLoader();
        return loader != null ? loader : partnerGroup.getAdLoader();
    }
}
