/* Log of one snapshot run of a schedule setting; SnapDataHelper.saveLog persists it. */
package kd.tmc.fbp.common.bean;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TdaLog {
    private Long id;
    private String formid;
    private Long scheduleid;
    private String batchno;
    private Long orgid;
    private Long orgviewid;
    private String exception;
    private Long costtime;
    private String desc;
}
