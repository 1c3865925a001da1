/*
 * Sends one bank-enterprise request and returns the bank's reply data as JSON text. The customer
 * id is the one the handler stamps on request headers.
 */
package kd.tmc.fbp.service.ebservice.http;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

public interface IEBRequestHandler {

    String executeEBRequest(EBRequest request, String serverUrl, int timeout);

    String getCustomerId();
}
