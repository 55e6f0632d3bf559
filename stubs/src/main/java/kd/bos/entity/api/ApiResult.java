/*
 * Stand-in for the host platform's ApiResult: the outcome of a web API call that the host returns
 * to the caller.
 */
package kd.bos.entity.api;

public class ApiResult {
  private boolean success;
  private String errorCode;
  private String message;
  private Object data;

  public static ApiResult success(Object data) {
    ApiResult result = new ApiResult();
    result.success = true;
    result.data = data;
    return result;
  }

  public static ApiResult fail(String message) {
    return fail(null, message);
  }

  public static ApiResult fail(String errorCode, String message) {
    ApiResult result = new ApiResult();
    result.errorCode = errorCode;
    result.message = message;
    return result;
  }

  public boolean getSuccess() {
    return success;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getMessage() {
    return message;
  }

  public Object getData() {
    return data;
  }
}
