package app.loader;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.constants.MsrpXmlParser;
import app.constants.ShipInfoParser;

import java.io.File;
import java.net.URL;

/**
 * Failure callbacks get an int status. ShipLoader uses -1 when no URL could be built and 4 when
 * content arrived but gave no data.
 */
public interface CachingLoader extends FileLoader {
	interface MeshCallback {
		void onSuccess(org.galnevik.openctm.m mesh);
		void onFailure(int statusCode);
	}

	interface MatrixCallback {
		void onSuccess(ShipInfoParser.ShipData data);
		void onFailure(int statusCode);
	}

	interface PricesCallback {
		void onSuccess(MsrpXmlParser.MsrpData msrpData);
		void onFailure(int statusCode);
	}

	ListenerHandle<URL, File> fetchMesh(URL url, MeshCallback callback);
	ListenerHandle<URL, Long> fetchLength(URL url, ResultListener<URL, Long> callback);
}
