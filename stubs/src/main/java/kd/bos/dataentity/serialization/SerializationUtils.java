/*
 * Stand-in for the host platform's SerializationUtils: JSON text to and from objects.
 */
package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;

public class SerializationUtils {
  public static <T> T fromJsonString(String json, Class<T> type) {
    try {
      return DcBinder.JSON.readValue(json, type);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static String toJsonString(Object obj) {
    try {
      return DcBinder.JSON.writeValueAsString(obj);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
