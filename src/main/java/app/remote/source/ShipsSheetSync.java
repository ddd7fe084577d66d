/*
 * Reads the shipsEx range of one spreadsheet with an OAuth2 access token, turns its rows into sale
 * items merged with seller and pledge data, and writes changed cells back to that range. Builder
 * collects the collaborators. The private constructor throws IllegalArgumentException if the token
 * source, seller index, ship index or pledge searcher is missing, so those four setters must be
 * called before create. execute records the code from syncSheet through setStatus and returns
 * result.
 */
package app.remote.source;

import app.cache.index.ItemIndex2;
import app.cache.index.NameIndex;
import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.loader.ApiConfig;
import app.model.ItemIdProvider;
import app.model.Loadout;
import app.model.SellItemList;
import app.sell.cache.PledgeMerger;
import app.sell.cache.SellItemCache;
import app.util.CellValueParser;
import app.util.LogLevel;
import app.util.Logger;
import app.util.Pair;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.UpdateValuesResponse;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.io.IOException;

public final class ShipsSheetSync extends BaseTask<String, SellItemList> {

  public static final class Builder implements TaskFactory<String, SellItemList> {

    private final Logger logger;
    private final String spreadsheetId;
    private final ApiConfig credentials;
    private boolean verbose;
    private AccessTokenSource tokenRetriever;
    private ItemIndex2 sellerIndex;
    private NameIndex shipIndex;
    private ItemIdProvider pledgeSearcher;

    public Builder(Logger logger, String spreadsheetId, ApiConfig credentials) {
      this.logger = logger;
      this.spreadsheetId = spreadsheetId;
      this.credentials = credentials;
    }

    /**
     * Throws IllegalArgumentException when a required collaborator was never set on the builder.
     */
    @Override
    public Task2<String, SellItemList> create(String sheetId) {
      return new ShipsSheetSync(this, sheetId);
    }

    public void setSellerIndex(ItemIndex2 sellerIndex) {
      this.sellerIndex = sellerIndex;
    }

    public void setShipIndex(NameIndex shipIndex) {
      this.shipIndex = shipIndex;
    }

    public void setPledgeSearcher(ItemIdProvider pledgeSearcher) {
      this.pledgeSearcher = pledgeSearcher;
    }

    public void setTokenRetriever(AccessTokenSource tokenRetriever) {
      this.tokenRetriever = tokenRetriever;
    }

    public void setVerbose(boolean verbose) {
      this.verbose = verbose;
    }
  }

  private static final String logTag = "t";

  private final boolean verbose;
  private final String spreadsheetId;
  private final ApiConfig credentials;
  private final ItemIndex2 sellerIndex;
  private final NameIndex shipIndex;
  private final ItemIdProvider pledgeSearcher;
  private final AccessTokenSource tokenRetriever;
  private SellItemList result;

  /**
   * The checks run in a fixed order: token source, seller index, ship index, pledge searcher. The
   * first one missing decides the exception message. verbose, spreadsheetId and credentials are
   * copied without any check.
   */
  private ShipsSheetSync(Builder builder, String sheetId) {
    super(builder.logger, sheetId);
    this.verbose = builder.verbose;
    this.spreadsheetId = builder.spreadsheetId;
    this.credentials = builder.credentials;
    if (builder.tokenRetriever == null) {
      throw new IllegalArgumentException("Access token retriever is missing");
    }
    this.tokenRetriever = builder.tokenRetriever;
    if (builder.sellerIndex == null) {
      throw new IllegalArgumentException("Seller DB index is not set");
    }
    this.sellerIndex = builder.sellerIndex;
    if (builder.shipIndex == null) {
      throw new IllegalArgumentException("Ship DB index is not set");
    }
    this.shipIndex = builder.shipIndex;
    if (builder.pledgeSearcher == null) {
      throw new IllegalArgumentException("Item Pledges searcher is not set");
    }
    this.pledgeSearcher = builder.pledgeSearcher;
  }

  /**
   * Returns the Integer half of the pair that parseLabelNumber reads from the cell part of
   * rangeSpec. The result is 0 when rangeSpec is null or when either parse step yields null.
   */
  private static int parseColumnCount(String rangeSpec) {
    int result = 0;
    if (rangeSpec != null) {
      String cellsSpec = CellValueParser.cellRefOf(rangeSpec);
      if (cellsSpec != null) {
        Pair<String, Integer> refRangeSpec = CellValueParser.parseLabelNumber(cellsSpec);
        if (refRangeSpec != null) {
          result = refRangeSpec.second;
        }
      }
    }
    return result;
  }

  private int syncSheet() {
    Sheets sheets = new Sheets.Builder(
        SheetsClients.httpTransport, SheetsClients.jsonFactory, credentials.getInitializer())
        .setApplicationName(credentials.getAppName())
        .build();

    try {
      // A fresh token is asked for on every run. If it is null, the method returns 12 before any
      // request is sent.
      String accessToken = tokenRetriever.getStatus();
      if (accessToken == null) {
        reporter.log(
            LogLevel.ERROR, logTag, "Failed get OAuth2 access token");
        return 12;
      }

      // The range is qualified with the builder's spreadsheetId, but the get and update calls go
      // to this task's key, so the two ids can differ.
      String shipsRangeSpec = CellValueParser.qualify(spreadsheetId, "shipsEx");
      Sheets.Spreadsheets.Values.Get getRequest = sheets.spreadsheets().values().get(key, shipsRangeSpec);
      // The same access token authorises the later update call. FORMULA keeps formulas as written,
      // so what is written back is compared against formulas rather than computed values.
      getRequest.setAccessToken(accessToken)
          .setMajorDimension("ROWS")
          .setValueRenderOption("FORMULA");
      ValueRange response = getRequest.execute();
      if (response == null) {
        reporter.log(
            LogLevel.ERROR, logTag, "Failed get sheet with id: " + loggableId());
        return 10;
      } else {
        // Sizes the LoadoutBuilder from the column number parsed out of the range the API reports
        // back.
        int humanShipColCount = parseColumnCount(response.getRange());
        Loadout.LoadoutBuilder loadoutBuilder = new Loadout.LoadoutBuilder(humanShipColCount);
        SellItemCache itemCache = new SellItemCache(
            reporter, shipIndex, spreadsheetId, response, loadoutBuilder);
        // Rows must be loaded before PledgeMerger reads the cache and before toValueRange collects
        // the changed cells.
        itemCache.loadRows();
        // create merger
        PledgeMerger merger = new PledgeMerger(
            reporter, itemCache, sellerIndex, pledgeSearcher, loadoutBuilder);
        // result is assigned before the write-back, so if the update then fails the task still
        // returns items, but with status 11 or 3.
        result = new SellItemList(merger.buildMergedItems(), loadoutBuilder.build());
        // write changed cells back to the sheet
        ValueRange resetRequest = itemCache.toValueRange();
        // A null value range means no cells changed, and the update request is skipped.
        if (resetRequest != null) {
          Sheets.Spreadsheets.Values.Update updateRequest = sheets.spreadsheets().values()
              .update(key, shipsRangeSpec, resetRequest);
          // USER_ENTERED makes Sheets parse written values as if typed by a user, so formulas are
          // evaluated again. Omitting values from the response leaves only the counts logged
          // below.
          updateRequest.setAccessToken(accessToken)
              .setIncludeValuesInResponse(false)
              .setValueInputOption("USER_ENTERED");
          UpdateValuesResponse updateResponse = updateRequest.execute();
          reporter.log(
              LogLevel.DEBUG, logTag, "Updated cells: " + updateResponse.getUpdatedCells());
          reporter.log(
              LogLevel.DEBUG, logTag, "Updated rows: " + updateResponse.getUpdatedRows());
        }
      }
      return 0;
    } catch (GoogleJsonResponseException e) {
      // A 400 response returns 11 without logging.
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

  private String loggableId() {
    return verbose ? key : "";
  }

  @Override
  public SellItemList execute() {
    // Other codes: 10 for a null get response, 12 for a missing token, 0 on success.
    setStatus(syncSheet());
    return result;
  }
}
