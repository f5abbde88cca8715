/*
 * Tries to start a data load from files already in the disk cache. For each key in cacheKeys it
 * looks up a cached file through the helper, then tries that file's model loaders until one yields
 * load data the helper accepts, and starts it with this object as callback. The key index, loader
 * list and loader index persist between startNext calls, so a repeated call resumes after the last
 * loader tried. Results and failures go to the FetcherReadyCallback tagged DATA_DISK_CACHE.
 */
package app.cache;

import java.io.File;
import java.util.List;

import com.bumptech.glide.load.data.DataFetcher;

class DataCacheGenerator implements DataFetcherGenerator, DataFetcher.DataCallback {
  private final List cacheKeys;
  private final g_2 helper;
  private final FetcherReadyCallback callback;

  /**
   * Starts at -1 so the first increment selects key 0.
   */
  private int sourceIdIndex = -1;
  private e1.f_2 sourceKey;
  private List modelLoaders;
  private int modelLoaderIndex;
  private volatile k1.m_2.a_2 loadData;
  private File cacheFile;

  DataCacheGenerator(g_2 helper, FetcherReadyCallback cb) {
    this(helper.c(), helper, cb);
  }

  DataCacheGenerator(List cacheKeys, g_2 helper, FetcherReadyCallback cb) {
    this.cacheKeys = cacheKeys;
    this.helper = helper;
    this.callback = cb;
  }

  @Override
  public boolean startNext() {
    a2.b_2.a("DataCacheGenerator.startNext");
    try {
      // Advance through the cache keys until one has a cached file with model loaders left.
      while (modelLoaders == null || !hasNextModelLoader()) {
        sourceIdIndex++;
        if (sourceIdIndex >= cacheKeys.size()) {
          return false;
        }

        e1.f_2 sourceId = (e1.f_2) cacheKeys.get(sourceIdIndex);
        d_2 originalKey = new d_2(sourceId, helper.p());
        cacheFile = helper.d().b(originalKey);
        // A key with no cached file is skipped and keeps the previous loader list, which is
        // already exhausted, so the loop moves on.
        if (cacheFile != null) {
          this.sourceKey = sourceId;
          modelLoaders = helper.j(cacheFile);
          modelLoaderIndex = 0;
        }
      }

      loadData = null;
      boolean started = false;
      // Loaders giving null load data, or data the helper rejects, are skipped; at most one load
      // starts per call.
      while (!started && hasNextModelLoader()) {
        k1.m_2 modelLoader = (k1.m_2) modelLoaders.get(modelLoaderIndex++);
        loadData =
            modelLoader.a(
                cacheFile, helper.t(), helper.f(), helper.k());
        if (loadData != null && helper.u(loadData.c.a())) {
          started = true;
          loadData.c.loadData(helper.l(), this);
        }
      }
      return started;
    } finally {
      a2.b_2.e();
    }
  }

  private boolean hasNextModelLoader() {
    return modelLoaderIndex < modelLoaders.size();
  }

  @Override
  public void cancel() {
    // Read once into a local so the null check and the cancel use the same value.
    k1.m_2.a_2 local = loadData;
    if (local != null) {
      local.c.cancel();
    }
  }

  @Override
  public void onDataReady(Object data) {
    callback.onDataFetcherReady(sourceKey, data, loadData.c, e1.a_2.DATA_DISK_CACHE, sourceKey);
  }

  @Override
  public void onLoadFailed(Exception e) {
    callback.onDataFetcherFailed(sourceKey, e, loadData.c, e1.a_2.DATA_DISK_CACHE);
  }
}
