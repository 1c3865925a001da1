/*
 * A bank-enterprise request: header plus business body; serialized to JSON as the gateway's data.
 */
package kd.tmc.fbp.webapi.ebentity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EBRequest implements Serializable {

    private EBHeader header;

    private EBBody body;
}
