/*
 * Error codes the bank gateway puts in a reply's "exception" entry, by the stage that failed:
 * before the bank got the request, while it was processed, after it, or an unknown batch.
 */
package kd.tmc.fbp.service.ebservice.enums;

public enum EBErrorCodeEnum {
    preException,
    serviceException,
    afterException,
    unknown_batch
}
