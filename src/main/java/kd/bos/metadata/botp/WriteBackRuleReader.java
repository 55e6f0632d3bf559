/*
 * Loads write-back rule metadata, rule versions and rule ids with a fallback for gray app groups.
 * Each lookup first tries the group-specific table or entity alias (the base name plus "_" plus
 * the group) and, if that yields nothing while in a non-default group, repeats against the base
 * name. The group is captured once from AppGroupUtils when the reader is created and then used by
 * every call on the instance. The loadMeta overloads funnel into readRuleMetadata, which builds a
 * MetadataReader bound to the group and optionally an upgrade strategy; loadMetas and loadRules
 * loop over single loads, and buildXml turns a loaded rule into diff XML through
 * WriteBackRuleTemplate.
 */
package kd.bos.metadata.botp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.botp.WriteBackRuleElementDcBinder;
import kd.bos.entity.botp.WriteBackRuleElementSerializer;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.lang.LangItemBuilder;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.sdk.annotation.SdkPublic;

/**
 *<strong>描述</strong>： 读取反写规则元数据服务 。
 *
 */
@SdkPublic
public class WriteBackRuleReader {
  private static final Log log = LogFactory.getLog(WriteBackRuleReader.class);
  
  /**
   * 获取的appgroup。
   */
  private String getAppGroup() {
    return this.appGroup;
  }
  
  /**
   * Captured at construction; a reader created in one app group keeps that group even if the
   * current group changes later.
   */
  private String appGroup = AppGroupUtils.getCurrentAppGroup();

  /**
   * Load metadata from database.
   * 加载反写规则元数据。
   * @param id 元数据ID
   * @param runtime
   *    if true, read runtime metadata.
   *    if false,read design time metadata.
   * @return 元数据
   */
  public WriteBackRuleMetadata loadMeta(String id, boolean runtime) {
    // Delegates with isBaseMeta false.
    return loadMeta(id, runtime, false);
  }
  
  /**
   * Load metadata from database with the given upgrade strategy
   * （按指定的升级策略加载）。
   * @param id 元数据ID
   * @param runtime
   *    if true, read runtime metadata.
   *    if false,read design time metadata.
   * @return 元数据
   */
  public WriteBackRuleMetadata loadMeta(String id, boolean runtime, UpgradeStrategy upgradeStrategy) {
    return loadMeta(id, runtime, false, upgradeStrategy);
  }
  
  /**
   * Load metadata from database or metadata table.
   * 加载反写规则元数据，是否发布版，是否读取基类信息。
   * @param id 元数据ID
   * @param runtime
   *    if true, read runtime metadata.
   *    if false,read design time metadata.
   * @return 元数据
   */
  public WriteBackRuleMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta) {
    // Uses the plain design type; the group and fallback are handled inside readRuleMetadata.
    final IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
    return (WriteBackRuleMetadata) this.readRuleMetadata(id, designerMetaType, runtime, isBaseMeta);
  }
  
  /**
   * Load metadata from database or metadata table by deciding whether to read basemeta.
   * 根据是否读取基础模型判断，加载反写规则元数据。
   * @param id 元数据ID
   * @param runtime
   *    if true, read runtime metadata.
   *    if false,read design time metadata.
   * @return 元数据
   */
  public WriteBackRuleMetadata loadMeta(String id, boolean runtime, boolean isBaseMeta, UpgradeStrategy upgradeStrategy) {
    // The design type is first adjusted by the given upgrade strategy, and the same strategy is
    // passed on to the MetadataReader.
    final IDataEntityType designMetaType = UpgradeHelper
        .getDataEntityType(OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class), upgradeStrategy);
    return (WriteBackRuleMetadata) readRuleMetadata(id, designMetaType, runtime, isBaseMeta, upgradeStrategy);
  }
  
  /**
   * Read metas from database 或者元数据。读表。
   * 
   * @param ids       
   *        metadata id 元数据ID
   * @param runtime   
   *        true read from runtime table. 是否读发布表
   * @param isBaseMeta 是否读基类
   * @return
   *         metadata list from ids 
   */
  public List<WriteBackRuleMetadata> loadMetas(List<String> ids,boolean runtime, boolean isBaseMeta) {
    // Null or empty ids give a new empty list without touching the database.
    if (CollectionUtils.isEmpty(ids)) {
      return new ArrayList<>();
    }
    List<WriteBackRuleMetadata> metas = new ArrayList<>(ids.size());
    for (String id : ids) {
      // One read per id in input order; ids with no metadata add a null entry, so the result size
      // always equals the input size.
      metas.add(loadMeta(id, runtime, isBaseMeta));
    }
    return metas;
  }
  
  /**
   * 加载目标实体、目标单据号对应的所有发布版本规则元数据。
   * @param targetEntityNumber   目标实体/单据
   * @return  规则
   */
  public List<WriteBackRuleElement> loadRules(String targetEntityNumber) {
    final IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
    // Only runtime ids are read, so rows whose FType is '2' are excluded before any metadata is
    // loaded.
    List<String> ruleIds = this.loadRuleIds(targetEntityNumber, true);
    List<WriteBackRuleElement> rules = new ArrayList<>(10);
    for (String ruleId : ruleIds) {
      WriteBackRuleMetadata metadata = (WriteBackRuleMetadata) this.readRuleMetadata(ruleId, designerMetaType, true, false);
      // Ids whose runtime metadata cannot be found are skipped instead of adding null.
      if (metadata != null) {
        rules.add(metadata.getRuleElement());
      }
    }
    return rules;
  }
  
  /**
   * Load metadata version from database.
   * 根据规则版本ID加载版本。
   * @param verId 规则版本ID
   * @return 反写规则元素
   */
  public WriteBackRuleElement loadRuleVer(long verId) {
    IDataEntityType dType = OrmUtils.getDataEntityType(WriteBackRuleVer.class);
    // Reads from the gray alias first; in the default group the type is used unchanged, so the
    // retry below only happens for a gray group.
    WriteBackRuleVer ver = (WriteBackRuleVer) BusinessDataReader.read(verId, getGrayDataEntityType(dType), false);
    if (ver == null && this.isGrayGroup()) {
      ver = (WriteBackRuleVer) BusinessDataReader.read(verId, dType, false);
    }
    String json = null;
    if (ver != null) {
      json = ver.getData();
    }
    // When no version is found in either place, null json is passed to the deserializer.
    return WriteBackRuleElementSerializer.deserializeFromString(json, null);
  }
  
  @SuppressWarnings("unused")
  private void fillLocaleProp2RuleVer(WriteBackRuleElement ruleElement) {
    try {
      String ruleId = ruleElement.getId();
      WriteBackRuleMetadata metadata = this.loadMeta(ruleId, true);
      WriteBackRuleElement rule = metadata.getRuleElement();
      if (ruleElement.getOriVersion() != rule.getOriVersion()) {
        return;
      }
      WriteBackRuleElementDcBinder binder = new WriteBackRuleElementDcBinder();
      LangItemBuilder builder = new LangItemBuilder(binder);
      builder.builderResouces(rule, null);
      List<Map<String,ILocaleValue<?>>> datas = builder.getLocaleItemValues();
      Set<String> localeIds = new HashSet<>(16);
      List<Map<String, Map<String, Object>>> items = new ArrayList<>(10);
      for (Map<String, ILocaleValue<?>> localeMap : datas) {
        Map<String, Map<String, Object>> v = new HashMap<>(16);
        for (Map.Entry<String, ILocaleValue<?>> data : localeMap.entrySet()) {
          localeIds.addAll(data.getValue().keySet());
          @SuppressWarnings("unchecked")
          Map<String, Object> map = (Map<String, Object>) data.getValue();
          v.put(data.getKey(), map);
        }
        items.add(v);
      }
      LangWriter writer = new LangWriter(binder, ruleElement, items);
      writer.setLoaceValue(new ArrayList<>(localeIds));
    } catch (Exception e) {
      log.error(String.format("Failed to populate writebackrulever multilingual attributes ,ruleId: %s ,errmsg = %s ",ruleElement.getId(),e.getMessage()));
    }
  }
  
  /**
   * Load writeback rule id list by target entity number from database.
   * 根据目标实体编码获取反写规则Id列表。
   * @param targetEntityNumber 目标实体编码
   * @return 反写规则Id列表
   */
  public List<String> loadRuleIds(String targetEntityNumber, boolean runtime) {
    StringBuilder sBuilder = new StringBuilder();
    sBuilder.append("SELECT FId ");
    // With appGroup "g1" the table is T_BOTP_WriteBackRule_g1; a blank group or "defaultGroup"
    // uses T_BOTP_WriteBackRule.
    sBuilder.append("FROM ").append(this.getGrayTableName("T_BOTP_WriteBackRule"));
    sBuilder.append(" WHERE FTargetEntityNumber = ? ");
    if (runtime) {
      sBuilder.append("and FType <> '2'");
    }
    SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FTargetEntityNumber", Types.VARCHAR, targetEntityNumber)
       };
    ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
      @Override
      public List<String> handle(ResultSet rs) throws Exception {
        List<String> ids = new ArrayList<>(10);
        while (rs.next()) {
          String id = rs.getString("FId");
          ids.add(id);
        }
        return ids;
      }
    };
    List<String> ruleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
    
    // The fallback only runs when the gray table returned no ids; a gray table with at least one
    // matching row is used alone, without merging base rows.
    if (ruleIds.isEmpty() && this.isGrayGroup()) {
      sBuilder = new StringBuilder();
      sBuilder.append("SELECT FId ");
      sBuilder.append("FROM ").append("T_BOTP_WriteBackRule");
      sBuilder.append(" WHERE FTargetEntityNumber = ? ");
      if (runtime) {
        sBuilder.append("and FType <> '2'");
      }
      // Reuses the same parameters and handler, since the fallback query differs only in table
      // name.
      ruleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
    }
    return ruleIds;
  }
  
  /**
   * Get if ruleid has had ext rules 是否存在ruleid对应的扩展规则。
   * @param ruleId 规则ID
   * @return 是否存在
   */
  public boolean hadExtRules(String ruleId) {
    IDataEntityType dType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
    // The design record is read first because its dev type alone can answer the question without
    // querying for child rules.
    DesignWriteBackRuleMeta designMeta = (DesignWriteBackRuleMeta) BusinessDataReader.read(ruleId, getGrayDataEntityType(dType), false);
    if (designMeta == null && this.isGrayGroup()) {
      designMeta = (DesignWriteBackRuleMeta) BusinessDataReader.read(ruleId, dType, false);
    }
    
    String devType = null;
    if (designMeta != null) {
      devType = designMeta.getDevType();
    }
    // A dev type of "2" returns true before any FMasterId lookup.
    if ("2".equals(devType)) {
      return true;
    }
    
    StringBuilder sBuilder = new StringBuilder();
    sBuilder.append("SELECT FId ");
    sBuilder.append("FROM ").append(getGrayTableName("T_BOTP_WriteBackRule"));
    // Otherwise a rule has extensions when any row names it as FMasterId.
    sBuilder.append(" WHERE FMasterId = ? ");
    SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FMasterId", Types.VARCHAR, ruleId)
    };
    ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
      @Override
      public List<String> handle(ResultSet rs) throws Exception {
        List<String> ids = new ArrayList<>(10);
        while (rs.next()) {
          String id = rs.getString("FId");
          ids.add(id);
        }
        return ids;
      }
    };
    List<String> extRuleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
    // Same gray-then-base fallback as loadRuleIds: the base table is queried only when the gray
    // table has no matching rows.
    if (extRuleIds.isEmpty() && this.isGrayGroup()) {
      sBuilder = new StringBuilder();
      sBuilder.append("SELECT FId ");
      sBuilder.append("FROM ").append("T_BOTP_WriteBackRule");
      sBuilder.append(" WHERE FMasterId = ? ");
      extRuleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
    }
    
    if (extRuleIds.size() > 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Generate writeback rule XML by ruleId.
   * 根据规则ID生成反写规则XML
   * @param ruleId
   *          ruleId(规则ID)
   * @param runtime
   *          是否是Runtime
   * @param onlyLocaleValue
   *          是否只生成多语值
   * @return 反写规则XML，元数据不存在时为空串
   */
  public String buildXml(String ruleId, boolean runtime, boolean onlyLocaleValue) {
    // Loads with isBaseMeta false, and the XML is built against a null base metadata.
    WriteBackRuleMetadata writeBackRuleMetadata = this.loadMeta(ruleId, runtime);
    String xmlData = ""; 
    if (writeBackRuleMetadata != null) {
      WriteBackRuleTemplate template = new WriteBackRuleTemplate();
      xmlData = template.buildDiffXml(writeBackRuleMetadata, null, onlyLocaleValue);
    }
    return xmlData;
  }
  
  /**
   * The fallback reader has no app group set; it runs only when the first read returns null and
   * this instance's appGroup is gray.
   */
  private AbstractMetadata readRuleMetadata(String id, IDataEntityType designerMetaType, boolean runtime, boolean isBaseMeta) {
    MetadataReader reader = this.createMetaReader();
    AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
    if (meta == null && this.isGrayGroup()) {
      reader = new MetadataReader();
      meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
    }
    return meta;
  }
  
  private AbstractMetadata readRuleMetadata(String id, IDataEntityType designerMetaType, boolean runtime, 
      boolean isBaseMeta, UpgradeStrategy upgradeStrategy) {
    MetadataReader reader = this.createMetaReader(upgradeStrategy);
    AbstractMetadata meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
    // The fallback reader gets neither the app group nor the upgrade strategy.
    if (meta == null && this.isGrayGroup()) {
      reader = new MetadataReader();
      meta = reader.readMeta(id, designerMetaType, runtime, isBaseMeta);
    }
    return meta;
  }
  
  private MetadataReader createMetaReader() {
    MetadataReader reader = new MetadataReader();
    reader.setAppGroup(appGroup);
    return reader;
  }
  
  private MetadataReader createMetaReader(UpgradeStrategy upgradeStrategy) {
    MetadataReader reader = new MetadataReader();
    reader.setAppGroup(appGroup);
    reader.setUpgradeStrategy(upgradeStrategy);
    return reader;
  }
  
  
  /**
   * Returns the given type unchanged outside a gray group; otherwise works on a clone so that the
   * alias change stays on the copy.
   */
  private IDataEntityType getGrayDataEntityType(IDataEntityType designerMetaType) {
    if (!this.isGrayGroup()) {
      return designerMetaType;
    }
    IDataEntityType det;
    try {
      det = (IDataEntityType) designerMetaType.clone();
    } catch (CloneNotSupportedException e) {
      // A failed clone is rethrown as a KDException with the BOS error code, wrapping the original
      // exception.
      throw new KDException(e, BosErrorCode.bOS, e.getMessage());
    }
    // For example alias T_BOTP_WriteBackRule with group "g1" becomes T_BOTP_WriteBackRule_g1.
    det.setAlias(String.format("%s_%s", det.getAlias(), appGroup));
    return det;
  }
  
  private boolean isGrayGroup() {
    // Blank groups and "defaultGroup" count as the default group; getGrayTableName uses the same
    // rule.
    return StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup);
  }

  private String getGrayTableName(String tabName) {
    if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
      return tabName;
    }
    return String.format("%s_%s", tabName, appGroup);
  }
}
