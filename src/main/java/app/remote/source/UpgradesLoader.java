/*
 * Reads a range named UpgradesDataRange from one spreadsheet with an API key and parses it into
 * TradeItem upgrades with source OFFICIAL_MARKET. It is a plain Runnable rather than a task: run
 * stores the code from loadUpgrades in status, and callers read getStatus and getUpgrades
 * afterwards. Codes are 0 on success, 1 for a null response, 3 for HTTP 400, and 2 for any other
 * API or I/O failure.
 */
package app.remote.source;

import app.cache.store.ShipCollection;
import app.constants.UpgradeSheetParser;
import app.loader.ApiConfig;
import app.model.ItemSource;
import app.model.TradeItem;
import app.util.LogLevel;
import app.util.Logger;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.io.IOException;
import java.util.List;

public final class UpgradesLoader implements Runnable {

  private static final String logTag = "m";

  public static final class Builder {

    private final Logger logger;
    private final ShipCollection store;
    private final ApiConfig credentials;
    private boolean verbose;

    public Builder(Logger logger, ShipCollection store, ApiConfig credentials) {
      this.logger = logger;
      this.store = store;
      this.credentials = credentials;
    }

    public UpgradesLoader create(String sheetId) {
      return new UpgradesLoader(this, sheetId);
    }

    public void setVerbose(boolean verbose) {
      this.verbose = verbose;
    }
  }

  private final Logger logger;
  private final boolean verbose;
  private final String sheetId;
  private final ApiConfig credentials;
  private final ShipCollection store;
  /**
   * Written only by run; its code numbering differs from the task-based loaders.
   */
  private int status;
  /**
   * Assigned only on a successful parse; it stays null before run and after any failure.
   */
  private List<TradeItem> upgrades;

  private UpgradesLoader(Builder builder, String sheetId) {
    this.logger = builder.logger;
    this.verbose = builder.verbose;
    this.sheetId = sheetId;
    this.credentials = builder.credentials;
    this.store = builder.store;
  }

  private String loggableId() {
    return verbose ? sheetId : "";
  }

  private int loadUpgrades() {
    Sheets sheets = new Sheets.Builder(
        SheetsClients.httpTransport, SheetsClients.jsonFactory, credentials.getInitializer())
        .setApplicationName(credentials.getAppName())
        .build();

    try {
      // The range argument is the literal UpgradesDataRange, so the spreadsheet must resolve that
      // name to a range.
      Sheets.Spreadsheets.Values.Get request = sheets.spreadsheets().values().get(sheetId, "UpgradesDataRange");
      request.setKey(credentials.getKey())
          .setMajorDimension("ROWS")
          .setValueRenderOption("FORMULA");
      ValueRange response = request.execute();
      if (response == null) {
        logger.log(LogLevel.ERROR, logTag, "Failed get sheet range with id: " + loggableId());
        return 1;
      } else {
        // The parser receives the ShipCollection store given to the builder, together with the raw
        // row values.
        UpgradeSheetParser sheetParser = new UpgradeSheetParser(logger, store, response);
        upgrades = sheetParser.parseUpgrades(ItemSource.OFFICIAL_MARKET, "RSI");
      }
      return 0;
    } catch (GoogleJsonResponseException e) {
      if (e.getStatusCode() == 400) {
        return 3;
      } else {
        if (verbose) {
          logger.log(LogLevel.ERROR, logTag, "Failed access sheet with id: " + sheetId, e);
        } else {
          logger.log(LogLevel.ERROR, logTag, "Failed access sheet");
        }
        return 2;
      }
    } catch (IOException e) {
      if (verbose) {
        logger.log(LogLevel.ERROR, logTag, "Failed load sheet with id: " + sheetId, e);
      } else {
        logger.log(LogLevel.ERROR, logTag, "Failed load sheet");
      }
      return 2;
    }
  }

  /**
   * Returns null until run has completed successfully.
   */
  public List<TradeItem> getUpgrades() {
    return upgrades;
  }

  /**
   * Also 0 before run has been called, so a 0 read early does not mean the load succeeded.
   */
  public int getStatus() {
    return status;
  }

  @Override
  public void run() {
    status = loadUpgrades();
  }

}
