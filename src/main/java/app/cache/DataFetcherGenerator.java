/*
 * Contract for a step whose startNext tries to start a data load, reporting results through
 * FetcherReadyCallback; cancel stops a load in flight.
 */
package app.cache;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

interface DataFetcherGenerator {

  interface FetcherReadyCallback {

    void onDataFetcherReady(
        Key sourceKey, Object data, DataFetcher fetcher, DataSource dataSource, Key attemptedKey);

    void onDataFetcherFailed(Key sourceKey, Exception e, DataFetcher fetcher, DataSource dataSource);

    void reschedule();
  }

  boolean startNext();

  void cancel();
}
