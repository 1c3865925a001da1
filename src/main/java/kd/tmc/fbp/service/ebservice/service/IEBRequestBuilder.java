/*
 * Builds the bank request of an IEBService.
 */
package kd.tmc.fbp.service.ebservice.service;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

public interface IEBRequestBuilder {

    EBRequest buildRequest();
}
