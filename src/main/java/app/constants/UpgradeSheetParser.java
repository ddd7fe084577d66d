/*
 * Converts the rows of a Google Sheets value range into upgrade TradeItems. Each row gives the
 * source ship id, destination ship id, price and URL path in its first four cells. Both ids are
 * resolved against the ships taken from the ShipCollection at construction, and rows missing a
 * value or naming an unknown ship are skipped. One TradeItemBuilder is reused for all rows.
 */
package app.constants;

import app.cache.store.ShipCollection;
import app.model.Ship;
import app.model.ItemSource;
import app.model.ShipRole;
import app.model.TradeItem;
import app.model.TradeItem.TradeItemBuilder;
import app.util.CellValueParser;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.PairList;

import com.google.api.services.sheets.v4.model.ValueRange;

import java.util.ArrayList;
import java.util.List;

public final class UpgradeSheetParser {
  private static final String TAG = "j";

  private final Logger log;
  private final ValueRange sheet;
  private final PairList<Ship> shipsById;
  private final CellValueParser helper;

  public UpgradeSheetParser(
      Logger log,
      ShipCollection ships,
      ValueRange sheet) {
    this.log = log;
    this.sheet = sheet;
    this.helper = new CellValueParser(log, TAG);
    this.shipsById = ships.getShips();
  }

  public List<TradeItem> parseUpgrades(
      ItemSource source,
      String shopUrl) {
    final List<List<Object>> rows = sheet.getValues();
    if (rows == null || rows.isEmpty()) {
      log.log(LogLevel.WARNING, TAG, "No data in range for upgrades");
      return new ArrayList<>();
    }
    List<TradeItem> result = new ArrayList<>(rows.size());
    // Type, quantity and insurance are set once here and carried by every item; each field set
    // inside the loop is overwritten on each row before build.
    TradeItemBuilder upgrade = new TradeItemBuilder(source, shopUrl);
    upgrade.setType(ShipRole.CCU);
    upgrade.setQuantity(-1);
    upgrade.setInsurance(-2);
    for (List<Object> row : rows) {
      // -1 marks a missing or unreadable cell, so a row without a source id is skipped without
      // logging. A real value of -1 in any of the first three cells is also treated as missing.
      final int srcId = helper.toInt(CellValueParser.valueAt(row, 0), -1);
      if (srcId == -1) {
        continue;
      }

      final int destId = helper.toInt(CellValueParser.valueAt(row, 1), -1);
      if (destId == -1) {
        log.log(LogLevel.WARNING, TAG, "Missing upgrade dest ship: " + srcId);
        continue;
      }

      final double usdPrice = helper.toDouble(CellValueParser.valueAt(row, 2), -1.0);
      if (usdPrice == -1.0) {
        log.log(LogLevel.WARNING, TAG, "Missing upgrade price: " + srcId + " -> " + destId);
        continue;
      }

      final String urlPath = helper.toTrimmedString(CellValueParser.valueAt(row, 3));
      if (urlPath == null) {
        log.log(LogLevel.WARNING, TAG, "Missing upgrade url path: " + srcId + " -> " + destId);
        continue;
      }

      final Ship srcShip = shipsById.get(srcId);
      if (srcShip == null) {
        log.log(LogLevel.WARNING, TAG, "Unknown source ship id: " + srcId);
        continue;
      }

      final Ship destShip = shipsById.get(destId);
      if (destShip == null) {
        log.log(LogLevel.WARNING, TAG, "Unknown dest ship id: " + destId);
        continue;
      }
      upgrade.setUpgradeFrom(srcShip.getName());
      upgrade.setName(destShip.getName());
      upgrade.setSourceShipId(srcId);
      upgrade.setShipId(destId);
      // The same sheet price is used as both the melt price and the sell price.
      upgrade.setMeltPrice(usdPrice);
      upgrade.setSellPrice(usdPrice);
      upgrade.setUrlPath(urlPath);

      try {
        // A row whose build fails with FormatException is logged and left out, and later rows
        // still go through.
        result.add(upgrade.build());
      } catch (FormatException ex) {
        log.log(LogLevel.WARNING, TAG, "Ignored upgrade: "
            + srcShip.getName() + " -> " + destShip.getName(), ex);
      }
    }
    return result;
  }
}
