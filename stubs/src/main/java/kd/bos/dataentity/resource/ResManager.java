/*
 * Stand-in for the host platform's ResManager: the stand-in has no translated resources, so a text
 * loads as itself.
 */
package kd.bos.dataentity.resource;

public class ResManager {
  public static String loadKDString(String text, String resourceId, String project) {
    return text;
  }
}
