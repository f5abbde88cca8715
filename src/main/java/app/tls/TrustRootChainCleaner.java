package app.tls;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class TrustRootChainCleaner extends ChainCleaner {
  private final TrustRootFinder finder;

  public TrustRootChainCleaner(TrustRootFinder finder) {
    this.finder = finder;
  }

  /**
   * The issuer name must equal the CA's subject name before the signature is checked against the
   * CA's public key. Any verification error counts as not signed.
   */
  private boolean signedBy(X509Certificate toVerify, X509Certificate caCert) {
    if (!toVerify.getIssuerDN().equals(caCert.getSubjectDN())) {
      return false;
    }

    try {
      toVerify.verify(caCert.getPublicKey());
      return true;
    } catch (GeneralSecurityException verifyFailed) {
      return false;
    }
  }

  @Override
  public List buildChain(List chain, String hostname) throws SSLPeerUnverifiedException {
    // Works on a copy of the peer list; an empty list throws from removeFirst before any checks.
    Deque queue = new ArrayDeque(chain);
    List result = new ArrayList();
    result.add(queue.removeFirst());

    boolean foundTrustedCertificate = false;

    followIssuerChain:
    for (int i = 0; i < 9; i++) {
      X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

      X509Certificate trustedCert = finder.findIssuer(toVerify);
      if (trustedCert != null) {
        // When the leaf itself is a trusted certificate, it is not added a second time.
        if (result.size() > 1 || !toVerify.equals(trustedCert)) {
          result.add(trustedCert);
        }
        // A self-signed trusted certificate ends the chain. A trusted one that is not self-signed
        // sets the flag, and the loop goes on looking for its issuer.
        if (signedBy(trustedCert, trustedCert)) {
          return result;
        }
        foundTrustedCertificate = true;
        continue;
      }

      // Look for the signer among the certificates the peer sent.
      for (Iterator iterator = queue.iterator(); iterator.hasNext();) {
        X509Certificate signingCert = (X509Certificate) iterator.next();

        if (signedBy(toVerify, signingCert)) {
          iterator.remove();
          result.add(signingCert);
          continue followIssuerChain;
        }
      }

      // Running out of signers is an error only if no trusted certificate was reached; otherwise
      // the chain ends at the last trusted one.
      if (!foundTrustedCertificate) {
        throw new SSLPeerUnverifiedException(
            "Failed to find a trusted cert that signed " + toVerify);
      }

      return result;
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }

  /**
   * Two cleaners are equal when their finders are equal, which makes equality depend on the
   * trusted roots.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return other instanceof TrustRootChainCleaner
        && ((TrustRootChainCleaner) other).finder.equals(finder);
  }

  @Override public int hashCode() {
    return finder.hashCode();
  }
}
