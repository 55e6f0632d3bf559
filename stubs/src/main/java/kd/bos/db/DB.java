/*
 * Stand-in for the host platform's DB service: runs SQL over JDBC on H2. The JDBC URL is the system
 * property kd.db.url, an in-memory database by default. The first use opens the one connection and
 * runs the host's schema and the module's schema. Parameters bind by position; H2 converts each
 * value to its column's type.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {
  private static Connection connection;

  public static synchronized <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
    try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
      return handler.handle(rs);
    } catch (Exception e) {
      throw new KDException(e, BosErrorCode.bOS, e.getMessage());
    }
  }

  public static synchronized void execute(DBRoute route, String sql, SqlParameter[] params) {
    try (PreparedStatement ps = prepare(sql, params)) {
      ps.executeUpdate();
    } catch (SQLException e) {
      throw new KDException(e, BosErrorCode.bOS, e.getMessage());
    }
  }

  /**
   * A new id on every call, from a sequence of the host's schema.
   */
  public static long genGlobalLongId() {
    return query(DBRoute.meta, "SELECT NEXT VALUE FOR T_GLOBAL_ID", new SqlParameter[0], rs -> {
      rs.next();
      return rs.getLong(1);
    });
  }

  private static PreparedStatement prepare(String sql, SqlParameter[] params) throws SQLException {
    if (connection == null) {
      connection = DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:h2:mem:kd_meta;DB_CLOSE_DELAY=-1"));
      try (Statement st = connection.createStatement()) {
        st.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql'");
        st.execute("RUNSCRIPT FROM 'classpath:/botp-schema.sql'");
      }
    }
    PreparedStatement ps = connection.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i].getValue());
    }
    return ps;
  }
}
