/*
 * Stand-in for the host platform's MetadataReader: reads a metadata from its design-table row, in
 * the table that the upgrade strategy and app group name, and lets the model type's DAO plug-in
 * finish it. The stand-in keeps one copy of each metadata, so runtime and design reads agree.
 */
package kd.bos.metadata.dao;

import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;

public class MetadataReader {
  private String appGroup;
  private UpgradeStrategy upgradeStrategy;

  public void setAppGroup(String appGroup) {
    this.appGroup = appGroup;
  }

  public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
    this.upgradeStrategy = upgradeStrategy;
  }

  /**
   * @return the metadata, or null when its table has no row for the id
   */
  public AbstractMetadata readMeta(String id, IDataEntityType designType, boolean runtime, boolean isBaseMeta) {
    String table = UpgradeHelper.getTableName(designType.getAlias(), upgradeStrategy, appGroup);
    String xml = DB.query(DBRoute.meta, String.format("SELECT FData FROM %s WHERE FId = ?", table),
        new SqlParameter[] { new SqlParameter(":FId", Types.VARCHAR, id) }, rs -> rs.next() ? rs.getString(1) : null);
    if (xml == null) {
      return null;
    }
    AbstractMetadata meta = new MetadataSerializer(null).deserializeFromXml(xml, null);
    MetadataWriter.getDaoPlugIn(meta.getModelType()).afterReadMeta(meta);
    return meta;
  }
}
