/*
 * The design-table row of a write-back rule in T_BOTP_WriteBackRule: besides the id and the
 * serialized rule, the columns that rules are looked up by: the target entity, the dev type (FType),
 * the rule it inherits from (FParentId) and the rule it extends (FMasterId).
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.metadata.DbColumn;
import kd.bos.dataentity.metadata.DbTable;
import kd.bos.metadata.AbstractDesignMeta;

@DbTable("T_BOTP_WriteBackRule")
public class DesignWriteBackRuleMeta extends AbstractDesignMeta {
  @DbColumn("FTargetEntityNumber")
  private String targetEntityNumber;
  @DbColumn("FType")
  private String devType;
  @DbColumn("FParentId")
  private String parentId;
  @DbColumn("FMasterId")
  private String masterId;

  public void setTargetEntityNumber(String targetEntityNumber) {
    this.targetEntityNumber = targetEntityNumber;
  }

  public String getDevType() {
    return devType;
  }

  public void setDevType(String devType) {
    this.devType = devType;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public void setMasterId(String masterId) {
    this.masterId = masterId;
  }
}
