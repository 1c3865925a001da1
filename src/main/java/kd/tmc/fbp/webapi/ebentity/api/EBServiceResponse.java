/*
 * Envelope the bank gateway answers with: a response code and message, the (encrypted) reply in
 * data, the gateway's signature and the encrypted key.
 */
package kd.tmc.fbp.webapi.ebentity.api;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EBServiceResponse implements Serializable {

    private String responseCode;

    private String responseMsg;

    private String data;

    private String signData;

    private String encryptKey;

    private String version;
}
