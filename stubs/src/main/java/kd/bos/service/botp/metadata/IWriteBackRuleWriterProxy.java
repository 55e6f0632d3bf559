/*
 * Stand-in for the host platform's IWriteBackRuleWriterProxy: the service through which the host
 * re-versions inherited write-back rules and clears their cache. A module provides it through
 * META-INF/services.
 */
package kd.bos.service.botp.metadata;

public interface IWriteBackRuleWriterProxy {
  void updateInheritRuleVer(String parentRuleId);

  void updateInheritRuleVer(String parentRuleId, String upgradeStrategy);

  void clearCache(String[] ruleIds);
}
