/*
 * Holds one named share of a cart: its items, a base value, an amount and an amount-to-base ratio
 * fixed at construction. It is Comparable so that sorting a list of splits puts the largest amount
 * first.
 */
package com.gartador.doctor.cart;

import com.gartador.doctor.entity.CartItemBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartSplit implements Serializable, Comparable {

    private Double base;

    private Double amount;

    private Double ratio;

    private String name;

    private List<CartItemBean> items = new ArrayList<>();

    @Override
    public int compareTo(Object another) {
        // Casts the argument, so comparing with anything that is not a CartSplit throws
        // ClassCastException.
        return compareWith((CartSplit) another);
    }

    public CartSplit(String name, List<CartItemBean> items, final Double base, final Double amount) {
        this.items = items;
        this.base = base;
        this.amount = amount;
        // Computed once with Double arithmetic: an amount of 30 over a base of 120 gives 0.25. A
        // zero base yields Infinity or NaN rather than an exception.
        this.ratio = this.amount / this.base;
        this.name = name;
    }

    public void setAmount(Double amount) {
        // The ratio is not recomputed here, so it keeps the value set in the constructor.
        this.amount = amount;
    }

    // Descending by amount, then by ratio; 0 when neither differs
    public int compareWith(CartSplit another) {
        // Every branch below overwrites this starting value.
        int res = -1;

        // Both sides are unboxed here, so a null amount throws NullPointerException. For example,
        // an amount of 5 against 3 gives -1, so the 5 sorts first.
        if (this.amount > another.getAmount()) {
            res = -1;
        } else if (this.amount < another.getAmount()) {
            res = 1;
        } else if (this.ratio > another.getRatio()) {
            res = -1;
        } else if (this.ratio < another.getRatio()) {
            res = 1;
        } else {
            res = 0;
        }

        return res;
    }


    public Double getAmount() {
        return amount;
    }

    public Double getRatio() {
        return ratio;
    }

    public String getName() {
        return name;
    }


    public List<CartItemBean> getItems() {
        return items;
    }
}
