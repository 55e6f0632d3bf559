/*
 * Stand-in for the host platform's LangItemBuilder: collects the locale values of an object's
 * properties, one map of property name to value each.
 */
package kd.bos.metadata.lang;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;

public class LangItemBuilder {
  private final List<Map<String, ILocaleValue<?>>> items = new ArrayList<>();

  public LangItemBuilder(DcBinder binder) {
  }

  /**
   * Adds the locale values of the object; the base is not used by the stand-in.
   */
  public void builderResouces(Object obj, Object base) {
    for (Field field : OrmUtils.getFields(obj.getClass())) {
      try {
        if (field.get(obj) instanceof ILocaleValue<?> value) {
          items.add(Collections.singletonMap(field.getName(), value));
        }
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public List<Map<String, ILocaleValue<?>>> getLocaleItemValues() {
    return items;
  }
}
