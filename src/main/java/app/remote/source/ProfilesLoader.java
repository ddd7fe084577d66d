/*
 * Reads seller profiles and their ship rows from a set of sheets in one batched Sheets API call,
 * and returns them as a SellerCollection. The nested Builder gathers the logger, sheet ids, API
 * configuration, verbosity and ship-column map. create turns that into one task per key, copying
 * those settings at that moment. execute runs fetchBatch, passes its integer code to setStatus and
 * returns the result field, which is only assigned after a successful parse.
 */
package app.remote.source;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.constants.SellerSheetLoader;
import app.loader.ApiConfig;
import app.model.SellerCollection;
import app.search.UpgradeSource;
import app.util.CellValueParser;
import app.util.LogLevel;
import app.util.Logger;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.BatchGetValuesResponse;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProfilesLoader extends BaseTask<String, SellerCollection> {

  public static final class Builder implements TaskFactory<String, SellerCollection> {

    private final Logger logger;
    private final Set<String> sheetIds;
    private final ApiConfig credentials;
    private boolean verbose;
    /**
     * Stays null unless setShipColumns is called, and is handed unchanged to loadSellers.
     */
    private Map<String, UpgradeSource> shipColumns;

    public Builder(Logger logger, Set<String> sheetIds, ApiConfig credentials) {
      this.logger = logger;
      this.sheetIds = sheetIds;
      this.credentials = credentials;
    }

    @Override
    public Task2<String, SellerCollection> create(String sheetId) {
      return new ProfilesLoader(this, sheetId);
    }

    public void setShipColumns(Map<String, UpgradeSource> shipColumns) {
      this.shipColumns = shipColumns;
    }

    public void setVerbose(boolean verbose) {
      this.verbose = verbose;
    }
  }

  private static final String logTag = "o";

  private final boolean verbose;
  private final Set<String> sheetIds;
  private final ApiConfig credentials;
  private final Map<String, UpgradeSource> shipColumns;
  private SellerCollection result;

  private ProfilesLoader(Builder builder, String sheetId) {
    super(builder.logger, sheetId);
    this.verbose = builder.verbose;
    this.sheetIds = builder.sheetIds;
    this.credentials = builder.credentials;
    this.shipColumns = builder.shipColumns;
  }

  /**
   * Error messages include the spreadsheet key only in verbose mode; otherwise the id part is an
   * empty string.
   */
  private String loggableId() {
    return verbose ? key : "";
  }

  private int fetchBatch() {
    Sheets sheets = new Sheets.Builder(
        SheetsClients.httpTransport, SheetsClients.jsonFactory, credentials.getInitializer())
        .setApplicationName(credentials.getAppName())
        .build();

    try {
      // Each sheet id adds two ranges, profile then ships, in the set's iteration order, so N ids
      // give 2N ranges. SellerSheetLoader receives the same id set alongside the responses.
      List<String> ranges = new ArrayList<>(sheetIds.size());
      for (String sheetId : sheetIds) {
        ranges.add(CellValueParser.qualify(sheetId, "profile"));
        ranges.add(CellValueParser.qualify(sheetId, "ships"));
      }
      // The request targets the spreadsheet named by this task's key, while each range is
      // qualified with an id from sheetIds.
      Sheets.Spreadsheets.Values.BatchGet request = sheets.spreadsheets().values().batchGet(key);
      // Authenticates with the API key, not an OAuth token. ROWS makes each inner list one row,
      // and FORMULA returns cell formulas rather than their computed values.
      request.setKey(credentials.getKey())
          .setMajorDimension("ROWS")
          .setValueRenderOption("FORMULA")
          .setRanges(ranges);
      BatchGetValuesResponse response = request.execute();
      if (response == null) {
        reporter.log(
            LogLevel.ERROR, logTag, "Failed get sheet with id: " + loggableId());
        // Codes returned here: 0 on success, 10 for a null response or no value ranges, 11 for
        // HTTP 400, and 3 for any other API or I/O failure.
        return 10;
      } else {
        List<ValueRange> responses = response.getValueRanges();
        if (responses == null || responses.isEmpty()) {
          reporter.log(
              LogLevel.ERROR, logTag, "Failed get range response of sheet id: " + loggableId());
          return 10;
        }
        SellerSheetLoader sellerLoader = new SellerSheetLoader(reporter, sheetIds, responses);
        result = new SellerCollection(sellerLoader.loadSellers(shipColumns));
      }
      return 0;
    } catch (GoogleJsonResponseException e) {
      // A 400 response returns 11 without logging anything.
      if (e.getStatusCode() == 400) {
        return 11;
      } else {
        if (verbose) {
          reporter.log(LogLevel.ERROR, logTag, "Failed access sheet with id: " + key, e);
        } else {
          reporter.log(LogLevel.ERROR, logTag, "Failed access sheet");
        }
        return 3;
      }
    } catch (IOException e) {
      if (verbose) {
        reporter.log(LogLevel.ERROR, logTag, "Failed load sheet with id: " + key, e);
      } else {
        reporter.log(LogLevel.ERROR, logTag, "Failed load sheet");
      }
      return 3;
    }
  }

  @Override
  public SellerCollection execute() {
    int status = fetchBatch();
    setStatus(status);
    return result;
  }

}
