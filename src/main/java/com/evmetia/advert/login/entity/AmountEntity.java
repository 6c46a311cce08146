/*
 * Mutable withdrawal option. name and type come from the server. checked is selection state kept
 * on the client; it starts false and changes only through setChecked.
 */
package com.evmetia.advert.login.entity;

/**
 * 提现金额选项
 */
public class AmountEntity {
    private String name; // 金额
    private String type; // "1" 可选，其他置灰
    private boolean checked; // 是否选中

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
