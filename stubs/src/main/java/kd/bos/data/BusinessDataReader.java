/*
 * Stand-in for the host platform's BusinessDataReader: reads the row of a key from the entity
 * type's table into a new instance of its entity class.
 */
package kd.bos.data;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BusinessDataReader {
  /**
   * @return the entity, or null when the table has no row for the key
   */
  public static Object read(Object pk, IDataEntityType type, boolean loadReferenceData) {
    Map<String, Field> columns = OrmUtils.getColumns(type.getEntityClass());
    String sql = String.format("SELECT * FROM %s WHERE %s = ?", type.getAlias(), columns.keySet().iterator().next());
    return DB.query(DBRoute.meta, sql, new SqlParameter[] { new SqlParameter(":pk", Types.VARCHAR, pk) }, rs -> {
      if (!rs.next()) {
        return null;
      }
      Object entity = type.getEntityClass().getDeclaredConstructor().newInstance();
      for (Map.Entry<String, Field> column : columns.entrySet()) {
        Field field = column.getValue();
        field.set(entity, field.getType() == long.class ? rs.getLong(column.getKey()) : rs.getString(column.getKey()));
      }
      return entity;
    });
  }
}
