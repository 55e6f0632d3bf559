/*
 * Stand-in for the host platform's LocaleString: a text by language id, such as zh_CN.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleValue<String> {
  private static final long serialVersionUID = 1L;

  public void setItem(String lang, String text) {
    put(lang, text);
  }
}
