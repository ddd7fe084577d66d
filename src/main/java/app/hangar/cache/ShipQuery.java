/*
 * Declares a visitor-driven query over LoadPolicy records with loaded and has-more state.
 */
package app.hangar.cache;

import app.model.LoadPolicy;

public interface ShipQuery {
    void setVisitor(ShipVisitor visitor);

    boolean isLoaded();

    boolean hasMore();

    interface ShipVisitor {
        void onShip(LoadPolicy record);

        void onShipAt(LoadPolicy record, int position);
    }
}
