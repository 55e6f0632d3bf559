/*
 * Stand-in for the host platform's AbstractDesignMeta: the base of a design-table row, keyed by the
 * metadata's id, with the serialized metadata as its data.
 */
package kd.bos.metadata;

import kd.bos.dataentity.metadata.DbColumn;

public abstract class AbstractDesignMeta {
  @DbColumn(value = "FId", key = true)
  private String id;
  @DbColumn("FData")
  private String data;

  public void setId(String id) {
    this.id = id;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }
}
