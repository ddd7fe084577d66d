/*
 * Holds search settings in final fields, together with the Builder that produces them. A Builder
 * starts from fixed defaults, from an existing options object, or from a Bundle2 written by
 * writeTo. build then rejects a size or depth below one, while buildLenient raises it to one. The
 * finished object answers per-item questions (excluded, owned, selectable) by checking the item's
 * owner against the hangar sets or the seller sets, depending on the item's source. equals and
 * hashCode cover all thirteen fields, so independently built objects with the same settings
 * compare equal.
 */
package app.search.ranking;

import app.model.ItemSource;
import app.model.TradeItem;
import app.storage.bundle.Bundle2;
import app.util.CollectionUtils;
import app.util.CompareUtil;
import app.util.FormatException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Options class to specify optimization criteria and query parameters.
 * By value equivalence represents compatible options.
 */
public final class SearchOptions {
	/**
	 * The presets are mutable Builders, not built options. Calling a setter on one changes it for
	 * every later user, so a caller that changes one works on new Builder(PRESET.copy()).
	 */
	public static final Builder DEFAULT;
	/**
	 * DEEP differs from DEFAULT only in maxDepth 6; REMAINING_PATH is DEEP with
	 * Direction.REMAINING; SHALLOW is DEFAULT with maxDepth 1 and searchAlternatives on.
	 */
	public static final Builder DEEP;
	public static final Builder REMAINING_PATH;
	public static final Builder SHALLOW;

	static {
		// DEFAULT sets every value to what new Builder() already holds, so it matches a fresh
		// builder until someone changes it.
		DEFAULT = new Builder();
		DEFAULT.setAlgorithm(SearchAlgorithm.ORDINAL);
		DEFAULT.setPathAlgorithm(Direction.ORDINAL);
		DEFAULT.setMaxSize(20);
		DEFAULT.setSearchInMarket(true);
		DEFAULT.setSearchInHangar(true);
		DEFAULT.setMaxDepth(4);
		
		DEEP = new Builder();
		DEEP.setAlgorithm(SearchAlgorithm.ORDINAL);
		DEEP.setPathAlgorithm(Direction.ORDINAL);
		DEEP.setMaxSize(20);
		DEEP.setSearchInMarket(true);
		DEEP.setSearchInHangar(true);
		DEEP.setMaxDepth(6);

		REMAINING_PATH = new Builder();
		REMAINING_PATH.setAlgorithm(SearchAlgorithm.ORDINAL);
		REMAINING_PATH.setPathAlgorithm(Direction.REMAINING);
		REMAINING_PATH.setMaxSize(20);
		REMAINING_PATH.setSearchInMarket(true);
		REMAINING_PATH.setSearchInHangar(true);
		REMAINING_PATH.setMaxDepth(6);

		SHALLOW = new Builder();
		SHALLOW.setAlgorithm(SearchAlgorithm.ORDINAL);
		SHALLOW.setPathAlgorithm(Direction.ORDINAL);
		SHALLOW.setMaxSize(20);
		SHALLOW.setSearchInMarket(true);
		SHALLOW.setSearchInHangar(true);
		SHALLOW.setMaxDepth(1);
		SHALLOW.setSearchAlternatives(true);
	}
	
	public final SearchAlgorithm searchAlgorithm;
	public final Direction pathAlgorithm;
	public final int maxSize;
	public final int maxDepth;
	public final boolean searchInHangar;
	public final boolean searchInMarket;
	public final boolean searchAlternatives;
	public final boolean searchReplace;
	public final boolean multiThread;
	/**
	 * A null name set means no names, and every check below treats it like an empty set. The sets
	 * are the builder's own instances assigned by reference, not copies.
	 */
	public final Set<String> excludeHangarNames;
	public final Set<String> ownHangarNames;
	public final Set<String> excludeMarketSellers;
	public final Set<String> ownSellerNames;
	
	/**
	 * Used only by build, after it has rejected non-positive size and depth, so values are taken
	 * as they are.
	 */
	private SearchOptions(Builder builder) {
		this.searchAlgorithm = builder.algorithm;
		this.pathAlgorithm = builder.path;
		this.maxSize = builder.maxSize;
		this.maxDepth = builder.maxDepth;
		this.searchInHangar = builder.searchInHangar;
		this.searchInMarket = builder.searchInMarket;
		this.searchAlternatives = builder.searchAlternatives;
		this.searchReplace = builder.searchReplace;
		this.multiThread = builder.multiThread;
		this.excludeHangarNames = builder.excludeHangarNames;
		this.excludeMarketSellers = builder.excludeMarketSellers;
		this.ownHangarNames = builder.ownHangarNames;
		this.ownSellerNames = builder.ownSellerNames;
	}
	
	/**
	 * Used by buildLenient, which never fails: a maxSize or maxDepth of zero or less becomes 1, so
	 * maxSize -3 gives 1 and maxDepth 6 stays 6. The boolean parameter only tells this overload
	 * apart from the strict one.
	 */
	private SearchOptions(Builder builder, boolean fixOptions) {
		this.searchAlgorithm = builder.algorithm;
		this.pathAlgorithm = builder.path;
		this.maxSize = builder.maxSize <= 0 ? 1 : builder.maxSize;
		this.maxDepth = builder.maxDepth > 0 ? builder.maxDepth : 1;
		this.searchInHangar = builder.searchInHangar;
		this.searchInMarket = builder.searchInMarket;
		this.searchAlternatives = builder.searchAlternatives;
		this.searchReplace = builder.searchReplace;
		this.multiThread = builder.multiThread;
		this.excludeHangarNames = builder.excludeHangarNames;
		this.excludeMarketSellers = builder.excludeMarketSellers;
		this.ownHangarNames = builder.ownHangarNames;
		this.ownSellerNames = builder.ownSellerNames;
	}
	
	/**
	 * Enums are stored by constant name and scalars under their field names. Each set is written
	 * as a string array only when non-null, so loading the bundle leaves an absent set unchanged
	 * in the builder rather than clearing it.
	 */
	public final void writeTo(Bundle2 bundle) {
		bundle.putString("searchAlgorithm", this.searchAlgorithm.name());
		bundle.putString("pathAlgorithm", this.pathAlgorithm.name());
		bundle.putInt("maxSize", this.maxSize);
		bundle.putInt("maxDepth", this.maxDepth);
		bundle.putBoolean("searchInHangar", this.searchInHangar);
		bundle.putBoolean("searchInMarket", this.searchInMarket);
		bundle.putBoolean("searchAlternatives", this.searchAlternatives);
		bundle.putBoolean("searchReplace", this.searchReplace);
		bundle.putBoolean("multiThread", this.multiThread);
		if(this.excludeHangarNames != null) {
			bundle.putStringArray("excludeHangarNames", 
					this.excludeHangarNames.toArray(new String[0]));
		}
		if(this.excludeMarketSellers != null) {
			bundle.putStringArray("excludeMarketSellers", 
				this.excludeMarketSellers.toArray(new String[0]));
		}
		if(this.ownHangarNames != null) {
			bundle.putStringArray("ownHangarNames", 
				this.ownHangarNames.toArray(new String[0]));
		}
		if(this.ownSellerNames != null) {
			bundle.putStringArray("ownSellerNames", 
				this.ownSellerNames.toArray(new String[0]));
		}
	}
	
	/**
	 * Hangar items are checked by owner against excludeHangarNames, and any other source against
	 * excludeMarketSellers; a null set excludes nothing. A market item owned by "x" with
	 * excludeMarketSellers {"x"} gives false.
	 */
	public final boolean isNotExcluded(TradeItem upgrade) {
		if(upgrade.getSource() == ItemSource.HANGAR) {
			return this.excludeHangarNames == null || 
					!this.excludeHangarNames.contains(upgrade.getOwner());
		} else {
			return this.excludeMarketSellers == null || 
					!this.excludeMarketSellers.contains(upgrade.getOwner());
		}
	}

	/**
	 * Uses the same source split as isNotExcluded, but returns false when the relevant set is
	 * null, so with no own-name sets nothing counts as owned.
	 */
	public final boolean isOwned(TradeItem path) {
		if(path.getSource() == ItemSource.HANGAR) {
			return this.ownHangarNames != null &&
					this.ownHangarNames.contains(path.getOwner());
		} else {
			return this.ownSellerNames != null &&
					this.ownSellerNames.contains(path.getOwner());
		}
	}
	
	/**
	 * An item with flag bit one set is always selectable; otherwise it is selectable only if
	 * isOwned is false. An unflagged hangar item whose owner is in ownHangarNames is not
	 * selectable.
	 */
	public final boolean isSelectable(TradeItem upgrade) {
		return upgrade.hasFlagBitOne() || !isOwned(upgrade);
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj instanceof SearchOptions) {
			SearchOptions other = (SearchOptions)obj;
			// Enum fields compare with == because each constant is a single instance; the four
			// sets go through CompareUtil.equalsNullSafe.
			return this.searchAlgorithm == other.searchAlgorithm &&
					this.pathAlgorithm == other.pathAlgorithm &&
					this.maxSize == other.maxSize &&
					this.maxDepth == other.maxDepth &&
					this.searchInHangar == other.searchInHangar &&
					this.searchInMarket == other.searchInMarket &&
					this.searchAlternatives == other.searchAlternatives &&
					this.searchReplace == other.searchReplace &&
					this.multiThread == other.multiThread &&
					CompareUtil.equalsNullSafe(this.excludeHangarNames, 
							other.excludeHangarNames) &&
					CompareUtil.equalsNullSafe(this.excludeMarketSellers,
							other.excludeMarketSellers) &&
					CompareUtil.equalsNullSafe(this.ownHangarNames,
							other.ownHangarNames) &&
					CompareUtil.equalsNullSafe(this.ownSellerNames,
							other.ownSellerNames);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same thirteen fields that equals compares, so equal objects get equal hashes.
		return Objects.hash(this.searchAlgorithm, this.pathAlgorithm, this.maxSize,
				this.maxDepth, this.searchInHangar, this.searchInMarket,
				this.searchAlternatives, this.searchReplace, this.multiThread,
				this.excludeHangarNames, this.excludeMarketSellers,
				this.ownHangarNames, this.ownSellerNames);
	}

	/**
	 * Setters return nothing, so configuration is done one statement at a time. build and
	 * buildLenient each create a new SearchOptions from the builder's current values.
	 */
	public static final class Builder {
		private static final SearchAlgorithm DEFAULT_ALGORITHM = 
				SearchAlgorithm.ORDINAL;
		public static final Direction DEFAULT_PATH = Direction.ORDINAL;
		private SearchAlgorithm algorithm;
		private Direction path;
		private int maxSize;
		private int maxDepth;
		private boolean searchInHangar;
		private boolean searchInMarket;
		private boolean searchAlternatives;
		private boolean searchReplace;
		private boolean multiThread;
		private Set<String> excludeHangarNames;
		private Set<String> ownHangarNames;
		private Set<String> excludeMarketSellers;
		private Set<String> ownSellerNames;

		/**
		 * Defaults are ORDINAL algorithm and path, maxSize 20, maxDepth 4, hangar and market
		 * search on, the other three flags off and all name sets null.
		 */
		public Builder() {
			this.algorithm = DEFAULT_ALGORITHM;
			this.path = DEFAULT_PATH;
			this.maxSize = 20;
			this.maxDepth = 4;
			this.searchInHangar = true;
			this.searchInMarket = true;
			this.searchAlternatives = false;
			this.searchReplace = false;
			this.multiThread = false;
		}
		
		/**
		 * Copies every field, but the name sets are shared by reference with other, so later
		 * changes to those Set objects show in both.
		 */
		public Builder(SearchOptions other) {
			this.algorithm = other.searchAlgorithm;
			this.path = other.pathAlgorithm;
			this.maxSize = other.maxSize;
			this.maxDepth = other.maxDepth;
			this.searchInHangar = other.searchInHangar;
			this.searchInMarket = other.searchInMarket;
			this.searchAlternatives = other.searchAlternatives;
			this.searchReplace = other.searchReplace;
			this.multiThread = other.multiThread;
			this.excludeHangarNames = other.excludeHangarNames;
			this.excludeMarketSellers = other.excludeMarketSellers;
			this.ownHangarNames = other.ownHangarNames;
			this.ownSellerNames = other.ownSellerNames;
		}

		/**
		 * maxSize is checked first, so with maxSize 0 and maxDepth 0 the exception reports the
		 * size.
		 */
		public SearchOptions build() throws FormatException {
			// throw exceptions if options are invalid;
			if(this.maxSize <= 0) {
				throw new FormatException("Max size should be more than zero");
			} else if(maxDepth <= 0) {
				throw new FormatException("Max depth should be more than zero");
			}
			return new SearchOptions(this);
		}

		public void setMaxSize(int maxSize) {
			this.maxSize = maxSize;
		}

		public void setPathAlgorithm(Direction path) {
			this.path = path;
		}

		public void setAlgorithm(SearchAlgorithm algorithm) {
			this.algorithm = algorithm;
		}
		
		/**
		 * Each scalar is overwritten only when its key is present, so missing keys keep the
		 * builder's current values.
		 */
		public void loadFrom(Bundle2 bundle) throws FormatException {
			if(bundle.containsKey("searchAlgorithm")) {
				this.algorithm = CompareUtil.enumValueOrThrow(
						SearchAlgorithm.class, 
						bundle.getString("searchAlgorithm", 
								DEFAULT_ALGORITHM.name()));
			}
			if(bundle.containsKey("pathAlgorithm")) {
				this.path = CompareUtil.enumValueOrThrow(
						Direction.class,
						bundle.getString("pathAlgorithm", 
								DEFAULT_PATH.name()));
			}
			if(bundle.containsKey("maxSize")) {
				this.maxSize = bundle.getInt("maxSize", 20);
			}
			if(bundle.containsKey("maxDepth")) {
				this.maxDepth = bundle.getInt("maxDepth", 4);
			}
			if(bundle.containsKey("searchInHangar")) {
				this.searchInHangar = bundle.getBoolean("searchInHangar", true);
			}
			if(bundle.containsKey("searchInMarket")) {
				this.searchInMarket = bundle.getBoolean("searchInMarket", true);
			}
			if(bundle.containsKey("searchAlternatives")) {
				this.searchAlternatives = bundle.getBoolean(
						"searchAlternatives", false);
			}
			if(bundle.containsKey("searchReplace")) {
				this.searchReplace = bundle.getBoolean("searchReplace", false);
			}
			if(bundle.containsKey("multiThread")) {
				this.multiThread = bundle.getBoolean("multiThread", false);
			}
			// Each present array replaces the matching set with a new HashSet, dropping duplicate
			// names; unlike the setters, an empty array yields an empty set, not null.
			String[] names1 = bundle.getStringArray("excludeHangarNames");
			if(names1 != null) {
				this.excludeHangarNames = new HashSet<>(Arrays.asList(names1));
			}
			String[] names2 = bundle.getStringArray("excludeMarketSellers");
			if(names2 != null) {
				this.excludeMarketSellers = new HashSet<>(
						Arrays.asList(names2));
			}
			names1 = bundle.getStringArray("ownHangarNames");
			if(names1 != null) {
				this.ownHangarNames = new HashSet<>(Arrays.asList(names1));
			}
			names1 = bundle.getStringArray("ownSellerNames");
			if(names1 != null) {
				this.ownSellerNames = new HashSet<>(Arrays.asList(names1));
			}
		}

		/**
		 * A set that CollectionUtils.isEmpty reports as empty is stored as null, matching how
		 * writeTo and the checks treat an absent set; the other three set setters follow the same
		 * rule.
		 */
		public void setExcludeHangarNames(Set<String> names) {
			this.excludeHangarNames =
					CollectionUtils.isEmpty(names) ? null : names;
		}

		public void setMultiThread(boolean multiThread) {
			this.multiThread = multiThread;
		}

		/**
		 * Never throws: an out-of-range size or depth is clamped to 1 instead of rejected.
		 */
		public SearchOptions buildLenient() {
			return new SearchOptions(this, true);
		}

		/**
		 * The builder's current options, detached from later changes to this builder.
		 */
		public SearchOptions copy() {
			return buildLenient();
		}

		/**
		 * No range check here; a value below one is rejected by build or raised to 1 by
		 * buildLenient.
		 */
		public void setMaxDepth(int maxDepth) {
			this.maxDepth = maxDepth;
		}

		public void setExcludeMarketSellers(Set<String> excludeMarketSellers) {
			this.excludeMarketSellers =
					CollectionUtils.isEmpty(excludeMarketSellers) ? 
							null : excludeMarketSellers;
		}

		public void setSearchAlternatives(boolean searchAlternatives) {
			this.searchAlternatives = searchAlternatives;
		}

		public void setOwnHangarNames(Set<String> ownHangarNames) {
			this.ownHangarNames =
					CollectionUtils.isEmpty(ownHangarNames) ? 
							null : ownHangarNames;
		}

		public void setSearchInHangar(boolean searchInHangar) {
			this.searchInHangar = searchInHangar;
		}

		public void setOwnSellerNames(Set<String> ownSellerNames) {
			this.ownSellerNames =
					CollectionUtils.isEmpty(ownSellerNames) ? null : ownSellerNames;
		}

		public void setSearchInMarket(boolean searchInMarket) {
			this.searchInMarket = searchInMarket;
		}

		public void setSearchReplace(boolean searchReplace) {
			this.searchReplace = searchReplace;
		}
	}
	
}
