/*
 * Finds the trusted certificate that issued and signed a given certificate by calling a reflected
 * method on an X509TrustManager. The manager and the method are supplied together at construction.
 * findByIssuerAndSignature invokes the method on the manager and unwraps the returned TrustAnchor.
 * Equality and hashing use both fields.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class CustomTrustRootIndex implements TrustRootFinder {
    /**
     * Invoked reflectively with the trust manager as receiver and the certificate as its only
     * argument.
     */
    public final Method findByIssuerAndSignatureMethod;
    public final X509TrustManager trustManager;

    public CustomTrustRootIndex(X509TrustManager trustManager, Method findByIssuerAndSignatureMethod) {
        this.trustManager = trustManager;
        this.findByIssuerAndSignatureMethod = findByIssuerAndSignatureMethod;
    }

    @Override // unnamed.TrustRootFinder
    public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        try {
            Object invoke = this.findByIssuerAndSignatureMethod.invoke(this.trustManager, cert);
            // The result is cast to TrustAnchor, so the reflected method must return one.
            return ((TrustAnchor) invoke).getTrustedCert();
        } catch (IllegalAccessException e) {
            // An access failure is treated as impossible and rethrown as an AssertionError.
            throw new AssertionError("unable to get issues and signature", e);
        } catch (InvocationTargetException unused) {
            // An exception thrown inside the reflected method is reported as a null result,
            // meaning no issuer certificate.
            return null;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof CustomTrustRootIndex) {
            CustomTrustRootIndex customTrustRootIndex = (CustomTrustRootIndex) other;
            if (this.trustManager.equals(customTrustRootIndex.trustManager) && this.findByIssuerAndSignatureMethod.equals(customTrustRootIndex.findByIssuerAndSignatureMethod)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computes 31 × hash(trustManager) + hash(method), which stays consistent with equals
        // because equals compares the same two fields.
        return (this.trustManager.hashCode() * 31) + this.findByIssuerAndSignatureMethod.hashCode();
    }

    @Override
    public final String toString() {
        return "CustomTrustRootIndex(trustManager=" + this.trustManager + ", findByIssuerAndSignatureMethod=" + this.findByIssuerAndSignatureMethod + ')';
    }
}
