/*
 * Holds one page of commission records with page-level totals. The sales, rebate and overall
 * amounts are strings, and the record count, page size and page count are ints. Each record is an
 * IncomeBean, whose first five text fields start out holding fixed texts. A bean built without
 * data therefore still returns non-null strings from those getters.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * Description : 佣金列表
 */
public class IncomeListInfo {
    /**
     * All fields are package-private, so code in this package can read them directly as well as
     * through the getters.
     */
    String totalSellAmount;
    String totalBackAmount;
    String totalAmount;
    /**
     * Null until set or supplied. An empty page and a missing list are different states, and
     * callers that iterate need a null check.
     */
    List<IncomeBean> records;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * total, size and pages are ints that default to 0 when never set.
     */
    int total;


    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    int size;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    int pages;

    public String getTotalSellAmount() {
        return totalSellAmount;
    }

    public void setTotalSellAmount(String totalSellAmount) {
        this.totalSellAmount = totalSellAmount;
    }

    public String getTotalBackAmount() {
        return totalBackAmount;
    }

    public void setTotalBackAmount(String totalBackAmount) {
        this.totalBackAmount = totalBackAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public List<IncomeBean> getRecords() {
        return records;
    }

    public void setRecords(List<IncomeBean> records) {
        this.records = records;
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing IncomeListInfo.
     */
    public class IncomeBean {
        /**
         * These five fields start with fixed texts and keep them until a setter or parsed data
         * replaces them. By contrast, desc and payment start null and buyType starts at 0.
         */
        String dataStr = "日期";
        String produtcName = "商品名";
        String sellNum = "数量";
        String rebateDesc = "返利说明";
        String rebateAmount = "返利总额";
        String desc;
        String payment;
        /**
         * An int code, returned as given by getBuyType.
         */
        int buyType;

        public String getDataStr() {
            return dataStr;
        }

        public void setDataStr(String dataStr) {
            this.dataStr = dataStr;
        }

        public String getProdutcName() {
            return produtcName;
        }

        public void setProdutcName(String produtcName) {
            this.produtcName = produtcName;
        }

        public String getSellNum() {
            return sellNum;
        }

        public void setSellNum(String sellNum) {
            this.sellNum = sellNum;
        }

        public String getRebateDesc() {
            return rebateDesc;
        }

        public void setRebateDesc(String rebateDesc) {
            this.rebateDesc = rebateDesc;
        }

        public String getRebateAmount() {
            return rebateAmount;
        }

        public void setRebateAmount(String rebateAmount) {
            this.rebateAmount = rebateAmount;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPayment() {
            return payment;
        }

        public void setPayment(String payment) {
            this.payment = payment;
        }

        public int getBuyType() {
            return buyType;
        }

        public void setBuyType(int buyType) {
            this.buyType = buyType;
        }
    }
}
