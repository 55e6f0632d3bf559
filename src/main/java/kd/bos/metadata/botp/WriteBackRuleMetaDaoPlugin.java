/*
 * Keeps a per-rule custom status for write-back rule metadata in a companion table, named with a
 * "_S" suffix, next to the normal metadata save and read. save runs the default IMetadataDaoPlugIn
 * save and then writes each rule's status, and afterReadMeta reads the status back into the rule
 * element. The design type, upgrade strategy and app group are static, so values passed to the
 * setters are shared by every instance and used for all later table-name resolution.
 * loadDisableExtend answers a batch question: which of the given rule ids have a stored status
 * other than '1'.
 */
package kd.bos.metadata.botp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.service.botp.metadata.IWriteBackRuleMetaDaoPlugin;

/**
 *<strong>描述</strong>： 反写规则的元数据扩展插件，维护元数据的自定义状态字段（新开发、禁用 状态）。
 *
 */
public class WriteBackRuleMetaDaoPlugin implements IMetadataDaoPlugIn, IWriteBackRuleMetaDaoPlugin {
  /**
   * Reassigned on every getDesignMetaType call, so it holds the type last resolved for the current
   * static strategy and group.
   */
  private static IDataEntityType designMetaType;
  private static UpgradeStrategy upgradeStrategy;
  private static String appGroup;

  /**
   * Static assignment: setting the strategy on one instance changes it for every instance and for
   * all later saves and reads.
   */
  public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
    WriteBackRuleMetaDaoPlugin.upgradeStrategy = upgradeStrategy;
  }
  
  public void setAppGroup(String appGroup) {
    WriteBackRuleMetaDaoPlugin.appGroup = appGroup;
  }
  
  /**
   * Resolves the design type through UpgradeHelper on each call, so a strategy or group set after
   * an earlier call still takes effect; synchronized because it writes the shared static field.
   */
  private synchronized IDataEntityType getDesignMetaType() {
    WriteBackRuleMetaDaoPlugin.designMetaType = UpgradeHelper
        .getDataEntityType(OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class), upgradeStrategy, appGroup);
    return WriteBackRuleMetaDaoPlugin.designMetaType;
  }
  
  /**
   * 获取扩展出的ruleid中非启用状态（FCustStatus 不为 '1'）的ruleid列表。
   * @param extObjectIds   扩展出的ruleid列表
   * @return    禁用状态的扩展出的ruleid列表
   */
  public HashSet<String> loadDisableExtend(HashSet<String> extObjectIds) {
    HashSet<String> disableIds = new HashSet<>();
    // An empty input returns an empty set without querying, which also avoids building an IN ()
    // clause with no placeholders.
    if (extObjectIds.size() == 0) {
      return disableIds;
    }
    // One ? per id; for example three ids give "?,?,?".
    String placeholders = String.join(",", Collections.nCopies(extObjectIds.size(), "?"));
    String sql = String.format("SELECT FId FROM T_BOTP_WriteBackRule_S WHERE FCustStatus <> '1' and FId IN (%s) ", placeholders);
    SqlParameter[] params = new SqlParameter[extObjectIds.size()];
    int index = 0;
    // Each id fills the next ? in the set's iteration order, so the parameter count always equals
    // the placeholder count.
    for (String extObjectId : extObjectIds) {
      params[index++] = new SqlParameter(":FId", Types.VARCHAR, extObjectId);
    }
    ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {

      @Override
      public List<String> handle(ResultSet rs) throws Exception {
        List<String> list = new ArrayList<>(10);
        while (rs.next()) {
          String id = rs.getString("FId");
          list.add(id);
        }
        return list;
      }
    };
    // Rows come back only for ids that have a status row whose FCustStatus is not '1'; ids with no
    // status row are not in the result.
    List<String> list = DB.query(DBRoute.meta, sql, params, action);
    disableIds.addAll(list);
    return disableIds;
  }
  
  @Override
  public void save(AbstractMetadata[] metadatas) {
    // The default metadata save runs first and status rows are written afterwards; every entry
    // must be a WriteBackRuleMetadata or the cast throws ClassCastException.
    IMetadataDaoPlugIn.super.save(metadatas);
    for (AbstractMetadata metadata : metadatas) {
      this.saveStatus((WriteBackRuleMetadata) metadata);
    }
  }
  
  public void afterReadMeta(AbstractMetadata meta) {
    loadStatus((WriteBackRuleMetadata) meta);
  }
  
  
  private void saveStatus(WriteBackRuleMetadata meta) {
    // The base name comes from the design type alias adjusted by the upgrade strategy and app
    // group, and the status table is that name with "_S" appended.
    String tableName = UpgradeHelper.getTableName(this.getDesignMetaType().getAlias(), upgradeStrategy, appGroup);
    String sqlExists  = String.format("select FID from %s_S where FId = ? ", tableName);
    SqlParameter[] paramsExists = new SqlParameter[] { new SqlParameter(":FId", Types.VARCHAR, meta.getId()) };
    ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
      @Override
      public Boolean handle(ResultSet rs) throws Exception {
        if (rs.next()) {
          return true;
        }
        return false;
      }
    };
    // Two-step upsert: a lookup on FId decides between the update and the insert below.
    boolean exists = DB.query(DBRoute.meta, sqlExists, paramsExists, action);
    String sql = null;
    SqlParameter[] params = null;
    if (exists) {
      sql = String.format("update %s_S set FCustStatus = ? where FId = ? ", tableName);
      params = new SqlParameter[] { new SqlParameter(":FCustStatus", Types.CHAR, meta.getRuleElement().getCustStatus()),
          new SqlParameter(":FId", Types.VARCHAR, meta.getId()) };
    } else {
      sql = String.format("insert into %s_S (FID, FCustStatus) values (?, ?)", tableName);
      params = new SqlParameter[] { new SqlParameter(":FId", Types.VARCHAR, meta.getId()),
          new SqlParameter(":FCustStatus", Types.CHAR, meta.getRuleElement().getCustStatus()) };
    }
    DB.execute(DBRoute.meta, sql, params);
  }
  
  /**
   * Runs after every read through afterReadMeta and always overwrites the element's cust status;
   * returns whether a status row was found.
   */
  private boolean loadStatus(WriteBackRuleMetadata meta) {
    String tableName = UpgradeHelper.getTableName(this.getDesignMetaType().getAlias(), upgradeStrategy, appGroup);
    String sql  = String.format("select FCustStatus from %s_S where FId = ? ", tableName);
    SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FId", Types.VARCHAR, meta.getId()) };
    ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
      @Override
      public Boolean handle(ResultSet rs) throws Exception {
        if (rs.next()) {
          String custStatus = rs.getString(1);
          // Any stored value other than "2" is turned into "1", so the element only ever receives
          // "1" or "2".
          if (!StringUtils.equals("2", custStatus)) {
            custStatus = "1";
          }
          meta.getRuleElement().setCustStatus(custStatus);
          return true;
        }
        // No status row: the element gets "1" and the method returns false.
        meta.getRuleElement().setCustStatus("1");
        return false;
      }
    };
    return DB.query(DBRoute.meta, sql, params, action);
  }
}
