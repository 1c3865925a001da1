package kd.tmc.fbp.common.enums;

/**
 * 计息基础 (day-count basis). TermHelper applies the day rules:
 * European_30_360 and ICMA_30_360 are 30E/360 (Eurobond basis, ISDA 2006 §4.16(g));
 * ISDA_30_360 is 30/360 (Bond basis, §4.16(f)); DEP_30_360 is 30E/360 (ISDA) (§4.16(h));
 * SIA_30_360 is 30/360 US (SIA, with the end-of-February rules); BMA_30_360 is 30/360 BMA (PSA);
 * ISDA_Actual_365 counts actual days over a 365-day year, 366 when the start date's year is a leap year.
 */
public enum BasisEnum {
    European_30_360, ICMA_30_360, SIA_30_360, ISDA_30_360, BMA_30_360, DEP_30_360, ISDA_Actual_365
}
