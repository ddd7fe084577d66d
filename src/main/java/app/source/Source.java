/*
 * A source for SourceQuery, whose kind count bit flags say which narrower lookups may be used in
 * place of getAll.
 */
package app.source;

import java.util.Collection;

public interface Source<T> {

    int getKindCount();

    Collection<T> getByKind(int id);

    Collection<T> findByName(String name);

    void fillByKind(int id, Collection<T> target);

    Collection<T> getAll();

    void fillByCategory(int version, Collection<T> target);
}
