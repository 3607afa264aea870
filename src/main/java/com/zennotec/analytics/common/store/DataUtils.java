package com.zennotec.analytics.common.store;

import android.database.DatabaseUtils;

/**
 * Helpers for the SQL that StoreHelper builds.
 */
class DataUtils {

    /**
     * ["1", "2"] gives ('1','2'), each id quoted as an SQL string.
     */
    static String buildIds(String[] ids) {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(DatabaseUtils.sqlEscapeString(ids[i]));
        }
        return builder.append(')').toString();
    }
}
