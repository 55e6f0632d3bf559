/*
 * Stand-in for the host platform's ORM mapping: names the column of a stored field, and marks the
 * key.
 */
package kd.bos.dataentity.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbColumn {
  String value();

  boolean key() default false;
}
