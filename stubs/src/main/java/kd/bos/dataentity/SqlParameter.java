/*
 * Stand-in for the host platform's SqlParameter: one value of a statement, bound by position. The
 * name and the SQL type are only labels.
 */
package kd.bos.dataentity;

public class SqlParameter {
  private final Object value;

  public SqlParameter(String name, int sqlType, Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
