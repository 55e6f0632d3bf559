/*
 * Stand-in for the host platform's ORM mapping: names the table of an entity class.
 */
package kd.bos.dataentity.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DbTable {
  String value();
}
