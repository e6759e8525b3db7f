package com.quadatra.voicelive.sdk.tlv;

import com.quadatra.voicelive.sdk.tlv.convertor.Unsigned;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义header 字段顺序和无符号转换
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TlvHeaderField {


    /**
     * header field 排序
     */
    int index();

    /**
     * @return Unsigned 无符号转换，关系到byte 无符号到short 转换，无符号short 转化为Integer 等转换问题
     */
    Unsigned unsigned() default Unsigned.NONE;
}
