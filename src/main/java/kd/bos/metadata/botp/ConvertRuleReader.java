/*
 * Loads conversion rule metadata from its design table through MetadataReader.
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.dao.MetadataReader;

public class ConvertRuleReader {
  /**
   * @return the rule, or null for an unknown id
   */
  public ConvertRuleMetadata loadMeta(String id, boolean runtime) {
    return (ConvertRuleMetadata) new MetadataReader().readMeta(id, OrmUtils.getDataEntityType(DesignConvertRuleMeta.class), runtime, false);
  }
}
