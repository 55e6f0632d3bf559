/*
 * Stand-in for the host platform's MetadataDao: the deploy files of a rule, read from its design
 * table: <id>.xml with the whole rule, and <id>.<lang>.xml with its locale values in each language
 * that they hold.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.deploy.DeployFile;

public class MetadataDao {
  public static List<DeployFile> getConvertRuleDeployFile(String id) {
    return getDeployFiles(id, DesignConvertRuleMeta.class);
  }

  public static List<DeployFile> getWriteBackRuleDeployFile(String id) {
    return getDeployFiles(id, DesignWriteBackRuleMeta.class);
  }

  private static List<DeployFile> getDeployFiles(String id, Class<?> designClass) {
    List<DeployFile> files = new ArrayList<>();
    AbstractMetadata meta = new MetadataReader().readMeta(id, OrmUtils.getDataEntityType(designClass), true, false);
    if (meta == null) {
      return files;
    }
    String rootName = meta.getClass().getSimpleName();
    files.add(new DeployFile(id + ".xml", new MetadataSerializer(meta.getModelType()).buildDiffXml(meta, null, false)));
    List<Map<String, ILocaleValue<?>>> items = meta.getLocaleItems();
    TreeSet<String> langs = new TreeSet<>();
    items.forEach(item -> item.values().forEach(value -> langs.addAll(value.keySet())));
    for (String lang : langs) {
      ObjectNode tree = DcBinder.JSON.createObjectNode();
      for (Map<String, ILocaleValue<?>> item : items) {
        item.forEach((key, value) -> {
          if (value.get(lang) != null) {
            tree.putObject(key).put(lang, value.get(lang).toString());
          }
        });
      }
      files.add(new DeployFile(id + "." + lang + ".xml", MetadataSerializer.toXml(tree, rootName)));
    }
    return files;
  }
}
