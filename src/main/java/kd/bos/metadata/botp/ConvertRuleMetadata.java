/*
 * The metadata of one conversion rule, of model type ConvertRuleModel, stored in a
 * DesignConvertRuleMeta row.
 */
package kd.bos.metadata.botp;

import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;

public class ConvertRuleMetadata extends AbstractMetadata {
  @Override
  public String getModelType() {
    return "ConvertRuleModel";
  }

  @Override
  public AbstractDesignMeta getDesignMeta() {
    return new DesignConvertRuleMeta();
  }
}
