/*
 * An HTTP client for https URLs: TLS on port 443, checking the server against the JVM's trusted
 * certificates and its host name.
 */
package kd.tmc.fbp.service.ebservice.utils;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class SSLClient extends DefaultHttpClient {

    public SSLClient(HttpParams params) throws GeneralSecurityException {
        super(params);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        SSLSocketFactory factory = new SSLSocketFactory(context, SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, factory));
    }
}
