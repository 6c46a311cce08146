/*
 * Category with an id and a name. The no-argument constructor serves JSON parsing, and the
 * two-argument one lets code build entries directly.
 */
package com.evmetia.advert.integralstore.entity;

/**
 * 商品分类（goods/type）
 */
public class ClassificationEntity {
    private String id;
    private String name;

    public ClassificationEntity() {
    }

    public ClassificationEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
