/* Stand-in for the hosting platform: a hook run by the upgrade after an SQL script. */
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
