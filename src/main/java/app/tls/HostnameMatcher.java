/*
 * Verifies a host name against the subject alternative names of the peer's first certificate.
 * Hosts that verifyAsIpAddress accepts are compared with iPAddress entries (type 7), and all
 * others with dNSName entries (type 2), which may start with a single "*." wildcard. The subject
 * common name is never consulted. The class holds no state, and INSTANCE is its only instance.
 */
package app.tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class HostnameMatcher implements HostnameVerifier {
  public static final HostnameMatcher INSTANCE = new HostnameMatcher();

  private HostnameMatcher() {
  }

  /**
   * IP address entries come first in the result, followed by DNS names.
   */
  public static List getSubjectAltNames(X509Certificate certificate) {
    List subjectAltNames = getSubjectAltNamesOfType(certificate,
        7);
    List hosts = getSubjectAltNamesOfType(certificate, 2);
    List result = new ArrayList(subjectAltNames.size() + hosts.size());
    result.addAll(subjectAltNames);
    result.addAll(hosts);
    return result;
  }

  /**
   * Each entry is a list of an Integer type and a value. Null or short entries, null types and
   * null values are skipped, and a parsing error or a certificate with no such extension yields an
   * empty list.
   */
  private static List getSubjectAltNamesOfType(X509Certificate certificate, int type) {
    List result = new ArrayList();
    try {
      Collection subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (Iterator it = subjectAltNames.iterator(); it.hasNext(); ) {
        List entry = (List) it.next();
        if (entry == null || entry.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) entry.get(0);
        if (altNameType == null) {
          continue;
        }
        if (altNameType == type) {
          String altName = (String) entry.get(1);
          if (altName != null) {
            result.add(altName);
          }
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      return Collections.emptyList();
    }
  }

  /**
   * The host is lowercased here and the pattern inside matchHostPattern, so the match ignores
   * case.
   */
  private boolean verifyDns(String host, X509Certificate certificate) {
    String lowercase = host.toLowerCase(Locale.US);

    List subjectAltNames = getSubjectAltNamesOfType(certificate, 2);
    for (Iterator it = subjectAltNames.iterator(); it.hasNext(); ) {
      String dnsName = (String) it.next();
      if (matchHostPattern(lowercase, dnsName)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Compares text only, so "::1" does not match an entry written as "0:0:0:0:0:0:0:1".
   */
  private boolean verifyIp(String host, X509Certificate certificate) {
    List subjectAltNames = getSubjectAltNamesOfType(certificate,
        7);
    for (int i = 0, size = subjectAltNames.size(); i < size; i++) {
      String ipName = (String) subjectAltNames.get(i);
      if (host.equalsIgnoreCase(ipName)) {
        return true;
      }
    }

    return false;
  }

  public boolean verifyHost(String host, X509Certificate certificate) {

    if (okhttp3.internal.Util.verifyAsIpAddress(host)) {
      return verifyIp(host, certificate);
    } else {
      return verifyDns(host, certificate);
    }
  }


  public boolean matchHostPattern(String host, String pattern) {

    if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..")) {
      return false;
    }
    if (pattern == null || pattern.length() == 0 || pattern.startsWith(".")
        || pattern.endsWith("..")) {

      return false;
    }

    // Trailing dots are added to both names so absolute and relative forms compare equal.
    if (!host.endsWith(".")) {
      host += '.';
    }
    if (!pattern.endsWith(".")) {
      pattern += '.';
    }

    pattern = pattern.toLowerCase(Locale.US);

    if (!pattern.contains("*")) {
      return host.equals(pattern);
    }

    // Only a leading "*." is allowed, so "w*.example.com" and "*.*.com" are rejected.
    if (!pattern.startsWith("*.") || pattern.indexOf('*', 1) != -1) {
      return false;
    }

    if (host.length() < pattern.length()) {
      return false;
    }

    // A bare "*" becomes "*." here and is rejected, so it cannot match every host.
    if ("*.".equals(pattern)) {
      return false;
    }
    String suffix = pattern.substring(1);
    if (!host.endsWith(suffix)) {
      return false;
    }

    int suffixStartIndexInHost = host.length() - suffix.length();
    if (suffixStartIndexInHost <= 0) {
      return true;
    }
    // The wildcard must cover exactly one label, so no dot may come before the matched suffix.
    return (host.lastIndexOf('.', suffixStartIndexInHost - 1) == -1);
  }

  /**
   * The first peer certificate is treated as the leaf. SSL errors, including an unverified peer,
   * count as a failed check.
   */
  @Override
  public boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      return verifyHost(host, (X509Certificate) certificates[0]);
    } catch (SSLException e) {
      return false;
    }
  }
}
