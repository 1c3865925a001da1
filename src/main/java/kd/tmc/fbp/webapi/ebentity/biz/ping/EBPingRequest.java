/*
 * Connectivity probe: business type "ping" with an empty body; the bank answers with the header.
 */
package kd.tmc.fbp.webapi.ebentity.biz.ping;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

public class EBPingRequest extends EBRequest {
}
