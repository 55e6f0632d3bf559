/*
 * Implements the service proxy interface by forwarding each call to WriteBackRuleWriter's static
 * methods. The string-strategy overload first deserializes its JSON argument into an
 * UpgradeStrategy.
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.service.botp.metadata.IWriteBackRuleWriterProxy;

/**
 * 反写规则代理写入类
 */
public class WriteBackRuleWriterProxy implements IWriteBackRuleWriterProxy {
    @Override
    public void updateInheritRuleVer(String parentRuleId) {
        WriteBackRuleWriter.updateInheritRuleVer(parentRuleId);
    }

    @Override
    public void updateInheritRuleVer(String parentRuleId, String upgradeStrategy) {
        // The strategy arrives as a JSON string and is parsed into an UpgradeStrategy object
        // before delegation.
        UpgradeStrategy strategy = SerializationUtils.fromJsonString(upgradeStrategy, UpgradeStrategy.class);
        WriteBackRuleWriter.updateInheritRuleVer(parentRuleId, strategy);
    }

    @Override
    public void clearCache(String[] ruleIds){
        WriteBackRuleWriter.clearCache(ruleIds);
    }
}
