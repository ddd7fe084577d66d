/*
 * Loader contract that adds mesh and content-length fetches to FileLoader. It also declares
 * callbacks for meshes, ship matrix data and ship prices, each with a success method and a failure
 * method taking an integer status code.
 */
package app.loader;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.constants.MsrpXmlParser;
import app.constants.ShipInfoParser;

import java.io.File;
import java.net.URL;

public interface CachingLoader extends FileLoader {
	interface MeshCallback {
		void onMeshLoaded(org.galnevik.openctm.Mesh mesh);
		void onLoadFailed(int statusCode);
	}

	interface MatrixCallback {
		void onShipMatrixLoaded(ShipInfoParser.ShipData data);
		void onShipMatrixLoadFailed(int statusCode);
	}

	interface PricesCallback {
		void onShipPricesLoaded(MsrpXmlParser.MsrpData msrpData);
		void onShipPricesLoadFailed(int statusCode);
	}

	ListenerHandle<URL, File> fetchMesh(URL url, MeshCallback callback);
	ListenerHandle<URL, Long> fetchLength(URL url, ResultListener<URL, Long> callback);
}
