/*
 * Names the two search algorithms an options object can select.
 */
package app.search.ranking;

public enum SearchAlgorithm {
	ORDINAL,
	PROGRESSIVE
}
