/*
 * Stand-in for the host platform's ILocaleValue: a value held once per language.
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue<T> extends Map<String, T> {
}
