/*
 * Stand-in for the host platform's IWriteBackRuleMetaDaoPlugin: the service through which the host
 * asks for disabled extension rules and sets the tables it works on. A module provides it through
 * META-INF/services.
 */
package kd.bos.service.botp.metadata;

import java.util.HashSet;

import kd.bos.metadata.upgrade.UpgradeStrategy;

public interface IWriteBackRuleMetaDaoPlugin {
  HashSet<String> loadDisableExtend(HashSet<String> extObjectIds);

  void setUpgradeStrategy(UpgradeStrategy upgradeStrategy);

  void setAppGroup(String appGroup);
}
