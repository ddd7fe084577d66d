/*
 * Accepts an Inventory only when its profile name equals the name given at construction, compared
 * with String.equals.
 */
package app.filter.name;

import app.data.filter.Filter;
import app.model.Inventory;

public final class NameMatcher implements Filter<Inventory> {
    private final String name;

    public NameMatcher(String name) {
        this.name = name;
    }

    @Override
    public boolean test(Inventory value) {
        return name.equals(value.getProfile().getName());
    }
}
