/*
 * Receives the raw ship matrix text and parses it with a parser from the loader's factory. It
 * stores the result in the loader's shared matrixRef, then forwards success or failure to the
 * caller's callback.
 */
package app.loader;

import app.constants.ShipInfoParser;
import app.cache.loader.ResultListener;
import app.util.LogLevel;

import java.net.URL;

class MatrixLoaderCallback implements ResultListener<URL, String> {
	final ShipLoader loader;
	final CachingLoader.MatrixCallback callback;

	MatrixLoaderCallback(ShipLoader that, CachingLoader.MatrixCallback callback) {
		loader = that;
		this.callback = callback;
	}

	@Override
	public void onFailure(URL key, int errorCode) {
		callback.onShipMatrixLoadFailed(errorCode);
	}

	@Override
	public void onSuccess(URL key, String value) {
		ShipInfoParser parser = loader.shipParserFactory.create();
		ShipInfoParser.ShipData data = null;
		try {
			data = parser.parse(value);
		} catch (app.json.JsonException e) {
			loader.context.log(LogLevel.ERROR, ShipLoader.TAG2, "Failed parse ship matrix: ", e);
		}

		if (data != null) {
			loader.matrixRef.set(data);
			callback.onShipMatrixLoaded(data);
		} else {
			// A parse failure is reported with status 4, the same code the prices and mesh paths
			// use when a result cannot be read.
			callback.onShipMatrixLoadFailed(4);
		}
	}
}
