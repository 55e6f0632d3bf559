/*
 * Web API plugin that lets administrators write translated locale items back into a conversion
 * rule (type 0, the default) or a write-back rule (type 1). The payload may be plain or
 * gzip-compressed JSON. Each key/value entry is split into its own single-entry map before being
 * applied. The rule is loaded, a MetadataSerializer for its model type is created, and LangWriter
 * applies the target languages with "zh_CN" as the source language. The rule is then saved through
 * its writer. serializer and tlangs are per-request state kept in instance fields.
 */
package kd.bos.service.metadata.openapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.ConvertRuleWriter;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.metadata.botp.WriteBackRuleWriter;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.service.metadata.MultiLangMetadataUpdate;
import kd.bos.service.metadata.util.GzipUtils;

public class BotpMetaLWriterPlugin implements IBillWebApiPlugin {
    private static final Log log = LogFactory.getLog(MultiLangMetadataUpdate.class);
    /**
     * Created by convertTo for the current rule's model type and read by restoreLang, so convertTo
     * must run before restoreLang.
     */
    private MetadataSerializer serializer;
    /**
     * Set by doCustomService for each request and read by restoreLang; it defaults to ["en_US"]
     * when absent or empty.
     */
    private List<String> tlangs;
    private String slang = "zh_CN";

    private AbstractMetadata convertTo(AbstractMetadata meta, List<Map<String, Map<String, Object>>> localeItems) {
        String modelType = meta.getModelType();
        this.serializer = new MetadataSerializer(modelType);
        this.restoreLang(meta, localeItems);
        return meta;
    }

    @Override public ApiResult doCustomService(Map<String, Object> localeDataMap) {
        try {
            if (!CheckUserPerm.checkUserPerm()) {
            return ApiResult.fail("-1", "permission error");
            }
            int type = 0;
            if (localeDataMap.get("type") != null) {
                type = Integer.parseInt(String.valueOf(localeDataMap.get("type")));
            }
            String id = String.valueOf(localeDataMap.get("id"));
            tlangs = (List<String>)localeDataMap.get("tlangs");
            if (tlangs == null || tlangs.isEmpty()) {
                tlangs = new ArrayList<>();
                tlangs.add("en_US");
            }
            // String.valueOf turns a missing flag into "null", which Boolean.valueOf reads as
            // false, so an absent isEncrypt means the data is treated as a plain map.
            Boolean isEncrypt = Boolean.valueOf(String.valueOf(localeDataMap.get("isEncrypt")));
            Map<String, Map<String, Object>> localeItemMap=null;
            if (isEncrypt){
                // An encrypted payload is a gzip-compressed string; it is uncompressed as UTF-8
                // and the JSON is parsed into the item map.
                localeItemMap = (Map<String, Map<String, Object>>)SerializationUtils.fromJsonString(GzipUtils.uncompress(localeDataMap.get("localeData").toString(), "utf-8"),Map.class);
            }else {
                localeItemMap = (Map<String, Map<String, Object>>)localeDataMap.get("localeData");
            }

            updateLocaleMeta(id, type, localeItemMap);

        } catch (Exception e) {
            log.error("更新多语言词条失败: " + e.getMessage());
            return ApiResult.fail(String.format(ResManager.loadKDString("更新多语言词条失败%s", "BotpMetaLWriterPlugin_0", "bos-botp-metadata"), e.getMessage()));
        }
        return ApiResult.success(ResManager.loadKDString("更新多语言词条成功", "BotpMetaLWriterPlugin_1", "bos-botp-metadata"));
    }
    private void updateLocaleMeta(String id, int type, Map<String, Map<String, Object>> localeItemMap) {

        switch (type) {
            case 0:
                updateLocaleConvertRuleMeta(id, localeItemMap);
                break;
            case 1:
                updateLocaleWriteBackMeta(id, localeItemMap);
                break;
            // An unknown type updates nothing, yet doCustomService still reports success.
            default:
                break;
        }
    }

    private void restoreLang(AbstractMetadata metadata, List<Map<String, Map<String, Object>>> localeItems) {
        LangWriter writer = new LangWriter(this.serializer.getBinder(), metadata, localeItems);
        // First applies values for all target languages, then calls setNullLoaceValue once per
        // target language with zh_CN as the source language.
        writer.setLoaceValue(tlangs);
        for (String tlang : this.tlangs) {
            writer.setNullLoaceValue(tlang, this.slang);
        }

    }

    public void updateLocaleConvertRuleMeta(String id,Map<String, Map<String, Object>> itemdatas) {
        ConvertRuleReader reader = new ConvertRuleReader();
        ConvertRuleMetadata meta = reader.loadMeta(id, false);
        List<Map<String, Map<String, Object>>> items=new ArrayList<>();
        buildLocaleItem(itemdatas,items);
        this.convertTo(meta, items);
        ConvertRuleWriter.save(meta);
    }
    public void updateLocaleWriteBackMeta(String id,Map<String, Map<String, Object>> itemdatas) {
        WriteBackRuleReader reader = new WriteBackRuleReader();
        WriteBackRuleMetadata meta = reader.loadMeta(id,false);
        List<Map<String, Map<String, Object>>> items=new ArrayList<>();
        buildLocaleItem(itemdatas,items);
        this.convertTo(meta, items);
        // Saving through WriteBackRuleWriter also stamps a new version, clears the whole rule
        // cache and, for dev types other than "2", re-saves child rules.
        WriteBackRuleWriter.save(meta);
    }
    /**
     * Splits the flat map into single-entry maps; for example, {"k1": a, "k2": b} becomes [{"k1":
     * a}, {"k2": b}], the list shape LangWriter receives.
     */
    private  void buildLocaleItem(Map<String, Map<String, Object>> itemdatas,List<Map<String, Map<String, Object>>> items){
        for(Map.Entry<String, Map<String, Object>> item : itemdatas.entrySet()) {
            Map<String, Map<String, Object>> map=new HashMap<>();
            map.put(item.getKey(),item.getValue());
            items.add(map);
        }

    }
}
