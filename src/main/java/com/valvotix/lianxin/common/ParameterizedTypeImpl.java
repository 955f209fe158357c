/*
 * Minimal ParameterizedType that FileBase.listFromJsonString builds as List<clazz>, letting Gson
 * decode a JSON array into an element class chosen at runtime.
 */
package com.valvotix.lianxin.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 运行时拼出的泛型类型, 如 List<CdMsg>, 供 Gson 解析列表
 */
public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class raw, Type[] args) {
        this.raw = raw;
        this.args = args;
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns the stored array itself, not a copy.
        return args;
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    /**
     * A null owner marks a top-level type, which fits List.
     */
    @Override
    public Type getOwnerType() {
        return null;
    }
}
