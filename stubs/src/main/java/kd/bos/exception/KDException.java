/*
 * Stand-in for the host platform's KDException: an unchecked error with its error code.
 */
package kd.bos.exception;

import java.util.Arrays;

public class KDException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
    super(errorCode.getCode() + ": " + Arrays.toString(args), cause);
  }
}
