/*
 * Stand-in for the host platform's PermissionServiceHelper: answers from the host's user table,
 * T_SEC_User, whose FIsSuper and FIsAdmin columns hold '1' for a super or admin user.
 */
package kd.bos.servicehelper.permission;

import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermissionServiceHelper {
  public static boolean isSuperUser(long userId) {
    return hasFlag(userId, "FIsSuper");
  }

  public static boolean isAdminUser(long userId) {
    return hasFlag(userId, "FIsAdmin");
  }

  private static boolean hasFlag(long userId, String column) {
    String sql = String.format("SELECT FId FROM T_SEC_User WHERE FId = ? and %s = '1'", column);
    return DB.query(DBRoute.meta, sql, new SqlParameter[] { new SqlParameter(":FId", Types.BIGINT, userId) }, rs -> rs.next());
  }
}
