/*
 * Supplies new plain OrdinalPathBuilder instances; PathLoader uses it unless given another
 * supplier.
 */
package app.upgrade.search;

final class DefaultPathBuilderFactory implements OrdinalPricePath.OrdinalPathBuilder.PathBuilderSupplier {
    @Override
    public OrdinalPricePath.OrdinalPathBuilder createPathBuilder() {
        return new OrdinalPricePath.OrdinalPathBuilder();
    }
}
