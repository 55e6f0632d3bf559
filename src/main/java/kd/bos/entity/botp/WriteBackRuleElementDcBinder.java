/*
 * The serialization binder of a write-back rule element.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.serialization.DcBinder;

public class WriteBackRuleElementDcBinder extends DcBinder {
  public WriteBackRuleElementDcBinder() {
    super(WriteBackRuleElement.class);
  }
}
