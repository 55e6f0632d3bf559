/*
 * Stand-in for the host platform's RequestContext: the user and language of the current request.
 * The host sets the user.
 */
package kd.bos.context;

public class RequestContext {
  private static final RequestContext CURRENT = new RequestContext();

  private long currUserId;

  public static RequestContext get() {
    return CURRENT;
  }

  public long getCurrUserId() {
    return currUserId;
  }

  public void setCurrUserId(long currUserId) {
    this.currUserId = currUserId;
  }

  public String getLang() {
    return "zh_CN";
  }
}
