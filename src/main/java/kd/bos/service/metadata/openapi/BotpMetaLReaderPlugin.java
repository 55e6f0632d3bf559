/*
 * Web API plugin that lets administrators read the translatable locale items of a conversion rule
 * (type 0, the default) or a write-back rule (type 1). readMeta loads the rule and flattens all
 * locale items into one map keyed by item key. It also stores the rule's version and isv in that
 * same map. doCustomService moves version and isv out into their own response fields and returns
 * the rest as "localeData", with "ver" set to the current time in milliseconds.
 */
package kd.bos.service.metadata.openapi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.service.metadata.MultiLangMetadataLoad;

public class BotpMetaLReaderPlugin implements IBillWebApiPlugin {
    private static final Log log = LogFactory.getLog(MultiLangMetadataLoad.class);
    @Override public ApiResult doCustomService(Map<String, Object> params) {
        Map<String,Object> result=new HashMap<>();
        try {
            if (!CheckUserPerm.checkUserPerm()) {
            return ApiResult.fail("-1", "permission error");
            }
            String id = params.get("id").toString();
            int type = 0;
            if (params.get("type") != null) {
                type = Integer.parseInt(params.get("type").toString());
            }
            Map<String, Object> localeItems = readMeta(id, type);
            result.put("id",id);
            result.put("ver", Long.valueOf(System.currentTimeMillis()).toString());
            //版本号和isv单独返回，不放入词条数据
            result.put("version", localeItems.get("version"));
            result.put("isv", localeItems.get("isv"));
            localeItems.remove("version");
            localeItems.remove("isv");
            result.put("localeData", localeItems);

        } catch (Exception e) {
            log.error("获取多语言词条失败: " + e.getMessage());
            return ApiResult.fail(String.format(ResManager.loadKDString("获取多语言词条失败%s", "BotpMetaLReaderPlugin_0", "bos-botp-metadata"), e.getMessage()));
        }
        return ApiResult.success(result);
    }

    /**
     * Builds a single map holding "version", "isv" and every locale item. An unknown type leaves
     * the list empty and the map empty, so version and isv come out null.
     */
    private Map<String, Object> readMeta(String id, int type) {

        List<Map<String, ILocaleValue<?>>> list = new ArrayList<>();
        Map<String,Object> result=new HashMap<>();


        switch (type) {
            case 0:
                ConvertRuleMetadata cRuleMeta = readConvertRuleMeta(id);
                list=cRuleMeta.getLocaleItems();
                Date cVersion=cRuleMeta.getModifyDate();
                // A conversion rule's version is its modify date in milliseconds as a string. When
                // there is no modify date, the current time is stored as a Long rather than a
                // string.
                result.put("version",cVersion != null ? String.valueOf(cVersion.getTime()) : Long.valueOf(System.currentTimeMillis()));
                result.put("isv",cRuleMeta.getIsv());
                break;
            case 1:
                WriteBackRuleMetadata meta = readWriteBackRuleMeta(id);
                list=meta.getLocaleItems();
                // A write-back rule's version is the original version stamped by
                // WriteBackRuleWriter, not its extension version.
                long version=meta.getRuleElement().getOriVersion();
                result.put("version", String.valueOf(version));
                result.put("isv",meta.getIsv());
                break;
            default:
                break;
        }
        if (list!=null){
            // All item maps merge into one, so a key repeated across maps keeps the value from the
            // last map.
            for (Map<String, ILocaleValue<?>> localeItemsMap : list) {
                for (Map.Entry<String, ILocaleValue<?>> entry : localeItemsMap.entrySet()) {
                    // Every locale value is cast to LocaleString; a value of another type throws,
                    // which doCustomService turns into a failed result.
                    result.put(entry.getKey(),(LocaleString)entry.getValue());
                }
            }
        }
        return result;
    }
    private ConvertRuleMetadata readConvertRuleMeta(String id) {
        ConvertRuleReader reader = new ConvertRuleReader();
        return reader.loadMeta(id, false);
    }

    private WriteBackRuleMetadata readWriteBackRuleMeta(String id) {
        WriteBackRuleReader reader = new WriteBackRuleReader();
        return  reader.loadMeta(id, false);
    }
}
