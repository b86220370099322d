// Stand-in for LitePal's query object (org.litepal; no registry serves it): collects the where clause
// and the order, then loads model objects.
package org.litepal;

import org.litepal.crud.Storage;

import java.util.List;

/**
 * A query being built by {@link LitePal#where} and {@link LitePal#order}.
 */
public class FluentQuery {
    private String[] conditions;
    private String orderBy;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Storage.find(modelClass, conditions, orderBy, null);
    }

    /** @return the first matching object, or null when none matches */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> found = Storage.find(modelClass, conditions, orderBy, "1");
        return found.isEmpty() ? null : found.get(0);
    }
}
