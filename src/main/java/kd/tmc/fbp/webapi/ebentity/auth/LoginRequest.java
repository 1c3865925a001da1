/*
 * Second open-API step: logs a user in with the app token to get an access token.
 */
package kd.tmc.fbp.webapi.ebentity.auth;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LoginRequest implements Serializable {

    private String user;

    private String apptoken;

    private String usertype;

    private String accountId;
}
