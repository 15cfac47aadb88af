/*
 * Splits combined check records before they are listed. Each record's type is first copied onto
 * its items. A type "0" record with three or more items, or a type "2" record with two or more, is
 * then replaced in the output by a one-item record holding the pulse item, followed by a copy of
 * the record without that item. Any other record is added unchanged.
 */
package com.gartador.doctor.util;

import com.google.gson.Gson;
import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.CheckItemBean;

import java.util.ArrayList;
import java.util.List;

public class CheckDataSplitter {

    /**
     * Appends to result in input order and leaves the order of dataList alone; for a type "0"
     * record with items [a, b, c, d], the output gets a record holding c, then a copy holding a, b
     * and d.
     */
    public static void splitCompositeItems(List<CheckDataBean> dataList, List result){

        Gson gson = new Gson();
        for (int i=0;i<dataList.size();i++){
            CheckDataBean bean = dataList.get(i);

            // 将真正的 groupType 设置到每一个明细里
            for (CheckItemBean itemBean:bean.getSubItems()){
                itemBean.setGroupType(bean.getType());
            }

            // 特殊情况处理：血压
            if(bean.getType().equals("0")&&bean.getSubItems().size()>=3){
                CheckItemBean pr = bean.getSubItems().get(2);   //脉率
                CheckDataBean newDataBean = new CheckDataBean();
                newDataBean.setName(bean.getSubItems().get(2).getName());
                newDataBean.setType(bean.getType());
                newDataBean.setCheckTime(bean.getCheckTime());
                List<CheckItemBean> prList = new ArrayList<>();
                prList.add(pr);
                newDataBean.setSubItems(prList);

                // The Gson round trip gives the copy its own item list, so removing from it leaves
                // the input record intact, including the item now shared with newDataBean.
                CheckDataBean tempBean = gson.fromJson(gson.toJson(bean),CheckDataBean.class);
                tempBean.getSubItems().remove(2);


                result.add(newDataBean);
                result.add(tempBean);
            }else if (bean.getType().equals("2")&&bean.getSubItems().size()>=2){
                // 拆开血氧和脉率，取最后一个脉率明细
                CheckItemBean pr = null;
                // There is no break, so when several items carry this code the last one wins.
                for (CheckItemBean itemBean :bean.getSubItems()){
                    if (itemBean.getCode().equals("oxygen_pr")){
                        pr = itemBean;
                    }

                }
                CheckDataBean newDataBean = new CheckDataBean();
                newDataBean.setName(pr.getName());
                newDataBean.setType(bean.getType());
                newDataBean.setCheckTime(bean.getCheckTime());
                List<CheckItemBean> prList = new ArrayList<>();
                prList.add(pr);
                newDataBean.setSubItems(prList);

                CheckDataBean tempBean = gson.fromJson(gson.toJson(bean),CheckDataBean.class);
                // This removes the item matched above, located by its position in the original list.
                tempBean.getSubItems().remove(bean.getSubItems().lastIndexOf(pr));


                result.add(newDataBean);
                result.add(tempBean);
            }else {
                result.add(bean);
            }
        }
    }
}
