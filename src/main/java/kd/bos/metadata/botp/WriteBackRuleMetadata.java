/*
 * The metadata of one write-back rule: the common metadata properties plus the rule element that
 * carries the rule's own settings and versions. The element always exists and keeps the rule's id.
 * It is stored in a DesignWriteBackRuleMeta row of model type WriteBackRuleModel.
 */
package kd.bos.metadata.botp;

import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;

public class WriteBackRuleMetadata extends AbstractMetadata {
  private WriteBackRuleElement ruleElement = new WriteBackRuleElement();

  public WriteBackRuleElement getRuleElement() {
    return ruleElement;
  }

  @Override
  public void setId(String id) {
    super.setId(id);
    ruleElement.setId(id);
  }

  @Override
  public String getModelType() {
    return "WriteBackRuleModel";
  }

  @Override
  public AbstractDesignMeta getDesignMeta() {
    DesignWriteBackRuleMeta designMeta = new DesignWriteBackRuleMeta();
    designMeta.setTargetEntityNumber(ruleElement.getTargetEntityNumber());
    designMeta.setDevType(getDevType());
    designMeta.setParentId(getParentId());
    designMeta.setMasterId(getMasterId());
    return designMeta;
  }
}
