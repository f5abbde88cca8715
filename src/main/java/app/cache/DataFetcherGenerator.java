package app.cache;

import com.bumptech.glide.load.data.DataFetcher;

/**
 * Produces data fetchers one step at a time and reports each result through FetcherReadyCallback.
 */
interface DataFetcherGenerator {

  interface FetcherReadyCallback {

    void onDataFetcherReady(
        e1.f_2 sourceKey, Object data, DataFetcher fetcher, e1.a_2 dataSource, e1.f_2 attemptedKey);

    void onDataFetcherFailed(e1.f_2 sourceKey, Exception e, DataFetcher fetcher, e1.a_2 dataSource);

    void reschedule();
  }

  /**
   * True once a load has started; false when nothing is left to try.
   */
  boolean startNext();

  void cancel();
}
