/*
 * Runtime annotation on a type that records the moduleId and msgCode pair used to map that type to
 * a message.
 */
package com.quadatra.voicelive.sdk.tlv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注signal 类型的moduleId 和msgCode，便于建立类型
 * 映射关系
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TlvMsg {

    int moduleId();


    int msgCode();
}
