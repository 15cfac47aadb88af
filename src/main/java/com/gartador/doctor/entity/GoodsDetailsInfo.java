/*
 * Models one mall product and its purchasable specifications, and builds both from an org.json
 * object through the static parseBean, the only member that fills the fields. parseBean copies
 * each top-level key into the matching field, then turns every element of the specifications array
 * into a SpecificationsBean in array order. After parsing, the only state a caller can change is
 * each specification's check flag, and since both classes are Serializable that selection travels
 * with the product through Java serialization.
 */
package com.gartador.doctor.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details of a mall product.
 */
public class GoodsDetailsInfo implements Serializable {

    private String activityImg;
    private String defText;
    private String drugCode;
    private int isOpenPrice;
    private String labelCopywriting;
    private String labelImg;
    private String marginAmount;
    private String marginId;
    private String marginName;
    private String originalPrice;
    private String price;
    private String productDesc;
    private String productDescription;
    private String productId;
    private String productImage;
    private String productName;
    private int productStatus;
    private String publishTerminal;
    private int salesVolume;
    private int serviceType;
    private List<SpecificationsBean> specifications;
    private String spreadImg;
    private String spreadUrl;
    private String type;

    public String getActivityImg() {
        return activityImg;
    }

    public String getDefText() {
        return defText;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public int getIsOpenPrice() {
        return isOpenPrice;
    }

    public String getLabelCopywriting() {
        return labelCopywriting;
    }

    public String getLabelImg() {
        return labelImg;
    }

    public String getMarginAmount() {
        return marginAmount;
    }

    public String getMarginId() {
        return marginId;
    }

    public String getMarginName() {
        return marginName;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductStatus() {
        return productStatus;
    }

    public String getPublishTerminal() {
        return publishTerminal;
    }

    public int getSalesVolume() {
        return salesVolume;
    }

    public int getServiceType() {
        return serviceType;
    }

    public List<SpecificationsBean> getSpecifications() {
        return specifications;
    }

    public String getSpreadImg() {
        return spreadImg;
    }

    public String getSpreadUrl() {
        return spreadUrl;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads a product detail object. Missing texts become "", missing numbers 0 and a missing
     * specifications array an empty list.
     */
    public static GoodsDetailsInfo parseBean(JSONObject object) {
        // The argument must be non-null: the first opt call on a null object throws
        // NullPointerException. Every field is written straight into the new bean, which works
        // because parseBean is a member of the same class.
        GoodsDetailsInfo bean = new GoodsDetailsInfo();
        bean.activityImg = object.optString("activityImg");
        bean.defText = object.optString("defText");
        bean.drugCode = object.optString("drugCode");
        // optInt also converts a numeric string such as "3" to 3 and yields 0 for a value it
        // cannot read as a number, so 0 here can mean missing, unreadable or a real 0.
        bean.isOpenPrice = object.optInt("isOpenPrice");
        bean.labelCopywriting = object.optString("labelCopywriting");
        bean.labelImg = object.optString("labelImg");
        // Money values such as marginAmount, originalPrice and price stay as text; nothing here
        // parses them, so arithmetic needs an explicit conversion first.
        bean.marginAmount = object.optString("marginAmount");
        bean.marginId = object.optString("marginId");
        bean.marginName = object.optString("marginName");
        bean.originalPrice = object.optString("originalPrice");
        bean.price = object.optString("price");
        bean.productDesc = object.optString("productDesc");
        bean.productDescription = object.optString("productDescription");
        bean.productId = object.optString("productId");
        bean.productImage = object.optString("productImage");
        bean.productName = object.optString("productName");
        bean.productStatus = object.optInt("productStatus");
        bean.publishTerminal = object.optString("publishTerminal");
        bean.salesVolume = object.optInt("salesVolume");
        bean.serviceType = object.optInt("serviceType");
        bean.spreadImg = object.optString("spreadImg");
        bean.spreadUrl = object.optString("spreadUrl");
        bean.type = object.optString("type");
        // The list is created before the array is read, so parsed beans always carry a non-null
        // list; only a bean that did not go through parseBean has null here.
        bean.specifications = new ArrayList<>();
        // optJSONArray also returns null when the key holds something other than an array, such as
        // a string, which is then treated the same as a missing key.
        JSONArray array = object.optJSONArray("specifications");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                SpecificationsBean spec = new SpecificationsBean();
                // Private fields of the nested class are set directly from the enclosing class;
                // check is not read from JSON and stays false, so no specification starts
                // selected.
                spec.catalogName = item.optString("catalogName");
                spec.drugCode = item.optString("drugCode");
                spec.icon = item.optString("icon");
                spec.priceTag = item.optString("priceTag");
                spec.productSkuId = item.optInt("productSkuId");
                spec.purchasePrice = item.optString("purchasePrice");
                // Specs are appended in array order; e.g. an array of two objects yields a list of
                // two specs at indexes 0 and 1, both unchecked.
                bean.specifications.add(spec);
            }
        }
        return bean;
    }

    /**
     * One specification (SKU) of the product; check marks the chosen one.
     */
    public static class SpecificationsBean implements Serializable {

        private String catalogName;
        private boolean check;
        private String drugCode;
        private String icon;
        private String priceTag;
        private int productSkuId;
        private String purchasePrice;

        public String getCatalogName() {
            return catalogName;
        }

        public boolean isCheck() {
            return check;
        }

        /**
         * Sets this one spec's flag only; nothing here clears the sibling specs, so a caller
         * keeping a single selection must reset the others itself.
         */
        public void setCheck(boolean check) {
            this.check = check;
        }

        public String getDrugCode() {
            return drugCode;
        }

        public String getIcon() {
            return icon;
        }

        public String getPriceTag() {
            return priceTag;
        }

        public int getProductSkuId() {
            return productSkuId;
        }

        public String getPurchasePrice() {
            return purchasePrice;
        }
    }
}
