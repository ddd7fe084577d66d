/*
 * Accepts a Ship whose getType() string equals the stored text, compared with equals on the stored
 * text.
 */
package app.filter.predicate;

import app.model.Ship;

public final class TextEqualsPredicate implements QueryPredicate {
    private final String text;

    public TextEqualsPredicate(String text) {
        this.text = text;
    }

    @Override
    public boolean test(Ship record) {
        return text.equals(record.getType());
    }
}
