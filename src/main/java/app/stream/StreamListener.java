/*
 * Defines the callbacks a stream reader calls to accept or reject items by type and filters, to
 * skip data in a ByteSource, and to report progress on each item, plus a shared default that
 * accepts everything.
 */
package app.stream;

import java.util.List;

import source.ByteSource;

public interface StreamListener {
    boolean accept(int itemType, List filters);
    boolean acceptWithFlag(int itemType, List filters, boolean isVideo);
    boolean skipData(int itemCount, ByteSource byteSource, int numBytes, boolean isFiltered);
    void onItem(int action, StreamStatus status);

    StreamListener ACCEPT_ALL = new StreamListener() {
        @Override
        public boolean accept(int item_type, List filters) {
            return true;
        }

        @Override
        public boolean acceptWithFlag(int item_type, List filters, boolean flag) {
            return true;
        }

        // Skips the count of bytes given in the third argument, ignores the other arguments, and
        // always reports success.
        @Override
        public boolean skipData(int skippedBytes, ByteSource buf, int dataToSkipBytes, boolean isOrderSet) {
            buf.skip(dataToSkipBytes);
            return true;
        }

        @Override
        public void onItem(int itemCount, StreamStatus status) {}
    };
}
