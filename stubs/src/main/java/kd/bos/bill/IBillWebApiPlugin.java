/*
 * Stand-in for the host platform's IBillWebApiPlugin: a web API plug-in that the host calls with
 * the parameters of an open API request.
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {
  ApiResult doCustomService(Map<String, Object> params);
}
