/*
 * Stand-in for the host platform's binder: the root type that a serializer binds, and the Jackson
 * setup that every serializer shares (fields, not getters; nulls left out). An object is written
 * as a tree that holds only what differs from its base, and a tree is read back laid over its base.
 */
package kd.bos.dataentity.serialization;

import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

public class DcBinder {
  public static final ObjectMapper JSON = setup(new ObjectMapper());
  public static final XmlMapper XML = setup(new XmlMapper());

  private final Class<?> rootType;

  public DcBinder(Class<?> rootType) {
    this.rootType = rootType;
  }

  private static <M extends ObjectMapper> M setup(M mapper) {
    mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
    mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
    mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
    return mapper;
  }

  /**
   * The object as a tree; with a base, only the properties whose values differ from the base's.
   */
  public ObjectNode toTree(Object obj, Object base) {
    ObjectNode tree = JSON.valueToTree(obj);
    return base == null ? tree : diff(tree, JSON.valueToTree(base));
  }

  /**
   * A new root-type object from the tree, laid over a copy of the base when there is one.
   */
  public Object fromTree(JsonNode tree, Object base) {
    try {
      ObjectNode merged = base == null ? JSON.createObjectNode() : JSON.valueToTree(base);
      merge(merged, tree);
      return JSON.treeToValue(merged, rootType);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static ObjectNode diff(ObjectNode tree, JsonNode base) {
    Iterator<Map.Entry<String, JsonNode>> fields = tree.properties().iterator();
    while (fields.hasNext()) {
      Map.Entry<String, JsonNode> field = fields.next();
      JsonNode baseValue = base.get(field.getKey());
      if (field.getValue().equals(baseValue)) {
        fields.remove();
      } else if (field.getValue().isObject() && baseValue != null && baseValue.isObject()) {
        diff((ObjectNode) field.getValue(), baseValue);
      }
    }
    return tree;
  }

  private static void merge(ObjectNode target, JsonNode tree) {
    tree.properties().forEach(field -> {
      JsonNode old = target.get(field.getKey());
      if (old != null && old.isObject() && field.getValue().isObject()) {
        merge((ObjectNode) old, field.getValue());
      } else {
        target.set(field.getKey(), field.getValue());
      }
    });
  }
}
