package app.cache.store;

import java.util.Map;
import java.util.Set;

/**
 * Named entries with current, selected, default and optional flags, plus numeric ids.
 */
public interface SelectionSet {
	String getCurrent();

	void setCurrent(String id);

	void setSelected(String key, boolean value);

	void putAll(Map<String, String> all);

	boolean isSelectedId(int id);

	boolean setSelectedId(int id, boolean value);

	Set<String> getSelected();

	void remove(String id);

	void setFlag(String key, boolean value);

	Set<String> getAllNames();

	void setOptional(String id, boolean value);

	boolean contains(String id);

	Set<String> getDefaults();

	void setDefault(String id, boolean value);

	void clear();

	Set<Integer> getIds();

	Map<String, String> getValues();

	boolean isEmpty();

	void reset();

	Set<String> getKeys();
}
