package app.search.ranking;

import app.upgrade.search.PathBuilderFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Results accumulator. Keeps search results sorted in ascending order
 * by its value.
 */
public final class TopResults {
	/**
	 * Kept in ascending compareTo order, holding at most options.maxSize entries. Each entry is a
	 * pool created from the offered result, not the result itself.
	 */
	private final LinkedList<Result> items;
	private final Result.ResultFactory factory;
	private final SearchOptions options;
	/**
	 * Reported by worstScore until the list is full; Double.MAX_VALUE unless given.
	 */
	private final Double threshold;

	/**
	 * Copies the settings only; the new accumulator starts empty.
	 */
	public TopResults(TopResults result) {
		this.items = new LinkedList<Result>();
		this.factory = result.factory;
		this.options = result.options;
		this.threshold = result.threshold;
	}

	public TopResults(SearchOptions options) {
		this(options, Double.MAX_VALUE);
	}

	public TopResults(SearchOptions options, double threshold) {
		this.items = new LinkedList<Result>();
		this.factory = PathBuilderFactory.createBuilderFactory(
				options.pathAlgorithm);
		this.options = options;
		this.threshold = threshold;
	}

	/**
	 * Scans from the tail and inserts after the last entry that compares lower, so a new result
	 * goes before existing equal ones. Example: inserting 2 into [1,2,2] gives [1,2(new),2,2].
	 */
	private void insertSorted(final Result result) {
		// insert in sorted order using O(n) linear search
		// from the last element
		ListIterator<Result> iter = this.items.listIterator(
				this.items.size());
		while(iter.hasPrevious()) {
			final Result prev = iter.previous();
			if(prev.compareTo(result) < 0) {
				// append after last previous (before last next)
				iter.next();
				iter.add(this.factory.createPoolFor(result));
				return;
			}
		}
		// this is the lowest so put to the beginning
		this.items.addFirst(this.factory.createPoolFor(result));
	}
	
	public void clear() {
		this.items.clear();
	}

	/**
	 * Returns whether the result was kept. Example with maxSize 2 and [1,3]: offering 2 gives
	 * [1,2,3], then 3 is dropped. Offering 3 to a full [1,2] is rejected.
	 */
	public boolean offer(Result result) {
		// compare with the worst kept result
		if(!this.items.isEmpty()) {
			if(result.compareTo(this.items.getLast()) < 0) {
				// insert new result and drop the last one if over the limit
				insertSorted(result);
				// Insert first, then trim, so the size briefly exceeds maxSize by one.
				if(this.items.size() > this.options.maxSize) {
					this.items.removeLast();
				}
				return true;
			} else if(this.items.size() < this.options.maxSize) {
				// no last path to drop and still has capacity
				return this.items.add(this.factory.createPoolFor(result));
			} else {
				// reached size limit and all paths with 
				// this cost are dominated so skip this result
				return false;
			}
		} else {
			return this.items.add(this.factory.createPoolFor(result));
		}
	}
	
	public ResultPool createPool() {
		return this.factory.createPoolOfSize(this.options.maxSize);
	}
	
	/**
	 * Same as offer, but rejects a result already present. Duplicates are found with the list's
	 * equals-based contains, which is a linear scan.
	 */
	public boolean offerUnique(Result result) {
		// compare with the worst kept result
		if(!this.items.isEmpty()) {
			if(result.compareTo(this.items.getLast()) < 0) {
				// insert unique result less costly than last and drop
				// the last one if over the limit
				if(this.items.contains(result)) {
					// skip duplicate path
					return false;
				}
				insertSorted(result);
				if(this.items.size() > this.options.maxSize) {
					this.items.removeLast();
				}
				return true;
			} else if(this.items.size() < this.options.maxSize) {
				// no last path to drop and still has capacity
				if(this.items.contains(result)) {
					// skip duplicate path
					return false;
				}
				return this.items.add(this.factory.createPoolFor(result));
			} else {
				// all top paths have better or equal cost
				return false;
			}
		} else {
			return this.items.add(this.factory.createPoolFor(result));
		}
	}

	/**
	 * Once the list is full, this is the score of the last entry (its cost for ORDINAL, its
	 * remaining price for REMAINING); before that it is the threshold.
	 * Example: maxSize 20 with 5 entries returns the threshold.
	 */
	public double worstScore() {
		return this.items.size() >= this.options.maxSize ? 
				this.items.getLast().getScore() : this.threshold;
	}

	public ResultPool createPoolFor(Result result) {
		return this.factory.createPoolFor(result);
	}

	/**
	 * Returns the live list, not a copy, so caller changes alter this accumulator.
	 */
	public List<Result> getItems() {
		return this.items;
	}
	
	public SearchOptions getOptions() { return this.options; }
}
