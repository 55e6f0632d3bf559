/*
 * Stand-in for the host platform's AppGroupUtils: the app group of the current request, blank by
 * default. A group that is not blank and not defaultGroup is gray. The host sets the group.
 */
package kd.bos.entity.gray;

import kd.bos.dataentity.utils.StringUtils;

public class AppGroupUtils {
  private static String currentAppGroup = "";

  public static String getCurrentAppGroup() {
    return currentAppGroup;
  }

  public static void setCurrentAppGroup(String appGroup) {
    currentAppGroup = appGroup;
  }

  public static boolean isGrayGroup() {
    return StringUtils.isNotBlank(currentAppGroup) && !"defaultGroup".equals(currentAppGroup);
  }
}
