/*
 * Reads the index_Sellers range of the Google Sheets spreadsheet whose id is the task key, and
 * collects it into a map from the first column to the second. Each run builds a Sheets client from
 * the shared transport, the JSON factory and the ApiConfig initializer. It requests the values by
 * rows with the configured API key and stores the outcome code as the task status. SheetFactory
 * supplies the logger, the config and the hasSheetId flag, which only decides whether log messages
 * include the id.
 */
package app.remote.source;

import app.cache.loader.BaseTask;
import app.cache.loader.Task2;
import app.cache.loader.TaskFactory;
import app.loader.ApiConfig;
import app.util.CellValueParser;
import app.util.LogLevel;
import app.util.Logger;

import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SheetLoader extends BaseTask<String, Map<String, String>> {

	private static final String	logTag	= SheetLoader.class.getSimpleName();

	private final boolean		hasSheetId;
	private final ApiConfig		config;
	/**
	 * A new map per task, filled in place by loadRows and returned to the caller as is.
	 */
	private final Map<String, String>	results	= new HashMap<String, String>();

	private SheetLoader(SheetFactory factory, String sheetId) {
		super(factory.logger, sheetId);
		this.hasSheetId = factory.hasSheetId;
		this.config = factory.config;
	}

	@Override
	public Map<String, String> execute() {
		// loadRows returns 0 on success, 3 on an IO error and 10 on a null response or an empty
		// range. The map is returned either way, so it may be empty or partly filled.
		setStatus(this.loadRows());
		return results;
	}

	private int loadRows() {

		Sheets service = new Sheets.Builder(SheetsClients.httpTransport, SheetsClients.jsonFactory, config.getInitializer()).setApplicationName(config.getAppName()).build();

		try {
			ValueRange response = service.spreadsheets().values().get(key, "index_Sellers").setKey(config.getKey()).setMajorDimension("ROWS").execute();
			// An empty range has no values list and is treated like a missing response.
			if (response == null || response.getValues() == null) {
				if (hasSheetId) {
					reporter.log(LogLevel.ERROR, logTag, "Failed get sheet with id: " + key);
				} else {
					reporter.log(LogLevel.ERROR, logTag, "Failed get sheet");
				}
				return 10;
			}

			// A row whose second value is null maps its key to null. Rows whose first value is not
			// a String are skipped. A repeated key keeps the later row's value, since put
			// overwrites.
			for (List<Object> row : response.getValues()) {
				Object nid = CellValueParser.valueAt(row, 0);
				Object json = CellValueParser.valueAt(row, 1);
				if (nid instanceof String) {
					results.put((String) nid, json != null ? json.toString() : null);
				}
			}

		} catch (IOException e) {
			if (hasSheetId) {
				reporter.log(LogLevel.ERROR, logTag, "Failed load sheet with id: " + key, e);
			} else {
				reporter.log(LogLevel.ERROR, logTag, "Failed load sheet");
			}
			return 3;
		}

		return 0;
	}

	public static final class SheetFactory implements TaskFactory<String, Map<String, String>> {

		private final Logger		logger;
		private final boolean		hasSheetId;
		private final ApiConfig		config;

		public SheetFactory(Logger logger, boolean hasSheetId, ApiConfig config) {
			this.logger = logger;
			this.hasSheetId = hasSheetId;
			this.config = config;
		}

		@Override
		public Task2<String, Map<String, String>> create(String sheetId) {
			return new SheetLoader(this, sheetId);
		}

	}

}
