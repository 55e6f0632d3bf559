/*
 * Writes a write-back rule element to JSON and reads it back, against an optional base element.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.serialization.DcJsonSerializer;

public class WriteBackRuleElementSerializer {
  public static String serializeToString(WriteBackRuleElement ruleElement, WriteBackRuleElement base) {
    return new DcJsonSerializer(new WriteBackRuleElementDcBinder()).serializeToString(ruleElement, base);
  }

  /**
   * @return the element, or null for null json
   */
  public static WriteBackRuleElement deserializeFromString(String json, WriteBackRuleElement base) {
    if (json == null) {
      return null;
    }
    return (WriteBackRuleElement) new DcJsonSerializer(new WriteBackRuleElementDcBinder()).deserializeFromString(json, base);
  }
}
