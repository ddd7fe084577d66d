/*
 * Runs a ship matrix JSON resource and a price document through the parsers. They are built here
 * with MutableSparseMap storage and the ShipInfo and ManufacturerInfo builder factories, as the
 * loader does. The test checks ships, manufacturers, specs, hardpoints and prices looked up by id.
 * Truncated JSON, a matrix with success 0 and a price document that carries errors must each throw
 * JsonException.
 */
package app.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import app.json.JsonException;
import app.loader.ApiUrlBuilder;
import app.model.ComponentType;
import app.model.Ship;
import app.model.ShipComponent;
import app.util.Logger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.galnevik.jpgexplore.model.ManufacturerInfo;
import org.galnevik.jpgexplore.model.ShipInfo;
import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.galnevik.jpgexplore.platform.MutableSparseMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ship matrix and price documents parsed as the app's loader parses them (ShipInfo builders, sparse maps). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShipInfoParserTest {
    private final Logger logger = new AndroidLogger();

    /**
     * Builds a new parser per call. The factory lambda receives a capacity and sizes the ship map
     * with it, while the manufacturer map uses its default size.
     */
    private ShipInfoParser.ShipData parseMatrix(String json) {
        return new ShipInfoParser(logger, new ApiUrlBuilder(logger),
                capacity -> new ShipInfoParser.ShipData(new MutableSparseMap<>(capacity), new MutableSparseMap<>()),
                ShipInfo.ShipInfoBuilder.factory, ManufacturerInfo.ManufacturerInfoBuilder.factory).parse(json);
    }

    /**
     * Reads a resource stored beside this class as UTF-8 text; try-with-resources closes the
     * stream.
     */
    private static String resource(String name) throws Exception {
        try (InputStream in = ShipInfoParserTest.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void matrixGivesShipsManufacturersHardpointsAndSpecs() throws Exception {
        ShipInfoParser.ShipData data = parseMatrix(resource("ship_matrix.json"));

        // The ship whose new manufacturer has no name is dropped; the others stay.
        assertEquals(2, data.ships.size());
        // Ship 13 is the dropped one, so ids 11 and 12 remain.
        assertNull(data.ships.get(13));
        assertEquals(1, data.manufacturers.size());

        Ship kestrel = data.ships.get(11);
        assertEquals("Kestrel", kestrel.getName());
        assertEquals(4, kestrel.getChassisId());
        assertEquals(Ship.ProductionStatus.FLIGHT_READY, kestrel.getProdStatus());
        assertEquals("/ships/kestrel", kestrel.getUrlPath());
        assertEquals("/media/kestrel.png", kestrel.getImageUrl().getPath());
        assertEquals("Aurelian & Sons", kestrel.getManufacturer().getSafeName());
        assertEquals("/media/awk.png", kestrel.getManufacturer().getIconUrl().getPath());
        // Specs are looked up by index, and null means the document gave no value for that index.
        assertEquals(22.5, kestrel.getSpec(0));
        assertEquals(14.0, kestrel.getSpec(1));
        assertEquals(43200, kestrel.getSpec(3));
        assertNull(kestrel.getSpec(4));
        assertEquals(55.0, kestrel.getSpec(14));

        ShipComponent radar = kestrel.getHardpoints().getHardpointsFor(ComponentType.RADAR).get(0);
        assertEquals("Ping", radar.getName());
        // Hardpoint fields the document leaves out read back as null.
        assertNull(radar.getInstalledSize());
        assertEquals("S", radar.getMaxSize());
        assertNull(radar.getDetails());
        assertEquals(2, radar.getPerMountQuantity());
        List<ShipComponent> weapons = kestrel.getHardpoints().getHardpointsFor(ComponentType.WEAPON);
        assertEquals(1, weapons.size());
        assertEquals("2", weapons.get(0).getInstalledSize());
        assertEquals(1, weapons.get(0).getPerMountQuantity());

        Ship heron = data.ships.get(12);
        assertEquals(Ship.ProductionStatus.IN_CONCEPT, heron.getProdStatus());
        // Heron's absolute image URL is compared in full, while Kestrel's is checked only by path.
        assertEquals("https://images.example.org/heron.png", heron.getImageUrl().toString());
        // The first ship that names a manufacturer decides it.
        assertSame(kestrel.getManufacturer(), heron.getManufacturer());
        assertNull(heron.getSize());
        assertNull(heron.getSpec(1));
    }

    @Test
    public void malformedOrUnsuccessfulMatrixIsRejected() {
        // Both a truncated document and a well-formed one with success 0 throw.
        assertThrows(JsonException.class, () -> parseMatrix("{\"success\":1,\"data\":[{\"id\":"));
        assertThrows(JsonException.class, () -> parseMatrix("{\"success\":0,\"data\":[]}"));
    }

    @Test
    public void pricesAreKeyedByShipIdInDollars() {
        MsrpXmlParser parser = new MsrpXmlParser(logger, capacity -> new MsrpXmlParser.MsrpData(new MutableSparseMap<>(capacity)));
        MsrpXmlParser.MsrpData data = parser.parse(
                "{\"data\":{\"ships\":[{\"id\":11,\"msrp\":12345},{\"id\":12,\"msrp\":4000}]}}");
        assertEquals(2, data.msrps.size());
        // msrp comes in cents: 12345 becomes 123.45 and 4000 becomes 40.0.
        assertEquals(123.45, data.msrps.get(11), 1e-9);
        assertEquals(40.0, data.msrps.get(12), 1e-9);
        // A document with an errors array and no data throws as well.
        assertThrows(JsonException.class, () -> parser.parse("{\"errors\":[{\"message\":\"bad query\"}]}"));
    }
}
