/*
 * JSON POSTs to the bank cloud's open API. The reply body comes back as text; a call that fails
 * or answers outside 2xx throws.
 */
package kd.tmc.fbp.service.ebservice.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class NewHttpHelper {

    /** Connect and read timeout of the token calls, in ms. */
    private static final int TOKEN_TIMEOUT = 30000;

    public static String tokenPost(String url, String json) throws IOException {
        return post(url, json, null, TOKEN_TIMEOUT);
    }

    /** POSTs json, sending accessToken (when given) in the "access_token" header; timeout in ms. */
    public static String post(String url, String json, String accessToken, int timeout) throws IOException {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build();
        try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build()) {
            HttpPost post = new HttpPost(url);
            if (accessToken != null) {
                post.addHeader("access_token", accessToken);
            }
            post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
            try (CloseableHttpResponse response = client.execute(post)) {
                int status = response.getStatusLine().getStatusCode();
                String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                if (status < 200 || status >= 300) {
                    throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase() + " " + body);
                }
                return body;
            }
        }
    }
}
