/*
 * Stand-in for the host platform's UpgradeHelper: names a table for a gray app group (name_group)
 * and an upgrade strategy (its suffix). Entity types keep their base alias; callers name tables
 * through getTableName.
 */
package kd.bos.metadata.upgrade;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;

public class UpgradeHelper {
  public static IDataEntityType getDataEntityType(IDataEntityType type, UpgradeStrategy strategy) {
    return type;
  }

  public static IDataEntityType getDataEntityType(IDataEntityType type, UpgradeStrategy strategy, String appGroup) {
    return type;
  }

  public static String getTableName(String name, UpgradeStrategy strategy) {
    return getTableName(name, strategy, null);
  }

  public static String getTableName(String name, UpgradeStrategy strategy, String appGroup) {
    if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
      name = name + "_" + appGroup;
    }
    return strategy == null ? name : name + StringUtils.defaultString(strategy.getTableSuffix());
  }
}
