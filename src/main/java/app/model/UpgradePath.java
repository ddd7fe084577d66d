package app.model;

import app.search.ranking.Result;
import app.storage.bundle.Bundle2;
import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An immutable class representing an upgrade path as an ordered sequence of stage IDs.
 */
public final class UpgradePath implements NodeSerializable {
	// region members
	/**
	 * IDs of stages of this upgrade path, in order.
	 */
	private final int[] stageIds;
	// endregion

	// region constructor
	/**
	 * Create new {@link UpgradePath} defined by its source and target id.
	 *
	 * @param sourceId ID of the source of this upgrade
	 * @param targetId ID of the target of this upgrade
	 */
	private UpgradePath(int sourceId, int targetId) {
		// Always two stages. No check is made that source and target differ.
		stageIds = new int[]{sourceId, targetId};
	}

	/**
	 * Create new instance of {@link UpgradePath} from given source {@code indication}, optionally reversing the
	 * order of stage ids.
	 *
	 * @param indication upgrade path used as source of ids to set to the created instance
	 * @param reverse    {@code true} when the stage ids have to be in reversed order, {@code false} to use the
	 *                   same order
	 */
	private UpgradePath(UpgradePath indication, boolean reverse) {
		// Example: stages [3, 7, 9] reversed give [9, 7, 3].
		int[] sourceStages = indication.stageIds;
		if (reverse) {
			// allocate stage array
			int length = sourceStages.length;
			this.stageIds = new int[length];
			// fill the stages (reverse order)
			for (int i = 0; i < length; ++i) {
				// Position i takes the element mirrored from the end.
				this.stageIds[i] = sourceStages[length - 1 - i];
			}
		} else {
			// use reference of stages array from the source instance
			this.stageIds = sourceStages;
		}
	}

	/**
	 * Create upgrade path from all upgrades of the {@code upgrade} result: the source ship of each upgrade followed
	 * by the target ship of the last upgrade.
	 *
	 * @param upgrade result carrying chained {@link TradeItem} upgrades
	 * @throws FormatException when the result contains no upgrade
	 */
	private UpgradePath(Result upgrade) throws FormatException {
		// read count of the upgrades included in the result chain
		List<TradeItem> items = upgrade.getChildren();
		int upgradeCount = items.size();
		// An empty result throws here, and fromUpgradeList turns that into null.
		if (upgradeCount < 1) {
			throw new FormatException("Invalid upgrade path size: " + upgradeCount);
		}
		// N upgrades give N+1 stages. Example: upgrades 1→2 and 2→5 give [1, 2, 5]. Only the last
		// upgrade's target is read, so intermediate targets are assumed to equal the next source.
		this.stageIds = new int[upgradeCount + 1];
		// initialize the stages array
		for (int id = 0; id < upgradeCount; id++) {
			// take inner upgrade item
			TradeItem item = items.get(id);
			// take source stage id of the upgrade of that item
			int sourceId = item.getSourceShipId();
			// set that source id to its position within the upgrade path
			stageIds[id] = sourceId;
		}
		// load last stage (target of the last upgrade)
		stageIds[upgradeCount] = items.get(upgradeCount - 1).getShipId();
	}

	/**
	 * @see #fromIds(Collection)
	 */
	private UpgradePath(Collection<Integer> stageIds) throws FormatException {
		// allocate stage ids array
		int length = stageIds.size();
		// A path needs at least one segment, so at least two stages.
		if (length < 2) {
			throw new FormatException("Invalid upgrade path size: " + length);
		}
		this.stageIds = new int[length];
		// fill the array
		int index = 0;
		for (int id : stageIds) {
			// The collection's iteration order becomes stage order. A null element throws
			// NullPointerException on unboxing.
			this.stageIds[index++] = id;
		}
	}

	/**
	 * @see UpgradePathLoader
	 */
	private UpgradePath(int[] stageIds) throws FormatException {
		// use given stage ids array
		int length = stageIds.length;
		if (length < 2) {
			throw new FormatException("Invalid upgrade path size: " + length);
		}
		// The array is adopted, not copied.
		this.stageIds = stageIds;
	}
	// endregion

	// region factory
	/**
	 * Create upgrade path linking source and target stages in the same direction.
	 *
	 * @param sourceId ID of source stage
	 * @param targetId ID of target stage
	 * @return new upgrade path linking source and target stages in the same direction
	 *
	 * @see #reversed(UpgradePath)
	 */
	public static UpgradePath of(int sourceId, int targetId) {
		return new UpgradePath(sourceId, targetId);
	}

	/**
	 * Create upgrade path in reversed direction from given upgrade path.
	 *
	 * @param indication instance of the source upgrade path to create instance in opposite direction
	 * @return new upgrade path copied from given {@code indication} but with stages in reversed order
	 * @see #of(int, int)
	 */
	public static UpgradePath reversed(UpgradePath indication) {
		return new UpgradePath(indication, true);
	}

	/**
	 * Create upgrade path of the {@code upgrade}, linking its source and target ships.
	 *
	 * @param upgrade item instance carrying information about the {@link TradeItem} source and target ships
	 * @return new upgrade path from instance of {@link TradeItem} linking source and target stages in the same
	 * direction
	 * @see #of(int, int)
	 */
	public static UpgradePath fromItem(TradeItem upgrade) {
		return new UpgradePath(upgrade.getSourceShipId(), upgrade.getShipId());
	}

	/**
	 * Create upgrade path from all upgrades chained in the {@code upgrade} result.
	 *
	 * @param upgrade result carrying chained {@link TradeItem} upgrades
	 * @return new upgrade path or {@code null} when the result contains no upgrade
	 * @see #of(int, int)
	 */
	public static UpgradePath fromUpgradeList(Result upgrade) {
		try {
			return new UpgradePath(upgrade);
		} catch (FormatException e) {
			return null;
		}
	}

	/**
	 * Load stages of upgrade path from given {@code stageIds} collections, creating instance of upgrade path
	 * initialized with specified {@code stageIds} with original order.
	 *
	 * @param stageIds ordered collection of IDs of particular stages the created upgrade path should travel to
	 * @return new created upgrade path from given collection or {@code null} when the collection has less than two
	 * elements
	 */
	public static UpgradePath fromIds(Collection<Integer> stageIds) {
		try {
			return new UpgradePath(stageIds);
		} catch (FormatException e) {
			return null;
		}
	}

	/**
	 * @param index index of segment to create, with the segment defined by stage at this index and segment of (index+1)
	 *              when {@code index = 0} then it links items at 0-1
	 *              when {@code index = 1} then it links items at 1-2
	 * @return new instance of upgrade path representing link of specified {@code index} to {@code index + 1}
	 */
	public UpgradePath segmentAt(int index) {
		int[] stages = this.stageIds;
		// Valid for index 0 to length-2. Other values throw ArrayIndexOutOfBoundsException.
		return of(stages[index], stages[index + 1]);
	}
	// endregion

	// region loading and storing
	@Override
	public void writeTo(Bundle2 bundle2, Bundle2.BundleFactory bundleFactory) {
		// Only the stage ids are stored. UpgradePathLoader rejects arrays shorter than two.
		bundle2.putIntArray("upgradePath", stageIds);
	}

	/**
	 * Immutable class used to load {@link UpgradePath} instances from {@link Bundle2}.
	 */
	public static final class UpgradePathLoader implements NodeSerializable.NodeDeserializer {
		/**
		 * Logger to use for parse logging.
		 */
		private final Logger logger;

		/**
		 * @param logger logger to use for logging during loading, may be {@code null}
		 */
		public UpgradePathLoader(Logger logger) {
			this.logger = logger;
		}

		@Override
		public UpgradePath readFrom(Bundle2 bundle2) {
			// A missing key gives null. A too-short array is logged and also gives null.
			int[] stageIds = bundle2.getIntArray("upgradePath");
			if (stageIds != null) {
				try {
					return new UpgradePath(stageIds);
				} catch (FormatException e) {
					// logger may be null, per the constructor contract.
					if (logger != null) {
						// log errors
						logger.log(LogLevel.ERROR, "SimpleUpgradePath", "Failed load path: ", e);
					}
				}
			}
			return null;
		}
	}
	// endregion

	// region getters
	/**
	 * @param stageIndex index of stage to get, with <pre>stageIndex=0</pre> referring to first stage and
	 *                   <pre>stageIndex=(length - 1)</pre> referring to last stage
	 * @return ID of stage with specified {@code stageIndex}
	 */
	public int getStageAt(int stageIndex) {
		return stageIds[stageIndex];
	}

	/**
	 * @param segmentIndex index of link, starting from 0=first link to (length-2)=last link.
	 * @return ID of the stage at the end of the segment with specified {@code segmentIndex}.
	 * For <pre>segmentIndex=0</pre> <pre>getNextId(segmentIndex)=getIdAt(1)</pre>.
	 */
	public int getNextId(int segmentIndex) {
		// Example: for [1, 2, 5], segment 1 gives 5.
		return stageIds[segmentIndex + 1];
	}

	/**
	 * @param index indexed from 0-.. to (length-1)
	 * @return id at specified {@code index}
	 */
	public int getIdAt(int index) {
		return stageIds[index];
	}

	/**
	 * @return ID of the first stage in the upgrade path
	 */
	public int getFirstId() {
		// Every constructor guarantees at least two stages, so this and getLastId never fail, and
		// getSegmentCount is at least 1.
		return stageIds[0];
	}

	/**
	 * @return ID of the last stage in the upgrade path
	 */
	public int getLastId() {
		int[] stages = stageIds;
		// For [1, 2, 5] this gives 5.
		return stages[stages.length - 1];
	}

	/**
	 * Returns number of segments linking subsequent stages in this upgrade path.
	 *
	 * @return number of segments in this upgrade path
	 * @see #getLength()
	 */
	public int getSegmentCount() {
		// 0-1 = 1 linking segment
		// 0-1-2 = 2 linking segment
		// (length - 1) = linking segments
		return stageIds.length - 1;
	}

	/**
	 * Returns number of stages in this upgrade path.
	 *
	 * @return number of stages in this upgrade path
	 * @see #getSegmentCount()
	 */
	public int getLength() {
		return stageIds.length;
	}
	// endregion

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UpgradePath)) {
			return false;
		}
		UpgradePath that = (UpgradePath) o;
		// Order matters: [1, 2] and [2, 1] are not equal. hashCode uses the same array, so it
		// stays consistent.
		return Arrays.equals(this.stageIds, that.stageIds);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(stageIds);
	}
}
