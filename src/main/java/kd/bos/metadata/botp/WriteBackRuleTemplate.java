/*
 * Thin facade for the write-back rule designer over one MetadataSerializer set up for
 * "WriteBackRuleModel". The map and XML methods delegate straight to it, and the JSON methods
 * build a DcJsonSerializer on its binder for each call, so every path shares one binding.
 * CreateBlankRule builds a new rule with a generated global id and a name only in the current
 * request language.
 */
package kd.bos.metadata.botp;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.db.DB;
import kd.bos.metadata.dao.MetadataSerializer;

/**
 *<strong>描述</strong>： 反写操作规则设计器中间件，提供一站式API。 
 *  1. 新增操作：创建空白元数据。
 *  2. 编辑、保存操作：序列化/反序列化（对象、字典(前端界面DOM数据交互)、XML），
 *  3. 差异、导出导入操作：生成差异XML/根据差异XML加载元素
 * 
 */
public class WriteBackRuleTemplate {
  private MetadataSerializer metaSerializer = null;
  
  public WriteBackRuleTemplate() {
    // Created once per template and reused by every method of this instance.
    metaSerializer = new MetadataSerializer("WriteBackRuleModel");
  }
  
  /**
   * 创建一个空白的反写规则元数据元数据。
   *
   * @return 反写规则元数据对象   {@link WriteBackRuleMetadata}
   */
  public WriteBackRuleMetadata CreateBlankRule() {
    WriteBackRuleMetadata ruleMetadata = new WriteBackRuleMetadata();
    // The id is a freshly generated global long id turned into a string.
    ruleMetadata.setId(String.valueOf(DB.genGlobalLongId()));
    LocaleString name = new LocaleString();
    // Only the current request language gets a name entry; other languages stay empty.
    name.setItem(RequestContext.get().getLang().toString(),ResManager.loadKDString("反写规则", "WriteBackRuleTemplate_0", "bos-botp-metadata"));
    ruleMetadata.setName(name);
    ruleMetadata.setDevType("0");
    ruleMetadata.setSubSysId(0);
    ruleMetadata.setBizappId("");
    ruleMetadata.getRuleElement().setCustStatus("2"); // 默认新开发 
    return ruleMetadata;
  } 
  
  /**
   * 将反写规则元数据序列化为字典。
   *
   * @param  meta   反写规则元数据对象
   * @return 字典数据
   */
  public Map<String, Object> serializeToMap(WriteBackRuleMetadata meta) {
    return metaSerializer.serializeToMap(meta);
  }
  
  public WriteBackRuleMetadata deserializeFromMap(Map<String, Object> metaMap, Object baseObject) {
    return (WriteBackRuleMetadata) metaSerializer.deserializeFromMap(metaMap, baseObject);
  }
  
  /**
   * A null base metadata, as buildXml in WriteBackRuleReader passes, produces XML for the whole
   * rule rather than a difference from a base.
   */
  public String buildDiffXml(WriteBackRuleMetadata metadata, WriteBackRuleMetadata baseMetadata, boolean onlyLocaleValue) {
    return metaSerializer.buildDiffXml(metadata, baseMetadata, onlyLocaleValue);
  }
  
  public WriteBackRuleMetadata getMetadata(String diffXml, WriteBackRuleMetadata baseMetadata) {
    // The cast throws ClassCastException if the XML describes something other than a
    // WriteBackRuleMetadata.
    return (WriteBackRuleMetadata) metaSerializer.deserializeFromXml(diffXml, baseMetadata);
  }
  
  public String serializeToJSONString(WriteBackRuleMetadata metadata,WriteBackRuleMetadata baseMetadata) {
    DcJsonSerializer jsonSerializer = new DcJsonSerializer(metaSerializer.getBinder());
    // 多语是否输出完整的 {"zh_CN": "中文"，"en_US": "english"} 
    jsonSerializer.setIsLocaleValueFull(true);
    return jsonSerializer.serializeToString(metadata, baseMetadata);
  }
  
  public Object deserializeFromJSONString(String json, WriteBackRuleMetadata baseMetadata) {
    DcJsonSerializer jsonSerializer = new DcJsonSerializer(metaSerializer.getBinder());
    // Returns the deserialized object without a cast, so callers must cast it themselves.
    return jsonSerializer.deserializeFromString(json, baseMetadata);
  }
  
}
