/*
 * Stand-in for the host platform's SdkPublic annotation: marks a class as part of the public SDK.
 */
package kd.sdk.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface SdkPublic {
}
