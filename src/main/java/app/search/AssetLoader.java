/*
 * Declares an asynchronous loading service. Each file or stream operation takes a key and a
 * ResultListener and returns a ListenerHandle for that request. createBatchLoader combines search
 * stores, a scheduler and options into a BatchLoader. Because it extends Closeable, callers close
 * it once they stop loading.
 */
package app.search;

import app.cache.loader.ListenerHandle;
import app.cache.loader.ResultListener;
import app.cache.store.HangarItemStore;
import app.cache.store.HangarStore;
import app.cache.store.ShipCollection;
import app.model.NodeSerializable;
import app.search.ranking.SearchOptions;
import app.util.TaskScheduler;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;

public interface AssetLoader extends Closeable {
	ListenerHandle<File, Boolean> deleteFile(
			File key, ResultListener<File, Boolean> listener);

	ListenerHandle<File, NodeSerializable> loadFileObject(File fileName,
			NodeSerializable.NodeDeserializer deserializer, 
			ResultListener<File, NodeSerializable> listener);
	
	ListenerHandle<File, Boolean> writeFile(File key, 
			NodeSerializable data, 
			ResultListener<File, Boolean> listener);
	
	ListenerHandle<InputStream, NodeSerializable> readStream(
			InputStream key, NodeSerializable.NodeDeserializer deserializer, 
			ResultListener<InputStream, NodeSerializable> listener);

	BatchLoader createBatchLoader(ShipCollection metadata,
			HangarItemStore hangars, HangarStore locations,
			TaskScheduler dispatcher, SearchOptions options);
}
