/*
 * Stand-in for the host platform's DcJsonSerializer: JSON of an object of its binder's root type,
 * with a base holding only the difference. Locale values are always written in full.
 */
package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;

public class DcJsonSerializer {
  private final DcBinder binder;

  public DcJsonSerializer(DcBinder binder) {
    this.binder = binder;
  }

  public void setIsLocaleValueFull(boolean isLocaleValueFull) {
    // The stand-in writes every language of a locale value.
  }

  public String serializeToString(Object obj, Object base) {
    return binder.toTree(obj, base).toString();
  }

  public Object deserializeFromString(String json, Object base) {
    try {
      return binder.fromTree(DcBinder.JSON.readTree(json), base);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
