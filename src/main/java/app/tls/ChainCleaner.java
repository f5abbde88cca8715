/*
 * Abstract step that turns a peer's certificate list into a verified chain for a host. create
 * obtains the implementation for a trust manager from TlsPlatform.
 */
package app.tls;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import app.platform.TlsPlatform;

public abstract class ChainCleaner {

  public static ChainCleaner create(X509TrustManager trustManager) {
    return TlsPlatform.get().buildChainCleaner(trustManager);
  }

  /**
   * Uses raw Lists; callers must pass X509Certificate elements and handle the unverified-peer
   * exception.
   */
  public abstract List buildChain(List chain, String serverHost)
      throws SSLPeerUnverifiedException;
}
