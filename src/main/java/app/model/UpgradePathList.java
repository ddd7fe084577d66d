package app.model;

import app.search.ranking.Result;
import app.upgrade.search.OrdinalPricePath.PathLoaderFactory;
import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;
import app.util.Logger;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of upgrade path results.
 *
 * @see UpgradePathList.UpgradePathListLoader
 */
public final class UpgradePathList
		extends ArrayList<Result>
		implements NodeSerializable {
	/**
	 * Default constructor for creation of new instance of {@link UpgradePathList}.
	 */
	public UpgradePathList() {
	}

	/**
	 * @param collection collection of upgrade paths to add into created instance of {@link UpgradePathList}
	 * @see ArrayList#ArrayList(Collection)
	 */
	public UpgradePathList(Collection<Result> collection) {
		// ArrayList(Collection) copies the elements, so later changes to collection do not show
		// here.
		super(collection);
	}

	@Override
	public void writeTo(Bundle2 bundle2, Bundle2.BundleFactory bundleFactory) {
		// The keys "pathCount" and "path_" must match those read in UpgradePathListLoader.
		BundleUtils.putObjectList(bundle2, bundleFactory, this, "pathCount", "path_");
	}

	/**
	 * Loader of {@link UpgradePathList} instances.
	 */
	public final static class UpgradePathListLoader implements NodeSerializable.NodeDeserializer {
		/**
		 * Logger to use for logging.
		 */
		private final Logger logger;

		/**
		 * Create new instance of {@link UpgradePathListLoader} using given {@code logger}.
		 *
		 * @param logger logger used to log possible parsing problems in this parser
		 */
		public UpgradePathListLoader(Logger logger) {
			this.logger = logger;
		}

		@Override
		public UpgradePathList readFrom(Bundle2 bundle2) {
			Collection<Result> paths;
			// A new PathLoaderFactory is made per read. 65536 is the bound passed for the stored path
			// count.
			paths = BundleUtils.getObjectList(
					bundle2, new PathLoaderFactory(logger), "pathCount", "path_",
					65536);
			// The loaded results are copied into a fresh list.
			return new UpgradePathList(paths);
		}
	}
}
