/*
 * Builds a SellItemCache from a three-row sell sheet, merges it through PledgeMerger with the
 * app's sell list and a hangar lookup, and checks which pledge ids each merged item ends up with.
 * names() parses a two-ship JSON matrix into the NameIndex the cache matches row names against.
 * One Loadout builder is handed to both the cache and the merger and collects the problems each of
 * them reports.
 */
package app.sell.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.cache.index.ItemIndex2;
import app.cache.index.NameIndex;
import app.constants.ShipInfoParser;
import app.loader.ApiUrlBuilder;
import app.model.ItemSource;
import app.model.Loadout;
import app.model.SellItem;
import app.model.ShipRole;
import app.model.TradeItem;
import app.util.Logger;

import com.google.api.services.sheets.v4.model.ValueRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.galnevik.jpgexplore.model.ManufacturerInfo;
import org.galnevik.jpgexplore.model.ShipInfo;
import org.galnevik.jpgexplore.platform.AndroidLogger;
import org.galnevik.jpgexplore.platform.MutableSparseMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sell sheet rows read and merged with the app's sell list, as ShipsSheetSync joins them. */
@RunWith(RobolectricTestRunner.class)
public class PledgeMergerTest {
    /**
     * Ships 11 and 12, named Kestrel and Heron, the names the sheet rows use.
     */
    private static final String MATRIX = "{\"success\": 1, \"data\": ["
            + ship(11, "Kestrel") + "," + ship(12, "Heron") + "]}";

    private final Logger logger = new AndroidLogger();

    private static String ship(int id, String name) {
        return "{\"id\": " + id + ", \"name\": \"" + name + "\", \"type\": \"combat\", \"chassis_id\": " + id
                + ", \"production_status\": \"flight-ready\", \"url\": \"/ships/" + id + "\", \"compiled\": {},"
                + " \"manufacturer\": {\"id\": 1, \"name\": \"Maker\", \"code\": \"MK\","
                + " \"media\": [{\"source_url\": \"/m.png\"}]}}";
    }

    private NameIndex names() {
        ShipInfoParser.ShipData data = new ShipInfoParser(logger, new ApiUrlBuilder(logger),
                capacity -> new ShipInfoParser.ShipData(new MutableSparseMap<>(capacity), new MutableSparseMap<>()),
                ShipInfo.ShipInfoBuilder.factory, ManufacturerInfo.ManufacturerInfoBuilder.factory).parse(MATRIX);
        return new NameIndex(data.ships);
    }

    private static List<Object> row(String name, String price, String quantity, String ids) {
        // Ten cells per row: name, "Ship", insurance "LTI" at index 3, price at 5, quantity at 6
        // and the pledge ids as one string at 9; the rest stay empty.
        return new ArrayList<>(Arrays.asList(name, "Ship", "", "LTI", "", price, quantity, "", "", ids));
    }

    @Test
    public void duplicatePledgeIdStaysWithFirstRowAndIsNotHandedOutAgain() throws Exception {
        ValueRange sheet = new ValueRange().setValues(new ArrayList<>(Arrays.asList(
                row("Kestrel", "100", "2", "101 102"),
                row("Heron", "200", "1", "102"),      // duplicate id: the row is ignored
                row("Heron", "150", "3", "103"))));  // wants two more ids
        Loadout.LoadoutBuilder report = new Loadout.LoadoutBuilder(0);
        SellItemCache cache = new SellItemCache(logger, names(), "alpha", sheet, report);
        // The second row asks for id 102, already on row 0, so it gets no item and 102 stays
        // mapped to row 0, as the next two asserts check.
        cache.loadRows();

        assertNull(cache.getItem(1));
        assertEquals(Integer.valueOf(0), cache.findRowForPledge(102));

        // The app's list holds the first row unchanged under id 5.
        TradeItem.TradeItemBuilder kestrel = new TradeItem.TradeItemBuilder(ItemSource.SELLER_ITEMS, "alpha");
        kestrel.setName("Kestrel");
        kestrel.setType(ShipRole.SHIP);
        kestrel.setInsurance(-1);
        kestrel.setSellPrice(100);
        kestrel.setQuantity(2);
        kestrel.setIds(new HashSet<>(Arrays.asList(101, 102)));
        ItemIndex2 index = new ItemIndex2(logger);
        // The app's copy of row 0 carries item id 5, which the merged item keeps.
        index.add(new SellItem.SellItemBuilder(kestrel.build(), 5, false).build());

        // The hangars offer 102 and 104 for the Heron row; 102 is already on row 0.
        PledgeMerger merger = new PledgeMerger(logger, cache, index,
                item -> "Heron".equals(item.getName()) ? new HashSet<>(Arrays.asList(102, 104)) : null, report);
        // For Heron the lookup offers 102 and 104; 102 belongs to row 0, so with 103 from the
        // sheet the row holds 103 and 104, one short of its quantity 3.
        List<SellItem> merged = merger.buildMergedItems();

        assertEquals(2, merged.size());
        assertEquals(5, merged.get(0).getId());
        assertEquals(new HashSet<>(Arrays.asList(101, 102)), merged.get(0).getPledgeIds());
        Set<Integer> heronIds = merged.get(1).getPledgeIds();
        assertEquals(new HashSet<>(Arrays.asList(103, 104)), heronIds);
        // The duplicate row and the still missing id are both reported.
        assertEquals(2, report.build().getComponents().size());
    }
}
