/*
 * The design-table row of a conversion rule in T_BOTP_ConvertRule: its id and the serialized rule.
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.metadata.DbTable;
import kd.bos.metadata.AbstractDesignMeta;

@DbTable("T_BOTP_ConvertRule")
public class DesignConvertRuleMeta extends AbstractDesignMeta {
}
