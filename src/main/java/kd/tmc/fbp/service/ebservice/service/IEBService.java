/*
 * One bank-enterprise business call as an executor runs it: validate, prepare and build the
 * request, then hand the reply body over, or roll back / handle the failure; the result is read
 * at the end of every path. Implementations belong to the business that calls the bank.
 */
package kd.tmc.fbp.service.ebservice.service;

import kd.tmc.fbp.service.ebservice.log.BankLogInfo;

public interface IEBService<R> {

    BankLogInfo getBankLogInfo();

    /** false ends the call before any request is built or logged. */
    boolean validate();

    R getEBResult();

    void beforeRequest();

    IEBRequestBuilder getRequestBuilder();

    /** The bank is known not to have acted: undo the business's own changes. */
    void rollback(String msg, Exception e);

    /** The bank may have acted, or its reply could not be processed; response may be null. */
    void handleEBException(String response, String msg, Exception e);

    String getServiceUrl();

    void handleResultBody(String body);
}
