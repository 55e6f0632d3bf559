/*
 * Stand-in for the host platform's UpgradeStrategy: a JSON bean naming the suffix of the tables
 * that an upgrade works on.
 */
package kd.bos.metadata.upgrade;

public class UpgradeStrategy {
  private String tableSuffix;

  public String getTableSuffix() {
    return tableSuffix;
  }
}
