/*
 * Web API plugin that returns the per-language deploy files of a conversion rule (type 0, the
 * default) or a write-back rule (type 1) to administrators. The files are filtered to the
 * requested target languages and returned in a map keyed by file name. Any exception inside the
 * try block becomes a failed ApiResult carrying the exception message.
 */
package kd.bos.service.metadata.openapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.service.metadata.MultiLangMetadataFileService;

public class BotpMetaLFilePlugin implements IBillWebApiPlugin {
    private static final Log log = LogFactory.getLog(MultiLangMetadataFileService.class);
    @Override public ApiResult doCustomService(Map<String, Object> params) {
        String id = params.get("id").toString();
        int type = 0;
        // When "type" is absent, the request is treated as a conversion rule.
        if (params.get("type") != null) {
            type = Integer.parseInt(params.get("type").toString());
        }
        List<String> tlangs = (List<String>)params.get("tlangs");
        Map<String,Object> map=new HashMap<>();
        try {
            if (!CheckUserPerm.checkUserPerm()) {
            return ApiResult.fail("-1", "permission error");
            }
            map.put("id",id);
            // "ver" is simply the current time in milliseconds at the moment of the request.
            map.put("ver", Long.valueOf(System.currentTimeMillis()).toString());
            List<DeployFile> list = new ArrayList<>();
            switch (type) {
                case 0:
                    list = MetadataDao.getConvertRuleDeployFile(id);
                    break;
                case 1:
                    list = MetadataDao.getWriteBackRuleDeployFile(id);
                    break;
                // An unknown type leaves the list empty, so the response still succeeds but with
                // an empty "files" map.
                default:
                    break;
            }
            Map<String, Object> files = new HashMap<>(16);

            for (DeployFile file : list) {
                String[] name = file.getFileName().split("\\.");
                // A name that does not split into exactly two dot-separated parts is read as
                // carrying a locale in its second part. For example, "a.en_US.x" splits into
                // ["a","en_US","x"], so localeId is "en_US". A file kept for a language must
                // appear in tlangs, and an empty tlangs keeps nothing.
                if (name.length!=2){
                    String localeId = name[1];
                    if (!tlangs.isEmpty() && tlangs.contains(localeId)) {
                        files.put(file.getFileName(), file.getFileContent());
                    }
                }
            }
            map.put("files",files);

        } catch (Exception e) {
            log.error("获取多语言文件失败: " + e.getMessage());
            return ApiResult.fail(String.format(ResManager.loadKDString("获取多语言文件失败: %s", "BotpMetaLFilePlugin_0", "bos-botp-metadata"), e.getMessage()));
        }
        return ApiResult.success(map);
    }
}
