/*
 * Maps one row of the OrmLite table search_data, whose single string column is also the row's id,
 * so each stored search name is a primary key.
 */
package com.evmetia.advert.integralstore.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "search_data")
public class SearchData {
    //指定字段
    @DatabaseField(id = true)
    private String Search_name;
    public String getSearch_name() {
        return Search_name;
    }
    public void setSearch_name(String search_name) {
        this.Search_name = search_name;
    }
}
