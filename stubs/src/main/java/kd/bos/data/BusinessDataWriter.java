/*
 * Stand-in for the host platform's BusinessDataWriter: inserts or updates entities by key in the
 * entity type's table, and deletes rows by key.
 */
package kd.bos.data;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BusinessDataWriter {
  public static void save(IDataEntityType type, Object[] entities) {
    Map<String, Field> columns = OrmUtils.getColumns(type.getEntityClass());
    String sql = String.format("MERGE INTO %s (%s) KEY (%s) VALUES (%s)", type.getAlias(), String.join(",", columns.keySet()),
        columns.keySet().iterator().next(), String.join(",", Collections.nCopies(columns.size(), "?")));
    for (Object entity : entities) {
      List<SqlParameter> params = new ArrayList<>();
      for (Map.Entry<String, Field> column : columns.entrySet()) {
        try {
          params.add(new SqlParameter(column.getKey(), Types.VARCHAR, column.getValue().get(entity)));
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
      DB.execute(DBRoute.meta, sql, params.toArray(new SqlParameter[0]));
    }
  }

  public static void delete(IDataEntityType type, Object[] pks) {
    String key = OrmUtils.getColumns(type.getEntityClass()).keySet().iterator().next();
    String sql = String.format("DELETE FROM %s WHERE %s = ?", type.getAlias(), key);
    for (Object pk : pks) {
      DB.execute(DBRoute.meta, sql, new SqlParameter[] { new SqlParameter(key, Types.VARCHAR, pk) });
    }
  }
}
