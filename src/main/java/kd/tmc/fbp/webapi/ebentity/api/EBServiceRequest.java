/*
 * Envelope sent to the bank gateway: the request JSON in data (AES-encrypted under encryptKey,
 * which is itself RSA-encrypted for the gateway) and the customer's signature in signData.
 */
package kd.tmc.fbp.webapi.ebentity.api;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EBServiceRequest implements Serializable {

    private String bizType;

    private String customerID;

    private long timestamp;

    private String signAlgorithm;

    private String encryptAlgorithm;

    private String encryptKey;

    private String version;

    private String data;

    private String signData;
}
