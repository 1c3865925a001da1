/*
 * Runs an IEBService against a bank endpoint and returns the service's result.
 */
package kd.tmc.fbp.service.ebservice.service;

public interface IEBServiceExecutor {

    <R> R execute(IEBService<R> service);
}
