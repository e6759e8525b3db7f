/*
 * Marker annotation for signaling value-object classes, kept at runtime so reflection can detect
 * it.
 */
package com.quadatra.voicelive.sdk.tlv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * 信令vo对象注解
 */
public @interface TlvVoMsg
{
}
