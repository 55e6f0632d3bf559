/*
 * The settings of one write-back rule: its id, the target entity it writes back to, its original
 * and extension versions, and its custom status ("1" enabled, "2" new development).
 */
package kd.bos.entity.botp;

public class WriteBackRuleElement {
  private String id;
  private String targetEntityNumber;
  private long oriVersion;
  private long extVersion;
  private String custStatus;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTargetEntityNumber() {
    return targetEntityNumber;
  }

  public void setTargetEntityNumber(String targetEntityNumber) {
    this.targetEntityNumber = targetEntityNumber;
  }

  public long getOriVersion() {
    return oriVersion;
  }

  public void setOriVersion(long oriVersion) {
    this.oriVersion = oriVersion;
  }

  public long getExtVersion() {
    return extVersion;
  }

  public void setExtVersion(long extVersion) {
    this.extVersion = extVersion;
  }

  public String getCustStatus() {
    return custStatus;
  }

  public void setCustStatus(String custStatus) {
    this.custStatus = custStatus;
  }
}
