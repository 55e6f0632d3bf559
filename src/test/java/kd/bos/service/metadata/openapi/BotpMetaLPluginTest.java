/*
 * Tests of the three web API plug-ins as the host calls them, and of the admin gate before them.
 */
package kd.bos.service.metadata.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.ConvertRuleWriter;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.metadata.botp.WriteBackRuleTest;
import kd.bos.service.metadata.util.GzipUtils;

/**
 * Each test runs as an admin user (FIsSuper "0", FIsAdmin "1") and gets a new write-back rule from
 * WriteBackRuleTest.savedRule.
 */
public class BotpMetaLPluginTest {
  private WriteBackRuleMetadata rule;

  /**
   * Inserts a user row with the two CHAR flags, "1" or "0", and returns its new id for
   * RequestContext.
   */
  private static long user(String isSuper, String isAdmin) {
    long userId = DB.genGlobalLongId();
    DB.execute(DBRoute.meta, "INSERT INTO T_SEC_User (FId, FIsSuper, FIsAdmin) VALUES (?, ?, ?)", new SqlParameter[] {
        new SqlParameter("", Types.BIGINT, userId), new SqlParameter("", Types.CHAR, isSuper), new SqlParameter("", Types.CHAR, isAdmin) });
    return userId;
  }

  @BeforeEach
  public void adminWithRule() {
    RequestContext.get().setCurrUserId(user("0", "1"));
    rule = WriteBackRuleTest.savedRule("entity" + DB.genGlobalLongId(), "0", null, null);
  }

  /**
   * In these tests type 1 names a write-back rule and type 0 a conversion rule; tlangs lists the
   * languages and localeData holds the translations, as a map or as gzip text.
   */
  private static Map<String, Object> request(String id, int type, Object tlangs, Object localeData) {
    Map<String, Object> params = new HashMap<>();
    params.put("id", id);
    params.put("type", type);
    params.put("tlangs", tlangs);
    params.put("localeData", localeData);
    return params;
  }

  @SuppressWarnings("unchecked")
  private static <T> T data(ApiResult result) {
    assertTrue(result.getSuccess(), result.getMessage());
    return (T) result.getData();
  }

  private LocaleString ruleName() {
    return new WriteBackRuleReader().loadMeta(rule.getId(), false).getName();
  }

  @Test
  public void adminGateRefusesPlainUsers() {
    RequestContext.get().setCurrUserId(user("1", "0"));
    assertTrue(CheckUserPerm.checkUserPerm());
    RequestContext.get().setCurrUserId(user("0", "0"));
    assertFalse(CheckUserPerm.checkUserPerm());
    for (IBillWebApiPlugin plugin : List.of(new BotpMetaLFilePlugin(), new BotpMetaLReaderPlugin(), new BotpMetaLWriterPlugin())) {
      ApiResult result = plugin.doCustomService(request(rule.getId(), 1, List.of("en_US"), Map.of()));
      assertFalse(result.getSuccess());
      assertEquals("permission error", result.getMessage());
    }
  }

  @Test
  public void exportsLanguageFilesOfTheRequestedLanguages() {
    // The English name "Rule" is written first, so the file plug-in returns one file, named after
    // the rule id and "en_US.xml", that holds it; an empty tlangs gives no files.
    new BotpMetaLWriterPlugin().doCustomService(request(rule.getId(), 1, List.of("en_US"), Map.of("name", Map.of("en_US", "Rule"))));
    Map<String, Object> data = data(new BotpMetaLFilePlugin().doCustomService(request(rule.getId(), 1, List.of("en_US"), null)));
    Map<?, ?> files = (Map<?, ?>) data.get("files");
    assertEquals(List.of(rule.getId() + ".en_US.xml"), List.copyOf(files.keySet()));
    assertTrue(files.values().iterator().next().toString().contains("Rule"));
    data = data(new BotpMetaLFilePlugin().doCustomService(request(rule.getId(), 1, List.of(), null)));
    assertTrue(((Map<?, ?>) data.get("files")).isEmpty());
  }

  @Test
  public void readsLocaleItemsAndVersion() {
    // For a write-back rule the version is the element's original version as text; for a
    // conversion rule it is the modify date in milliseconds that ConvertRuleWriter.save stamped.
    Map<String, Object> data = data(new BotpMetaLReaderPlugin().doCustomService(request(rule.getId(), 1, null, null)));
    assertEquals("反写规则", ((Map<?, ?>) data.get("localeData")).get("name") instanceof LocaleString name ? name.get("zh_CN") : null);
    assertEquals(String.valueOf(new WriteBackRuleReader().loadMeta(rule.getId(), false).getRuleElement().getOriVersion()), data.get("version"));

    ConvertRuleMetadata convertRule = new ConvertRuleMetadata();
    convertRule.setId(String.valueOf(DB.genGlobalLongId()));
    convertRule.setName(new LocaleString());
    convertRule.getName().setItem("zh_CN", "转换规则");
    ConvertRuleWriter.save(convertRule);
    data = data(new BotpMetaLReaderPlugin().doCustomService(request(convertRule.getId(), 0, null, null)));
    assertEquals(String.valueOf(convertRule.getModifyDate().getTime()), data.get("version"));
    assertNotNull(((Map<?, ?>) data.get("localeData")).get("name"));
  }

  @Test
  public void writesTranslationsPlainOrGzipAndFillsEmptyFromChinese() throws Exception {
    long version = rule.getRuleElement().getOriVersion();
    // A plain map of translations is written, and the rule's original version must change with the
    // write.
    data(new BotpMetaLWriterPlugin().doCustomService(request(rule.getId(), 1, List.of("en_US"), Map.of("name", Map.of("en_US", "Plain")))));
    assertEquals("Plain", ruleName().get("en_US"));
    assertTrue(new WriteBackRuleReader().loadMeta(rule.getId(), false).getRuleElement().getOriVersion() != version);

    // The same kind of map as JSON, gzip-compressed with UTF-8 and sent with isEncrypt "true", is
    // also accepted, here with no tlangs.
    Map<String, Object> params = request(rule.getId(), 1, null,
        GzipUtils.compress(SerializationUtils.toJsonString(Map.of("name", Map.of("en_US", "Zipped"))), "utf-8"));
    params.put("isEncrypt", "true");
    new BotpMetaLWriterPlugin().doCustomService(params);
    assertEquals("Zipped", ruleName().get("en_US"));

    // An empty Japanese name is filled from the Chinese one.
    new BotpMetaLWriterPlugin().doCustomService(request(rule.getId(), 1, List.of("ja_JP"), Map.of("name", Map.of("ja_JP", ""))));
    assertEquals("反写规则", ruleName().get("ja_JP"));

    ConvertRuleMetadata convertRule = new ConvertRuleMetadata();
    convertRule.setId(String.valueOf(DB.genGlobalLongId()));
    ConvertRuleWriter.save(convertRule);
    // Type 0 writes to a conversion rule, read back through ConvertRuleReader.
    new BotpMetaLWriterPlugin().doCustomService(request(convertRule.getId(), 0, null, Map.of("name", Map.of("en_US", "Convert"))));
    assertEquals("Convert", new ConvertRuleReader().loadMeta(convertRule.getId(), false).getName().get("en_US"));
  }
}
