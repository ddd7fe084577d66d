package app.hangar.cache;

import static org.junit.Assert.assertTrue;

import app.model.LoadPolicy;

import java.util.ArrayList;
import java.util.List;

import org.galnevik.jpgexplore.AppHost;
import org.galnevik.jpgexplore.app.state.AppComponent;

/** For this package's tests: the ship catalogue and the hangar files loaded as MainActivity waits for them. */
final class Catalogue {
    private Catalogue() {
    }

    /** Starts the load through the component's ShipQuery and idles until it reports FINAL. */
    static void load(AppComponent component) {
        List<LoadPolicy> seen = new ArrayList<>();
        ShipQuery query = component.getShipQuery();
        query.setVisitor(new ShipQuery.ShipVisitor() {
            @Override public void onShip(LoadPolicy policy) { seen.add(policy); }
            @Override public void onShipAt(LoadPolicy policy, int position) { }
        });
        query.isLoaded();
        assertTrue(AppHost.idleUntil(() -> seen.contains(LoadPolicy.FINAL), 20000));
    }
}
