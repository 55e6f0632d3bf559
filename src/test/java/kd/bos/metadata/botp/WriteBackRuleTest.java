/*
 * Tests of the write-back rule jobs: create, serialize, save, load, version snapshots, extension
 * checks, XML, delete, and the services the host finds through ServiceLoader.
 */
package kd.bos.metadata.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.WriteBackRuleCache;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.service.botp.metadata.IWriteBackRuleMetaDaoPlugin;
import kd.bos.service.botp.metadata.IWriteBackRuleWriterProxy;

/**
 * Each test saves its own rules under fresh target numbers from newTarget, so rows that other
 * tests leave in the meta database do not change the lists and counts asserted here.
 */
public class WriteBackRuleTest {
  private final WriteBackRuleReader reader = new WriteBackRuleReader();
  private final WriteBackRuleTemplate template = new WriteBackRuleTemplate();

  /**
   * A new rule as the designer makes it, saved through WriteBackRuleWriter.
   */
  public static WriteBackRuleMetadata savedRule(String target, String devType, String parentId, String masterId) {
    // The id comes from CreateBlankRule and the element keeps it through setId; dev type "1" with
    // a parentId makes a rule that inherits from that rule, and "2" with a masterId makes an
    // extension of it, as the tests below use them.
    WriteBackRuleMetadata rule = new WriteBackRuleTemplate().CreateBlankRule();
    rule.getRuleElement().setTargetEntityNumber(target);
    rule.setDevType(devType);
    rule.setParentId(parentId);
    rule.setMasterId(masterId);
    WriteBackRuleWriter.save(rule);
    return rule;
  }

  private static String newTarget() {
    // Each call gives a new target, such as "entity" followed by a new global id, so loadRuleIds
    // for that target finds only the rules of the running test.
    return "entity" + DB.genGlobalLongId();
  }

  private long oriVersion(String ruleId) {
    // Loads the stored rule again rather than reading the in-memory one, so a version changed by
    // saving another rule shows up here.
    return reader.loadMeta(ruleId, false).getRuleElement().getOriVersion();
  }

  private static void execute(String sql, Object... values) {
    // Each value is bound as VARCHAR, in the order of the placeholders.
    SqlParameter[] params = Arrays.stream(values).map(v -> new SqlParameter("", Types.VARCHAR, v)).toArray(SqlParameter[]::new);
    DB.execute(DBRoute.meta, sql, params);
  }

  @Test
  public void createBlankRule() {
    WriteBackRuleMetadata rule = template.CreateBlankRule();
    // Each blank rule gets its own id, and setId on the metadata also sets the element's id.
    assertNotEquals(rule.getId(), template.CreateBlankRule().getId());
    assertEquals(rule.getId(), rule.getRuleElement().getId());
    assertEquals("反写规则", rule.getName().get("zh_CN"));
    assertEquals("0", rule.getDevType());
    assertEquals("2", rule.getRuleElement().getCustStatus());
  }

  @Test
  public void templateReadsBackWhatItWrites() {
    WriteBackRuleMetadata rule = savedRule(newTarget(), "0", null, null);
    // Rules are compared through serializeToMap, once after each of three round trips: map, diff
    // XML against no base, and JSON.
    Object expected = template.serializeToMap(rule);
    assertEquals(expected, template.serializeToMap(template.deserializeFromMap(template.serializeToMap(rule), null)));
    assertEquals(expected, template.serializeToMap(template.getMetadata(template.buildDiffXml(rule, null, false), null)));
    Object fromJson = template.deserializeFromJSONString(template.serializeToJSONString(rule, null), null);
    assertEquals(expected, template.serializeToMap((WriteBackRuleMetadata) fromJson));
  }

  @Test
  public void templateDiffHoldsOnlyTheDifference() {
    WriteBackRuleMetadata base = savedRule(newTarget(), "0", null, null);
    // Reading the full XML back makes a separate copy, so setting the English name does not touch
    // base.
    WriteBackRuleMetadata changed = template.getMetadata(template.buildDiffXml(base, null, false), null);
    changed.getName().setItem("en_US", "Write-back rule");
    // Against base, the diff is expected to hold only the changed English name, not the unchanged
    // target or Chinese name, and reading it over base must bring those back.
    String diff = template.buildDiffXml(changed, base, false);
    assertTrue(diff.contains("Write-back rule"));
    assertFalse(diff.contains(base.getRuleElement().getTargetEntityNumber()));
    assertFalse(diff.contains("反写规则"));
    WriteBackRuleMetadata read = template.getMetadata(diff, base);
    assertEquals("Write-back rule", read.getName().get("en_US"));
    assertEquals("反写规则", read.getName().get("zh_CN"));
    assertEquals(base.getRuleElement().getTargetEntityNumber(), read.getRuleElement().getTargetEntityNumber());
  }

  @Test
  public void saveStoresRuleWithBizAppVersionAndStatus() {
    String target = newTarget();
    // The design row of the target carries biz app "app7", which the saved rule is expected to
    // take up as its biz app id.
    execute("INSERT INTO t_meta_entitydesign (FNumber, FSubsysId, FBizAppId) VALUES (?, ?, ?)", target, "7", "app7");
    // An entry for an unrelated rule, which the save must drop, showing that saving clears the
    // whole cache.
    WriteBackRuleCache.cacheRuleVerId("any", 1, 1, 9L);
    WriteBackRuleMetadata rule = savedRule(target, "0", null, null);
    assertNull(WriteBackRuleCache.loadRuleVerId("any", 1, 1));
    WriteBackRuleMetadata read = reader.loadMeta(rule.getId(), false);
    assertEquals("app7", read.getBizappId());
    assertEquals("2", read.getRuleElement().getCustStatus());
    assertEquals(rule.getRuleElement().getOriVersion(), read.getRuleElement().getOriVersion());
    assertNotEquals(0, read.getRuleElement().getOriVersion());

    // A second save, here with an UpgradeStrategy, must stamp a new original version.
    WriteBackRuleWriter.save(read, new UpgradeStrategy());
    assertNotEquals(rule.getRuleElement().getOriVersion(), oriVersion(rule.getId()));
  }

  @Test
  public void saveReVersionsInheritedRulesButAnExtensionMovesOnlyItsOwnExtVersion() {
    // Saving a parent changes the original version of a rule that inherits from it.
    WriteBackRuleMetadata parent = savedRule(newTarget(), "0", null, null);
    WriteBackRuleMetadata child = savedRule(newTarget(), "1", parent.getId(), null);
    long childVersion = oriVersion(child.getId());
    WriteBackRuleWriter.save(reader.loadMeta(parent.getId(), false));
    assertNotEquals(childVersion, oriVersion(child.getId()));

    // An extension of the parent, and a rule that inherits from the extension; saving the
    // extension must keep its original version, move its extension version and leave the
    // inheriting rule's version as it was.
    WriteBackRuleMetadata extension = savedRule(newTarget(), "2", null, parent.getId());
    WriteBackRuleMetadata extChild = savedRule(newTarget(), "1", extension.getId(), null);
    long extChildVersion = oriVersion(extChild.getId());
    WriteBackRuleMetadata ext = reader.loadMeta(extension.getId(), false);
    long oriBefore = ext.getRuleElement().getOriVersion();
    long extBefore = ext.getRuleElement().getExtVersion();
    WriteBackRuleWriter.save(ext);
    WriteBackRuleMetadata read = reader.loadMeta(extension.getId(), false);
    assertEquals(oriBefore, read.getRuleElement().getOriVersion());
    assertNotEquals(extBefore, read.getRuleElement().getExtVersion());
    assertEquals(extChildVersion, oriVersion(extChild.getId()));
  }

  @Test
  public void custStatusReadsBackAsTwoOrElseOne() {
    WriteBackRuleMetadata rule = savedRule(newTarget(), "0", null, null);
    // Any status other than "2", such as "3", is expected to read back as "1".
    rule.getRuleElement().setCustStatus("3");
    WriteBackRuleWriter.save(rule);
    assertEquals("1", reader.loadMeta(rule.getId(), false).getRuleElement().getCustStatus());
    WriteBackRuleMetadata other = savedRule(newTarget(), "0", null, null);
    // With the status row removed, the status also reads back as "1".
    execute("DELETE FROM T_BOTP_WriteBackRule_S WHERE FId = ?", other.getId());
    assertEquals("1", reader.loadMeta(other.getId(), false).getRuleElement().getCustStatus());

    // With app group "g2" set, the status is expected to go to T_BOTP_WriteBackRule_g2_S, made
    // here as an empty copy of the base status table; the saved rule then reads back as "2".
    IWriteBackRuleMetaDaoPlugin plugin = ServiceLoader.load(IWriteBackRuleMetaDaoPlugin.class).findFirst().get();
    execute("CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule_g2_S AS SELECT * FROM T_BOTP_WriteBackRule_S WITH NO DATA");
    plugin.setAppGroup("g2");
    try {
      WriteBackRuleMetadata grouped = savedRule(newTarget(), "0", null, null);
      assertEquals("2", reader.loadMeta(grouped.getId(), false).getRuleElement().getCustStatus());
    } finally {
      // Reset in finally so the group is cleared even when the assertion fails.
      plugin.setAppGroup(null);
    }
  }

  @Test
  public void loadMetaInEveryForm() {
    WriteBackRuleMetadata rule = savedRule(newTarget(), "0", null, null);
    UpgradeStrategy strategy = new UpgradeStrategy();
    // Each of the four loadMeta overloads must give the same target and status "2".
    for (WriteBackRuleMetadata read : Arrays.asList(reader.loadMeta(rule.getId(), true), reader.loadMeta(rule.getId(), true, strategy),
        reader.loadMeta(rule.getId(), false, false), reader.loadMeta(rule.getId(), false, false, strategy))) {
      assertEquals(rule.getRuleElement().getTargetEntityNumber(), read.getRuleElement().getTargetEntityNumber());
      assertEquals("2", read.getRuleElement().getCustStatus());
    }
    // An unknown id gives null, null ids give an empty list, and loadMetas keeps the order of the
    // ids given, with null in place of an unknown id.
    assertNull(reader.loadMeta("unknown", false));
    assertTrue(reader.loadMetas(null, false, false).isEmpty());
    List<WriteBackRuleMetadata> metas = reader.loadMetas(Arrays.asList(rule.getId(), "unknown"), false, false);
    assertEquals(rule.getId(), metas.get(0).getId());
    assertNull(metas.get(1));
  }

  @Test
  public void grayGroupFallsBackToBaseTables() {
    WriteBackRuleMetadata rule = savedRule(newTarget(), "0", null, null);
    // The gray table for group "g1" is made empty, so finding the rule by id and by target shows
    // that reads fall back to the base table.
    execute("CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule_g1 AS SELECT * FROM T_BOTP_WriteBackRule WITH NO DATA");
    AppGroupUtils.setCurrentAppGroup("g1");
    try {
      WriteBackRuleReader grayReader = new WriteBackRuleReader();
      assertEquals(rule.getId(), grayReader.loadMeta(rule.getId(), false).getId());
      assertEquals(List.of(rule.getId()), grayReader.loadRuleIds(rule.getRuleElement().getTargetEntityNumber(), true));
    } finally {
      // Reset in finally so later tests run without a gray group.
      AppGroupUtils.setCurrentAppGroup("");
    }
  }

  @Test
  public void rulesOfATargetLeaveOutExtensionsAtRuntime() {
    String target = newTarget();
    WriteBackRuleMetadata rule = savedRule(target, "0", null, null);
    WriteBackRuleMetadata extension = savedRule(target, "2", null, rule.getId());
    // Without the runtime flag both the rule and its extension are listed; with it, and in
    // loadRules, only the rule that is not an extension is.
    assertEquals(new HashSet<>(List.of(rule.getId(), extension.getId())), new HashSet<>(reader.loadRuleIds(target, false)));
    assertEquals(List.of(rule.getId()), reader.loadRuleIds(target, true));
    List<WriteBackRuleElement> rules = reader.loadRules(target);
    assertEquals(1, rules.size());
    assertEquals(rule.getId(), rules.get(0).getId());
  }

  @Test
  public void ruleVersionSnapshots() {
    WriteBackRuleElement element = savedRule(newTarget(), "0", null, null).getRuleElement();
    // The same rule at the same original and extension versions gives the same version id, from
    // the cache and again after the cache is cleared, from the stored snapshot; raising the
    // extension version by one gives a new id.
    Long verId = WriteBackRuleWriter.saveRuleVar(element);
    assertEquals(verId, WriteBackRuleWriter.saveRuleVar(element));
    WriteBackRuleCache.clearAllRuleCache();
    assertEquals(verId, WriteBackRuleWriter.saveRuleVar(element));
    element.setExtVersion(element.getExtVersion() + 1);
    assertNotEquals(verId, WriteBackRuleWriter.saveRuleVar(element));

    // The first snapshot still holds the old extension version, one below the element's current
    // one, and an id with no snapshot, such as -1, gives null.
    WriteBackRuleElement read = reader.loadRuleVer(verId);
    assertEquals(element.getId(), read.getId());
    assertEquals(element.getTargetEntityNumber(), read.getTargetEntityNumber());
    assertEquals(element.getExtVersion() - 1, read.getExtVersion());
    assertNull(reader.loadRuleVer(-1));
  }

  @Test
  public void hadExtRules() {
    WriteBackRuleMetadata master = savedRule(newTarget(), "0", null, null);
    // A rule has no extensions until one names it as master; after that the check is true for the
    // master and for the extension's own id.
    assertFalse(reader.hadExtRules(master.getId()));
    WriteBackRuleMetadata extension = savedRule(newTarget(), "2", null, master.getId());
    assertTrue(reader.hadExtRules(master.getId()));
    assertTrue(reader.hadExtRules(extension.getId()));
  }

  @Test
  public void buildXml() {
    WriteBackRuleMetadata rule = savedRule(newTarget(), "0", null, null);
    // Without the locale flag the XML holds the target and the Chinese name; with it, only the
    // name, and an unknown id gives an empty string.
    String xml = reader.buildXml(rule.getId(), false, false);
    assertTrue(xml.contains(rule.getRuleElement().getTargetEntityNumber()) && xml.contains("反写规则"));
    String locale = reader.buildXml(rule.getId(), false, true);
    assertTrue(locale.contains("反写规则"));
    assertFalse(locale.contains(rule.getRuleElement().getTargetEntityNumber()));
    assertEquals("", reader.buildXml("unknown", false, false));
  }

  @Test
  public void deleteRules() {
    WriteBackRuleMetadata rule = savedRule(newTarget(), "0", null, null);
    // delete answers with a map whose "success" entry is true.
    assertEquals(true, WriteBackRuleWriter.delete(new String[] { rule.getId() }).get("success"));
    assertNull(reader.loadMeta(rule.getId(), false));
  }

  @Test
  public void proxyReVersionsInheritedRulesAndClearsCache() {
    // The writer proxy is found through ServiceLoader; updateInheritRuleVer must re-version the
    // inheriting rule both without and with an options JSON, and clearCache must drop the cache
    // entries of the given rule ids.
    IWriteBackRuleWriterProxy proxy = ServiceLoader.load(IWriteBackRuleWriterProxy.class).findFirst().get();
    WriteBackRuleMetadata parent = savedRule(newTarget(), "0", null, null);
    WriteBackRuleMetadata child = savedRule(newTarget(), "1", parent.getId(), null);
    long version = oriVersion(child.getId());
    proxy.updateInheritRuleVer(parent.getId());
    long plain = oriVersion(child.getId());
    assertNotEquals(version, plain);
    proxy.updateInheritRuleVer(parent.getId(), "{\"tableSuffix\":\"\"}");
    assertNotEquals(plain, oriVersion(child.getId()));

    WriteBackRuleCache.cacheRuleVerId(child.getId(), 1, 2, 3L);
    proxy.clearCache(new String[] { child.getId() });
    assertNull(WriteBackRuleCache.loadRuleVerId(child.getId(), 1, 2));
  }

  @Test
  public void loadDisableExtend() {
    IWriteBackRuleMetaDaoPlugin plugin = ServiceLoader.load(IWriteBackRuleMetaDaoPlugin.class).findFirst().get();
    // Of the ids given, only the rule still in status "2" comes back; the rule saved with status
    // "1" and the unknown id do not, and an empty set gives an empty result.
    WriteBackRuleMetadata newRule = savedRule(newTarget(), "2", null, null);
    WriteBackRuleMetadata enabled = template.CreateBlankRule();
    enabled.getRuleElement().setCustStatus("1");
    WriteBackRuleWriter.save(enabled);
    HashSet<String> ids = new HashSet<>(List.of(newRule.getId(), enabled.getId(), "unknown"));
    assertEquals(new HashSet<>(List.of(newRule.getId())), plugin.loadDisableExtend(ids));
    assertTrue(plugin.loadDisableExtend(new HashSet<>()).isEmpty());
  }
}
