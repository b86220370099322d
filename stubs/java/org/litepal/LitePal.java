// Stand-in for the LitePal ORM (org.litepal; no registry serves it): the entry points the app calls,
// over Android's SQLite. Configured by assets/litepal.xml.
package org.litepal;

import android.content.Context;

import org.litepal.crud.Storage;

import java.util.List;

/**
 * Static entry points: set-up, queries and bulk delete by model class.
 * Conditions are a where clause with ? placeholders followed by its argument values.
 */
public class LitePal {

    /** Reads litepal.xml from the assets; the database opens on first use. */
    public static void initialize(Context context) {
        Storage.initialize(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String orderBy) {
        return new FluentQuery().order(orderBy);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Storage.find(modelClass, null, null, null);
    }

    /** @return the number of rows deleted */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Storage.deleteAll(modelClass, conditions);
    }
}
