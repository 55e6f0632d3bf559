/*
 * Stand-in for the host platform's OrmUtils: reads an entity class's DbTable and DbColumn
 * annotations into its entity type, and lists its stored fields, the key first.
 */
package kd.bos.dataentity.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.DbColumn;
import kd.bos.dataentity.metadata.DbTable;
import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {
  public static IDataEntityType getDataEntityType(Class<?> entityClass) {
    return new EntityType(entityClass, entityClass.getAnnotation(DbTable.class).value());
  }

  /**
   * The stored fields of the class by column, the key column first.
   */
  public static Map<String, Field> getColumns(Class<?> entityClass) {
    Map<String, Field> columns = new LinkedHashMap<>();
    List<Field> fields = getFields(entityClass);
    for (Field field : fields) {
      DbColumn column = field.getAnnotation(DbColumn.class);
      if (column != null && column.key()) {
        columns.put(column.value(), field);
      }
    }
    for (Field field : fields) {
      DbColumn column = field.getAnnotation(DbColumn.class);
      if (column != null) {
        columns.putIfAbsent(column.value(), field);
      }
    }
    return columns;
  }

  /**
   * The instance fields of the class and its superclasses, made accessible.
   */
  public static List<Field> getFields(Class<?> type) {
    List<Field> fields = new ArrayList<>();
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers())) {
          field.setAccessible(true);
          fields.add(field);
        }
      }
    }
    return fields;
  }

  private static class EntityType implements IDataEntityType, Cloneable {
    private final Class<?> entityClass;
    private String alias;

    EntityType(Class<?> entityClass, String alias) {
      this.entityClass = entityClass;
      this.alias = alias;
    }

    @Override
    public String getAlias() {
      return alias;
    }

    @Override
    public void setAlias(String alias) {
      this.alias = alias;
    }

    @Override
    public Class<?> getEntityClass() {
      return entityClass;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
  }
}
