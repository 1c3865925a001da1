/*
 * Upgrade hook that, after SQL scripts run, loads the license gray-release control file from the
 * plugin package.
 */
package kd.tmc.fbp.service.license;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.license.LicenseGrayServiceHelper;

public class GrayLicenseServiceImpl implements IUpgradeService{
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        //设置授权控制灰度,白名单名单在licenseGrayControl_constellation_kdct.config文件
        UpgradeResult result = new UpgradeResult();
        try {
            //从插件包中获取灰度控制文件
            LicenseGrayServiceHelper.parseLicenseGrayControlFile("/grayConfig/licenseGrayControl_constellation_kdct.config");
        } catch (Exception ex){
            result.setErrorInfo(ex.getMessage());
            result.setSuccess(false);
        }
        return result;
    }
}
