// Part of the plain stand-in of the ad SDK (not served).
package unnamed;

/** Product positions are "product_" + a physical position, e.g. "product_205". */
public final class ProductPositionManager {
    public static final class PositionTypeConfig {
        public final int timeout = 3000; // ms a group, any type
    }

    public static ProductPositionManager getInstance() { return new ProductPositionManager(); }
    public boolean isProductPosition(String id) { return id != null && id.matches("product_.+"); }
    public String getPhysicalPosId(String productPosId) { return productPosId.substring(8); }
    public PositionTypeConfig getPositionTypeConfig(int adPositionType) { return new PositionTypeConfig(); }
}
