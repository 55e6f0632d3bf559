/*
 * Saves conversion rule metadata: stamps the modify date, which serves as the rule's version, and
 * writes the rule through MetadataWriter.
 */
package kd.bos.metadata.botp;

import java.util.Date;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;

public class ConvertRuleWriter {
  public static Map<String, Object> save(ConvertRuleMetadata ruleMetadata) {
    ruleMetadata.setModifyDate(new Date());
    return new MetadataWriter("ConvertRuleModel").save(new AbstractMetadata[] { ruleMetadata });
  }
}
