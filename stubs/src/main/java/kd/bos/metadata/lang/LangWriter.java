/*
 * Stand-in for the host platform's LangWriter: writes translated values into the LocaleString
 * properties of a target object. Each item maps a property name to its values by language.
 */
package kd.bos.metadata.lang;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;

public class LangWriter {
  private final Object target;
  private final List<Map<String, Map<String, Object>>> items;

  public LangWriter(DcBinder binder, Object target, List<Map<String, Map<String, Object>>> items) {
    this.target = target;
    this.items = items;
  }

  /**
   * Writes each item's values in the given languages.
   */
  public void setLoaceValue(List<String> langs) {
    for (Map<String, Map<String, Object>> item : items) {
      item.forEach((key, values) -> {
        LocaleString value = getLocaleString(key);
        for (String lang : langs) {
          if (values.get(lang) != null) {
            value.setItem(lang, values.get(lang).toString());
          }
        }
      });
    }
  }

  /**
   * Fills each item's empty value in tlang from its value in slang.
   */
  public void setNullLoaceValue(String tlang, String slang) {
    for (Map<String, Map<String, Object>> item : items) {
      for (String key : item.keySet()) {
        LocaleString value = getLocaleString(key);
        if (StringUtils.isBlank(value.get(tlang)) && value.get(slang) != null) {
          value.setItem(tlang, value.get(slang));
        }
      }
    }
  }

  private LocaleString getLocaleString(String key) {
    try {
      for (Field field : OrmUtils.getFields(target.getClass())) {
        if (field.getName().equals(key)) {
          if (field.get(target) == null) {
            field.set(target, new LocaleString());
          }
          return (LocaleString) field.get(target);
        }
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    throw new IllegalArgumentException("No locale property " + key);
  }
}
