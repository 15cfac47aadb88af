/*
 * Read-only page of mall orders: records holds Order entries, each listing its products as Product
 * from this package; nothing here assigns a field, so a bare page returns null records.
 */
package com.gartador.doctor.entity;

import java.util.List;

/**
 * A page of mall orders.
 */
public class MyOrder {

    private List<Order> records;

    public List<Order> getRecords() {
        return records;
    }

    public static class Order {

        private List<Product> mallOrderProductDtos;
        private int orderId;
        private int orderType;
        /**
         * payDoctorAmount is a double while totalAmount is a String, so comparing them needs a
         * conversion first.
         */
        private double payDoctorAmount;
        private int payType;
        private String receiverName;
        private String receiverPhone;
        private int sourceType;
        /**
         * status, payType, orderType, sourceType and userType are raw int codes with no meaning
         * fixed here; each reads 0 when unfilled.
         */
        private int status;
        private String totalAmount;
        private int userType;

        public List<Product> getMallOrderProductDtos() {
            return mallOrderProductDtos;
        }

        public int getOrderId() {
            return orderId;
        }

        public int getOrderType() {
            return orderType;
        }

        public double getPayDoctorAmount() {
            return payDoctorAmount;
        }

        public int getPayType() {
            return payType;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public String getReceiverPhone() {
            return receiverPhone;
        }

        public int getSourceType() {
            return sourceType;
        }

        public int getStatus() {
            return status;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public int getUserType() {
            return userType;
        }
    }
}
