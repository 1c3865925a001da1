/*
 * Signed authentication request sent to the independent bank cloud's /services/auth.
 */
package kd.tmc.fbp.webapi.ebentity.auth;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AuthRequest implements Serializable {

    private String customerID;

    private long timestamp;

    private String encryptAlgorithm;

    private String encryptKey;

    private String signAlgorithm;

    private String extData;

    private String data;

    private String signData;
}
