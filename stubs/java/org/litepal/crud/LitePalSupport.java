// Stand-in for LitePal's model base class (org.litepal.crud; no registry serves it): a model object
// saves, updates and deletes its own table row.
package org.litepal.crud;

import java.io.Serializable;

/**
 * Base class of the stored models. Every non-static, non-transient field of a supported type declared
 * below this class is a column named after the field; the row id is kept here.
 */
public class LitePalSupport implements Serializable {
    /** Row id in the model's table, 0 while unsaved (read and set by {@link Storage}). */
    long id;

    /** Inserts this object, or updates its row when it was saved or loaded before. */
    public boolean save() {
        return Storage.save(this);
    }

    /** Updates the rows matching the conditions with this object's values; saves it when none matches. */
    public boolean saveOrUpdate(String... conditions) {
        return Storage.saveOrUpdate(this, conditions);
    }

    /** @return the number of rows deleted (0 or 1) */
    public int delete() {
        return Storage.delete(this);
    }

    public boolean isSaved() {
        return id > 0;
    }
}
