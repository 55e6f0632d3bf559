/*
 * Saves, deletes and re-versions write-back rule metadata, with a parallel set of overloads that
 * read and write through an UpgradeStrategy's table names. Saving a rule fills in a missing
 * subsystem and business-app id from its target entity, then stamps a fresh global version. For a
 * rule whose dev type is not "2" it also reloads and re-saves every child rule, which can cascade
 * down the inheritance chain. The whole rule cache is then cleared before MetadataWriter persists
 * the rule. saveRuleVar keeps one serialized snapshot per (rule id, original version, extension
 * version), found first in WriteBackRuleCache, then in the database, and otherwise created.
 */
package kd.bos.metadata.botp;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.botp.WriteBackRuleCache;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.botp.WriteBackRuleElementSerializer;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;

public class WriteBackRuleWriter {

	/**
	 * Initial capacity of the result map built by delete, which holds only the "success" and
	 * "message" entries.
	 */
	private static final int INITIAL_SIZE = 3;

	/**
	 * 直接保存元数据
	 *
	 * @param ruleMetadata 反写规则元数据
	 * @return 保存结果
	 */
	public static Map<String, Object> save(WriteBackRuleMetadata ruleMetadata) {
		// Order matters: the business-app id must be filled in before the metadata is written.
		// updateVersion must stamp the new version before save, and it already re-saves child
		// rules before this parent itself reaches the database.
		setBizappId(ruleMetadata); //记录子系统和业务应用id
		updateVersion(ruleMetadata);
		// Clears the cache for every write-back rule, not just this one, since children re-saved
		// by updateVersion also change.
		clearCache();
		MetadataWriter writer = new MetadataWriter("WriteBackRuleModel");
		return writer.save(new AbstractMetadata[] { ruleMetadata });
	}

    /**
	 * 升级保存元数据
	 *
	 * @param ruleMetadata 反写规则元数据
	 * @param upgradeStrategy 升级策略
	 * @return 保存结果
	 */
    public static Map<String, Object> save(WriteBackRuleMetadata ruleMetadata, UpgradeStrategy upgradeStrategy) {
        // Same sequence as the plain save, but the entity-design lookup and the child-rule refresh
        // read the tables resolved by the upgrade strategy.
        setBizappId(ruleMetadata, upgradeStrategy); //记录子系统和业务应用id
        updateVersion(ruleMetadata, upgradeStrategy);
        clearCache();
        MetadataWriter writer = new MetadataWriter("WriteBackRuleModel");
        return writer.save(new AbstractMetadata[] { ruleMetadata });
    }

	/**
	 * 删除反写规则元数据
	 * @param ruleIds 反写规则Id
	 * @return 删除结果
	 */
	public static Map<String, Object> delete(String[] ruleIds) {
		// The cache is cleared before the rows are deleted.
		clearCache(ruleIds);
		IDataEntityType dType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
		BusinessDataWriter.delete(dType, ruleIds);
		// The result always reports success; it carries no count of deleted rules.
		Map<String, Object> result = new HashMap<>(INITIAL_SIZE);
		result.put("success", true);
		result.put("message",ResManager.loadKDString("删除成功。", "WriteBackRuleWriter_0", "bos-botp-metadata"));
		return result;
	}

	/**
	 * 更新继承的反写规则版本信息
	 * @param parentRuleId 父规则ID
	 */
	public static void updateInheritRuleVer(String parentRuleId) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT FID ");
		sBuilder.append("FROM T_BOTP_WriteBackRule ");
		// Selects the direct children of the parent rule, skipping those whose FType is "2"; only
		// one level is fetched here, and deeper levels come from each child's own save.
		sBuilder.append("WHERE FParentId = ? and FType <> ? ");

		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":FParentId", java.sql.Types.VARCHAR, parentRuleId);
		params[1] = new SqlParameter(":FType", java.sql.Types.CHAR, "2");

		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> ids = new ArrayList<String>(10);
				while (rs.next()) {
					String id = rs.getString("FID");
					ids.add(id);
				}
				return ids;
			}
		};
		// The handler collects every FID in row order into a list, so the list is empty rather
		// than null when the parent has no children.
		List<String> ruleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);

		if (ruleIds.isEmpty()) {
			return;
		}

		// Each child is reloaded and passed through save, so it gets a new version and its bizapp
		// id filled. If its dev type is not "2", save calls updateVersion again, which refreshes
		// that child's own children.
		WriteBackRuleReader reader = new WriteBackRuleReader();
		for (String ruleId: ruleIds) {
			WriteBackRuleMetadata ruleMeta = reader.loadMeta(ruleId, false);
			save(ruleMeta);
		}
	}

	/**
	 * 更新继承的反写规则版本信息
	 * @param parentRuleId 父规则ID
	 * @param upgradeStrategy 升级策略
	 */
	public static void updateInheritRuleVer(String parentRuleId, UpgradeStrategy upgradeStrategy) {
		// Resolves the design-metadata entity type and its table name through the upgrade
		// strategy, so the query reads the strategy's table rather than T_BOTP_WriteBackRule.
		IDataEntityType designMetaType = UpgradeHelper.getDataEntityType(OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class), upgradeStrategy);
		String tableName = UpgradeHelper.getTableName(designMetaType.getAlias(), upgradeStrategy);

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT FID ");
		sBuilder.append("FROM ");
		sBuilder.append(tableName);
		sBuilder.append(" ");
		sBuilder.append("WHERE FParentId = ? and FType <> ? ");

		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":FParentId", java.sql.Types.VARCHAR, parentRuleId);
		params[1] = new SqlParameter(":FType", java.sql.Types.CHAR, "2");

		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> ids = new ArrayList<String>(10);
				while (rs.next()) {
					String id = rs.getString("FID");
					ids.add(id);
				}
				return ids;
			}
		};
		List<String> ruleIds = DB.query(DBRoute.meta, sBuilder.toString(), params, action);

		if (ruleIds.isEmpty()) {
			return;
		}

		WriteBackRuleReader reader = new WriteBackRuleReader();
		for (String ruleId: ruleIds) {
			WriteBackRuleMetadata ruleMeta = reader.loadMeta(ruleId, false, upgradeStrategy);
			save(ruleMeta, upgradeStrategy);
		}
	}

	public static void clearCache(String[] ruleIds) {
		clearCache();
	}

	/**
	 * 保存反写规则版本元数据
	 * @param ruleElement 反写规则
	 * @return 已保存的反写规则元数据版本标识
	 */
	public static Long saveRuleVar(WriteBackRuleElement ruleElement) {
		String ruleId = ruleElement.getId();
		long oriVersion = ruleElement.getOriVersion();
		long extVersion = ruleElement.getExtVersion();

		// 优先读取版本缓存
		Long cacheVerId = WriteBackRuleCache.loadRuleVerId(ruleId, oriVersion, extVersion);
		// A cached id of 0 is treated as a miss, the same as null, so the lookup falls through to
		// the database.
		if (cacheVerId != null && (Long.compare(cacheVerId, 0L) != 0)) {
			return cacheVerId;
		}

		// 查询是否已保存
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT FVerId ");
		sBuilder.append("FROM T_BOTP_WriteBackRuleVer ");
		sBuilder.append("WHERE FRuleId = ? ");
		sBuilder.append("and FOriVersion = ? ");
		sBuilder.append("and FExtVersion = ? ");

		SqlParameter[] params = new SqlParameter[3];
		params[0] = new SqlParameter(":FRuleId", java.sql.Types.VARCHAR, ruleId);
		params[1] = new SqlParameter(":FOriVersion", java.sql.Types.BIGINT, oriVersion);
		params[2] = new SqlParameter(":FExtVersion", java.sql.Types.BIGINT, extVersion);

		ResultSetHandler<Long> action = new ResultSetHandler<Long>() {
			@Override
			public Long handle(ResultSet rs) throws Exception {
				// Returns the FVerId of the first matching row only, or 0 when no row matches; the
				// caller reads 0 as "no snapshot saved yet".
				Long id = 0L;
				while (rs.next()) {
					id = rs.getLong("FVerId");
					break;
				}
				return id;
			}
		};
		long verId = DB.query(DBRoute.meta, sBuilder.toString(), params, action);
		// Example: rule "R1" with original version 5 and extension version 0 has no row, so a new
		// WriteBackRuleVer is written with a fresh global id and the element serialized to JSON. A
		// later call with the same three values finds that row or its cache entry and returns the
		// same id.
		if (verId == 0L) {
			WriteBackRuleVer ver = new WriteBackRuleVer();
			ver.setRuleId(ruleId);
			ver.setOriVersion(oriVersion);
			ver.setExtVersion(extVersion);
			String json = WriteBackRuleElementSerializer.serializeToString(ruleElement, null);
			ver.setData(json);
			verId = DB.genGlobalLongId();
			ver.setVerId(verId);
			IDataEntityType dType = OrmUtils.getDataEntityType(WriteBackRuleVer.class);
			BusinessDataWriter.save(dType, new Object[] { ver });
		}
		// Caches the id whether it was found or newly created, so the next call for the same
		// versions returns before reaching the query.
		WriteBackRuleCache.cacheRuleVerId(ruleId, oriVersion, extVersion, verId);

		return verId;
	}

	// 未记录业务应用时,通过目标实体找出子系统id和业务应用id记录到反写规则里
	private static void setBizappId(WriteBackRuleMetadata ruleMetadata){
		// Runs only when the bizapp id is blank; a rule that already has one keeps its subsystem
		// id unchanged. If several design rows match, only the first is used. If none matches,
		// both fields stay as they were.
		if (StringUtils.isBlank(ruleMetadata.getBizappId())) {
			String sql = "SELECT FNumber, FSubsysId, FBizAppId FROM t_meta_entitydesign WHERE FNumber = ?";
			SqlParameter[] params = new SqlParameter[1];
			params[0] = new SqlParameter(":FNumber", java.sql.Types.VARCHAR, ruleMetadata.getRuleElement().getTargetEntityNumber());
			ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
				@Override
				public Object handle(ResultSet rs) throws Exception {
					if (rs.next()) {
						int subSysId = rs.getInt("FSubsysId");
						String bizAppId = rs.getString("FBizAppId");
						ruleMetadata.setSubSysId(subSysId);
						ruleMetadata.setBizappId(bizAppId);
					}
					return null;
				}
			};
			DB.query(DBRoute.meta, sql, params, action);

		}
	}

    // 未记录业务应用时,通过目标实体找出子系统id和业务应用id记录到反写规则里
    private static void setBizappId(WriteBackRuleMetadata ruleMetadata, UpgradeStrategy upgradeStrategy){
        if (StringUtils.isBlank(ruleMetadata.getBizappId())) {
            // The strategy decides which entity-design table is queried; the SQL shape is
            // otherwise identical to the plain overload.
            String tableName = UpgradeHelper.getTableName("t_meta_entitydesign", upgradeStrategy);
            String sql = String.format("SELECT FNumber, FSubsysId, FBizAppId FROM %s WHERE FNumber = ?", tableName);
            SqlParameter[] params = new SqlParameter[1];
            params[0] = new SqlParameter(":FNumber", java.sql.Types.VARCHAR, ruleMetadata.getRuleElement().getTargetEntityNumber());
            ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
                @Override
                public Object handle(ResultSet rs) throws Exception {
                    if (rs.next()) {
                        int subSysId = rs.getInt("FSubsysId");
                        String bizAppId = rs.getString("FBizAppId");
                        ruleMetadata.setSubSysId(subSysId);
                        ruleMetadata.setBizappId(bizAppId);
                    }
                    return null;
                }
            };
            DB.query(DBRoute.meta, sql, params, action);

        }
    }


	/**
	 * 更新版本号
	 *
	 * @param ruleMetadata 反写规则元数据
	 */
	private static void updateVersion(WriteBackRuleMetadata ruleMetadata) {
		// The new version is a globally generated long, not an increment of the old value. Dev
		// type "2" moves only the extension version, leaving the original version and child rules
		// untouched. Any other dev type moves the original version and triggers the child refresh.
		long version = DB.genGlobalLongId();

		// 开发类型为"2"的元数据保存版本号到扩展版本号上
		if (ruleMetadata.getDevType().equals("2")) {
			ruleMetadata.getRuleElement().setExtVersion(version);
		} else {
			ruleMetadata.getRuleElement().setOriVersion(version);
			// Runs before the parent is saved, so children are re-stamped and re-saved first.
			updateInheritRuleVer(ruleMetadata.getId());
		}
	}

    /**
	 * 更新版本号
	 *
	 * @param ruleMetadata 反写规则元数据
	 * @param upgradeStrategy 升级策略
	 */
    private static void updateVersion(WriteBackRuleMetadata ruleMetadata, UpgradeStrategy upgradeStrategy) {
        long version = DB.genGlobalLongId();

        // 开发类型为"2"的元数据保存版本号到扩展版本号上
        if (ruleMetadata.getDevType().equals("2")) {
            ruleMetadata.getRuleElement().setExtVersion(version);
        } else {
            ruleMetadata.getRuleElement().setOriVersion(version);
            updateInheritRuleVer(ruleMetadata.getId(), upgradeStrategy);
        }
    }

	private static void clearCache() {
		WriteBackRuleCache.clearAllRuleCache();
	}
}
