/*
 * Supplies RemainingPriceBuilder instances, so loaders using it build RemainingPricePath objects.
 */
package app.upgrade.search;

final class RemainingPriceBuilderFactory implements OrdinalPricePath.OrdinalPathBuilder.PathBuilderSupplier {
    @Override
    public OrdinalPricePath.OrdinalPathBuilder createPathBuilder() {
        return new RemainingPricePath.RemainingPriceBuilder();
    }
}
