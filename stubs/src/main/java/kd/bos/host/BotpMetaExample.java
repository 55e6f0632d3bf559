/*
 * The start: an example that does the host platform's part and nothing more. It registers an
 * admin user as the request's user and a target entity's design row, creates and saves a
 * write-back rule as the designer does, then calls the three web API plug-ins with the parameters
 * that the host builds from open API requests, and prints each result as JSON.
 */
package kd.bos.host;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleTemplate;
import kd.bos.metadata.botp.WriteBackRuleWriter;
import kd.bos.service.metadata.openapi.BotpMetaLFilePlugin;
import kd.bos.service.metadata.openapi.BotpMetaLReaderPlugin;
import kd.bos.service.metadata.openapi.BotpMetaLWriterPlugin;
import kd.bos.service.metadata.util.GzipUtils;

public class BotpMetaExample {
  public static void main(String[] args) throws Exception {
    long userId = DB.genGlobalLongId();
    DB.execute(DBRoute.meta, "INSERT INTO T_SEC_User (FId, FIsSuper, FIsAdmin) VALUES (?, ?, ?)", new SqlParameter[] {
        new SqlParameter(":FId", Types.BIGINT, userId), new SqlParameter(":FIsSuper", Types.CHAR, "0"),
        new SqlParameter(":FIsAdmin", Types.CHAR, "1") });
    RequestContext.get().setCurrUserId(userId);
    DB.execute(DBRoute.meta, "MERGE INTO t_meta_entitydesign (FNumber, FSubsysId, FBizAppId) VALUES (?, ?, ?)", new SqlParameter[] {
        new SqlParameter(":FNumber", Types.VARCHAR, "pur_order"), new SqlParameter(":FSubsysId", Types.INTEGER, 12),
        new SqlParameter(":FBizAppId", Types.VARCHAR, "pur_app") });

    WriteBackRuleMetadata rule = new WriteBackRuleTemplate().CreateBlankRule();
    rule.getRuleElement().setTargetEntityNumber("pur_order");
    WriteBackRuleWriter.save(rule);

    Map<String, Object> request = new HashMap<>();
    request.put("id", rule.getId());
    request.put("type", 1);
    System.out.println(SerializationUtils.toJsonString(new BotpMetaLReaderPlugin().doCustomService(request)));

    String translation = SerializationUtils.toJsonString(Map.of("name", Map.of("en_US", "Write-back rule")));
    request.put("localeData", GzipUtils.compress(translation, "utf-8"));
    request.put("isEncrypt", true);
    request.put("tlangs", List.of("en_US"));
    System.out.println(SerializationUtils.toJsonString(new BotpMetaLWriterPlugin().doCustomService(request)));

    request.remove("localeData");
    request.remove("isEncrypt");
    System.out.println(SerializationUtils.toJsonString(new BotpMetaLFilePlugin().doCustomService(request)));
  }
}
