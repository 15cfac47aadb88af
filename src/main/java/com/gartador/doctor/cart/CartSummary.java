/*
 * Holds a cart total that starts at zero, plus lists of splits and tags. getSplits returns the
 * live list, so callers add splits to it directly.
 */
package com.gartador.doctor.cart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartSummary implements Serializable {

    private Double total = 0d;

    List<CartSplit> splits = new ArrayList<>();

    List<String> tags = new ArrayList<>();

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public List<CartSplit> getSplits() {
        return splits;
    }
}
