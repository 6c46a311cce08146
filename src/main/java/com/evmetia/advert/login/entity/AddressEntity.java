/*
 * Only name and code are kept, both as strings. Because the class is Serializable, an entry can be
 * put into an Intent as an extra.
 */
package com.evmetia.advert.login.entity;

import java.io.Serializable;

/**
 * 行政区（common/district）：名称与编码，编码作为下一级的 parentId；随 Intent 在选择页间传递
 */
public class AddressEntity implements Serializable {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
