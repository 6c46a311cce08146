package com.evmetia.advert.login.entity;

/**
 * 收益记录（由 user/profit/record 的 list 转来）
 */
public class IncomeEntity {
    private String msg; // 说明
    private String applyTime; // 时间
    private String type; // "1" 收益，其他为提现
    private String amount; // 金额
    private String status; // 提现状态：1 待支付，2 支付成功，3 支付失败

    public String getMsg() {
        return msg;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
