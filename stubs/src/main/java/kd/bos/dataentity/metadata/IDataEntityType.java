/*
 * Stand-in for the host platform's IDataEntityType: the stored shape of an entity class, whose
 * alias is the table it lives in. OrmUtils builds it from the class's annotations.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
  String getAlias();

  void setAlias(String alias);

  Class<?> getEntityClass();

  Object clone() throws CloneNotSupportedException;
}
