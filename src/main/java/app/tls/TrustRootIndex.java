/*
 * Indexes trusted CA certificates by subject name. findIssuer looks up a certificate's issuer name
 * there and returns the first candidate whose public key verifies the certificate's signature.
 * Linked collections keep the candidates in constructor order, which is also the order they are
 * tried in.
 */
package app.tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class TrustRootIndex implements TrustRootFinder {
  /**
   * Maps each subject principal to every CA with that subject, so several CAs can share one name;
   * a duplicate certificate collapses within its set.
   */
  private final Map certsBySubject = new LinkedHashMap();

  public TrustRootIndex(X509Certificate... caCerts) {
    for (X509Certificate caCert : caCerts) {
      X500Principal subject = caCert.getSubjectX500Principal();
      Set subjectCerts = (Set) certsBySubject.get(subject);
      if (subjectCerts == null) {
        subjectCerts = new LinkedHashSet(1);
        certsBySubject.put(subject, subjectCerts);
      }
      subjectCerts.add(caCert);
    }
  }

  @Override
  public X509Certificate findIssuer(X509Certificate cert) {
    X500Principal issuer = cert.getIssuerX500Principal();
    Set subjectCerts = (Set) certsBySubject.get(issuer);
    if (subjectCerts == null) {
      return null;
    }

    // Tries the candidates in insertion order, and any exception from verify means the next one is
    // tried.
    for (X509Certificate caCert : (Set<X509Certificate>) subjectCerts) {
      PublicKey publicKey = caCert.getPublicKey();
      try {
        cert.verify(publicKey);
        return caCert;
      } catch (Exception ignored) {
      }
    }

    return null;
  }

  /**
   * Equality and the hash come from the map's contents, so two indexes built from the same CAs
   * compare equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return other instanceof TrustRootIndex
        && ((TrustRootIndex) other).certsBySubject.equals(certsBySubject);
  }

  @Override public int hashCode() {
    return certsBySubject.hashCode();
  }
}
