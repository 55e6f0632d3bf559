/*
 * A snapshot of a write-back rule element at one original and extension version, stored in
 * T_BOTP_WriteBackRuleVer as JSON under its own version id.
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.metadata.DbColumn;
import kd.bos.dataentity.metadata.DbTable;

@DbTable("T_BOTP_WriteBackRuleVer")
public class WriteBackRuleVer {
  @DbColumn(value = "FVerId", key = true)
  private long verId;
  @DbColumn("FRuleId")
  private String ruleId;
  @DbColumn("FOriVersion")
  private long oriVersion;
  @DbColumn("FExtVersion")
  private long extVersion;
  @DbColumn("FData")
  private String data;

  public void setVerId(long verId) {
    this.verId = verId;
  }

  public void setRuleId(String ruleId) {
    this.ruleId = ruleId;
  }

  public void setOriVersion(long oriVersion) {
    this.oriVersion = oriVersion;
  }

  public void setExtVersion(long extVersion) {
    this.extVersion = extVersion;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }
}
