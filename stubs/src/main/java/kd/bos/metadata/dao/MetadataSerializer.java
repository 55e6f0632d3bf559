/*
 * Stand-in for the host platform's MetadataSerializer: a metadata to and from a map or XML. With a
 * base, the output holds only what differs from it and is read back over it; with onlyLocaleValue
 * the XML holds only the locale values.
 */
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.AbstractMetadata;

public class MetadataSerializer {
  private final DcBinder binder = new DcBinder(AbstractMetadata.class);

  /**
   * Every model type binds its metadata through the metadata's own class.
   */
  public MetadataSerializer(String modelType) {
  }

  public DcBinder getBinder() {
    return binder;
  }

  @SuppressWarnings("unchecked")
  public Map<String, Object> serializeToMap(AbstractMetadata meta) {
    return DcBinder.JSON.convertValue(binder.toTree(meta, null), Map.class);
  }

  public Object deserializeFromMap(Map<String, Object> map, Object base) {
    return binder.fromTree(DcBinder.JSON.valueToTree(map), base);
  }

  public String buildDiffXml(AbstractMetadata meta, AbstractMetadata base, boolean onlyLocaleValue) {
    ObjectNode tree = binder.toTree(meta, base);
    if (onlyLocaleValue) {
      tree.retain(meta.getLocaleItems().stream().flatMap(item -> item.keySet().stream()).collect(Collectors.toList()));
    }
    return toXml(tree, meta.getClass().getSimpleName());
  }

  public AbstractMetadata deserializeFromXml(String xml, AbstractMetadata base) {
    try {
      return (AbstractMetadata) binder.fromTree(DcBinder.XML.readTree(xml), base);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  static String toXml(JsonNode tree, String rootName) {
    try {
      return DcBinder.XML.writer().withRootName(rootName).writeValueAsString(tree);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
