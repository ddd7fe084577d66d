/*
 * Declares a source of a single ShipRecord of name, key and label together with an access token
 * source. Nested listeners report a finished flag, individual records, and progress with a count.
 */
package app.hangar.cache;

import app.remote.source.AccessTokenSource;

public interface ShipLoader {
    interface ResultListener {
        void onResult(boolean finished);
    }

    interface LoadListener {
        void onRecord(ShipRecord record);

        void onProgress(boolean finished, int count);
    }

    /**
     * Holds the name, key and label of a record.
     */
    final class ShipRecord {
        public final String name;
        public final String key;
        public final String label;

        public ShipRecord(String name, String key, String label) {
            this.name = name;
            this.key = key;
            this.label = label;
        }
    }

    ShipRecord getRecord();

    AccessTokenSource getDataSource();
}
