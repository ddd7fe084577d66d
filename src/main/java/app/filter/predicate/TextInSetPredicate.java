/*
 * Accepts a Ship whose type string is contained in the given set, which is kept by reference, not
 * copied.
 */
package app.filter.predicate;

import app.model.Ship;

import java.util.Set;

public final class TextInSetPredicate implements QueryPredicate {
    private final Set<String> texts;

    public TextInSetPredicate(Set<String> texts) {
        this.texts = texts;
    }

    @Override
    public boolean test(Ship record) {
        return texts.contains(record.getType());
    }
}
