/*
 * First open-API step: trades the application's id and secret for an app token.
 */
package kd.tmc.fbp.webapi.ebentity.auth;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AppTokenRequest implements Serializable {

    private String appId;

    private String appSecuret;

    private String language;

    private String accountId;
}
