/*
 * Gathers splits under one group name. addSplit appends in call order, and getSplits returns that
 * same list, so a change made through either one shows in both.
 */
package com.gartador.doctor.cart;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

    private List<CartSplit> splits = new ArrayList<>();

    private String name;


    public ItemGroup(String name) {
        this.name = name;
    }

    public void addSplit(CartSplit split) {
        splits.add(split);
    }


    public String getName() {
        return name;
    }


    public List<CartSplit> getSplits() {
        return splits;
    }
}
