/*
 * One bank exchange as the bank log keeps it: the request and reply texts, the failures on either
 * side, the source bill and its pay lines. initSave says whether PayLogger inserts or updates it.
 */
package kd.tmc.fbp.common.log.bean;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BankLog {

    private long id;

    private boolean initSave;

    private String logType;

    private String bankLogType;

    private String transType;

    /** "1" once any failure is recorded, else "0". */
    private String isException;

    private long time;

    private long executor;

    private Long sourceId;

    private String srcBizId;

    private String sourceBillNo;

    private String sourceBillType;

    private Long companyId;

    private Long payCurrencyId;

    private BigDecimal payTotalAmt;

    private String requestId;

    private String accountBankNo;

    private String sendInfo;

    private String receiveInfo;

    private String sendExceptionInfo;

    private String receiveExceptionInfo;

    /** Business failures are appended to this text, so it starts empty. */
    private String bizexceptioninfo = "";

    private String exceptionMsg;

    private String comment;

    private String bankPayState;

    private List<BankLogDetail> detailList;
}
