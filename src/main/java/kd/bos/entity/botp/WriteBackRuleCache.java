/*
 * In-process cache of write-back rule snapshot ids, keyed by rule id, original version and
 * extension version; it is only ever cleared as a whole.
 */
package kd.bos.entity.botp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WriteBackRuleCache {
  private static final Map<String, Long> RULE_VER_IDS = new ConcurrentHashMap<>();

  public static Long loadRuleVerId(String ruleId, long oriVersion, long extVersion) {
    return RULE_VER_IDS.get(key(ruleId, oriVersion, extVersion));
  }

  public static void cacheRuleVerId(String ruleId, long oriVersion, long extVersion, long verId) {
    RULE_VER_IDS.put(key(ruleId, oriVersion, extVersion), verId);
  }

  public static void clearAllRuleCache() {
    RULE_VER_IDS.clear();
  }

  private static String key(String ruleId, long oriVersion, long extVersion) {
    return ruleId + "_" + oriVersion + "_" + extVersion;
  }
}
