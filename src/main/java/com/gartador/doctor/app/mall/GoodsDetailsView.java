/*
 * Renders the header of a mall product detail page: an image banner, the name with an optional tag
 * image, a price block, service tips, a specification summary, a description, and a coupon and
 * promotion area. onFinishInflate finds the child views and routes clicks on the format, coupon
 * and spread-image views to onClick, which passes them on to the listener from
 * setOnChildClickListener. bindGoodsInfo must run first. It stores the GoodsDetailsInfo and price
 * mode that updatePrice, fillDetails and selectSpecification read, and fills the sorted list that
 * selectSpecification indexes. It also starts a worker thread whose tagged name reaches goodsName
 * through handler. setPromotionData sets the coupon layout's visibility from its own data, so
 * calling it after the bind overrides the hiding done by updatePrice for type "3".
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagAdapter;
import aio.yftx.library.flowlayout.TagFlowLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.BannerBean;
import com.gartador.doctor.entity.GoodsDetailsInfo;
import com.gartador.doctor.entity.PromotionInfo;
import com.gartador.doctor.util.DensityUtil;
import com.gartador.doctor.util.PromotionTextUtils;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ViewUtil;
import com.stx.xhb.xbanner.XBanner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every view field is assigned in onFinishInflate, so the public methods that touch views need
 * this layout to have been inflated from XML first.
 */
public class GoodsDetailsView extends LinearLayout implements View.OnClickListener {
    private TextView goodsName;
    private ImageView goodsImage;
    private ImageView promotionImage;
    private TextView totalPrice;
    private TextView priceTag;
    private TextView discountPrice;
    private TextView salesView;
    private LinearLayout descLayout;
    private TextView discountDesc;
    private RelativeLayout formatLayout;
    private TextView formatName;
    private TextView goodsLose;
    private TextView formatFreight;
    private RelativeLayout couponLayout;
    private TagFlowLayout couponList;
    private TextView promotionText;
    private TextView productImageDesc;
    private LinearLayout promotionLayout;
    private GoodsDetailsInfo goodsInfo;
    /**
     * Holds the specifications in ascending purchase-price order after bindGoodsInfo; positions
     * given to selectSpecification index this list, not the list held by goodsInfo.
     */
    private List<GoodsDetailsInfo.SpecificationsBean> specifications = new ArrayList<>();
    private ImageView spreadImage;
    /**
     * -1 means no specification is chosen; selectSpecification stores any other value without a
     * range check.
     */
    private int checkedPosition = -1;
    /**
     * When true, updatePrice shows the original price under a market-price label instead of the
     * supply price.
     */
    private boolean marketPriceMode = false;

    /**
     * The listener receives the clicked child view itself, so it must tell formatLayout,
     * couponLayout and spreadImage apart by id.
     */
    public void setOnChildClickListener(View.OnClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    private View.OnClickListener childClickListener;
    private XBanner banner;
    private Context context;

    /**
     * Returns the promotion overlay image, not goodsImage, despite the method name.
     */
    public ImageView getGoodsImageView() {
        return promotionImage;
    }

    /**
     * Each constructor keeps the context, which the banner's Glide loads and the label-image
     * thread's dp conversions use.
     */
    public GoodsDetailsView(Context context) {
        super(context);
        this.context = context;
    }

    public GoodsDetailsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GoodsDetailsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        goodsName = (TextView) findViewById(R.id.tv_good_name);
        goodsImage = (ImageView) findViewById(R.id.img_goods_image);
        promotionImage = (ImageView) findViewById(R.id.img_goods_promotion);
        totalPrice = (TextView) findViewById(R.id.tv_total_price);
        priceTag = (TextView) findViewById(R.id.tv_price_tag);
        salesView = (TextView) findViewById(R.id.tvSales);
        discountPrice = (TextView) findViewById(R.id.tv_discount_price);
        productImageDesc = (TextView) findViewById(R.id.tv_product_img_des);
        discountPrice.getPaint().setFlags(discountPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        descLayout = (LinearLayout) findViewById(R.id.layout_desc);
        discountDesc = (TextView) findViewById(R.id.tv_discount_desc);

        formatLayout = (RelativeLayout) findViewById(R.id.layout_format);
        formatName = (TextView) findViewById(R.id.tv_format_name);
        goodsLose = (TextView) findViewById(R.id.tv_goods_lose);
        formatFreight = (TextView) findViewById(R.id.tv_format_freight);

        couponLayout = (RelativeLayout) findViewById(R.id.layout_coupon);
        couponList = (TagFlowLayout) findViewById(R.id.layout_coupon_list);
        promotionText = (TextView) findViewById(R.id.tv_promotion);
        promotionLayout = (LinearLayout) findViewById(R.id.layout_promotion);

        spreadImage = (ImageView) findViewById(R.id.iv_promotion_img);
        banner = (XBanner) findViewById(R.id.xBanner);

        // These three views are the only ones wired to onClick, so they are the only clicks that
        // reach childClickListener.
        formatLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        spreadImage.setOnClickListener(this);

        // Each banner item must be a BannerBean, because bindGoodsInfo builds the banner data from
        // them and the cast here fails for any other type.
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object o, View view, int position) {

                BannerBean imageInfo = (BannerBean) o;

                Glide.with(context)
                        .load(imageInfo.getBannerImg()).apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.icon_goods_bg)
                        .error(R.mipmap.icon_goods_bg))
                        .into((ImageView) view);
            }
        });
    }

    /**
     * goodsImage, promotionImage and banner all end up sharing one LayoutParams object, so a later
     * change to one view's params also reaches the other two.
     */
    public void setImageViewHeight(int heigth) {
        ViewGroup.LayoutParams layoutParams = goodsImage.getLayoutParams();
        layoutParams.height = heigth;
        goodsImage.setLayoutParams(layoutParams);
        promotionImage.setLayoutParams(layoutParams);
        banner.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams paramsSpreadImage = spreadImage.getLayoutParams();//获取对应的布局
        // The spread image gets half the height, truncated by the int cast: 600 gives 300, and 301
        // gives 150 (from 150.5).
        paramsSpreadImage.height = (int) (heigth * 0.5);
        spreadImage.setLayoutParams(paramsSpreadImage);
    }

    @SuppressLint("DefaultLocale")
    public void bindGoodsInfo(GoodsDetailsInfo goodsInfo, boolean marketPrice) {
        this.marketPriceMode = marketPrice;
        this.goodsInfo = goodsInfo;
        // Only status 1 changes these views, and nothing here restores them, so a later bind with
        // another status leaves the format row disabled.
        if (this.goodsInfo.getProductStatus() == 1) {
            formatLayout.setEnabled(false);
            goodsLose.setVisibility(VISIBLE);
        }
        fillDetails();
        List<GoodsDetailsInfo.SpecificationsBean> specificationsBeanList = goodsInfo.getSpecifications();
        if (specificationsBeanList != null && specificationsBeanList.size() > 0) {
            // Sorts the list from goodsInfo in place, comparing purchase prices as BigDecimal:
            // "12.5" sorts before "30". compareTo ignores scale, so "1.0" and "1.00" count as
            // equal, and the stable sort keeps their input order. A price string that BigDecimal
            // cannot parse throws NumberFormatException and stops the bind.
            Collections.sort(specificationsBeanList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    GoodsDetailsInfo.SpecificationsBean pre = (GoodsDetailsInfo.SpecificationsBean) lhs;
                    GoodsDetailsInfo.SpecificationsBean next = (GoodsDetailsInfo.SpecificationsBean) rhs;
                    return compareSpecifications(pre, next);
                }

                public int compareSpecifications(GoodsDetailsInfo.SpecificationsBean pre, GoodsDetailsInfo.SpecificationsBean next) {

                    BigDecimal value1 = new BigDecimal(pre.getPurchasePrice());
                    BigDecimal value2 = new BigDecimal(next.getPurchasePrice());

                    int flag = value1.compareTo(value2);

                    return flag;

                }
            });
            // addAll appends to whatever the list already holds, so indices match the sorted order
            // only while this is the sole fill.
            specifications.addAll(specificationsBeanList);
        }

        // The product-level prices fill the price block first; selectSpecification later replaces
        // them with the chosen specification's values.
        updatePrice(this.goodsInfo.getPrice(), this.goodsInfo.getOriginalPrice());

        String productDescription = goodsInfo.getProductDescription();
        if (TextUtils.isEmpty(productDescription)) {
            productImageDesc.setVisibility(View.GONE);
        }
        // The description is rendered even when the view has just been hidden for being empty.
        com.zzhoujay.richtext.RichText.from(productDescription).into(productImageDesc);
        // After 300 ms the view's current text, converted back to a plain String, goes through
        // RichText a second time, replacing the first rendering.
        productImageDesc.postDelayed(new Runnable() {

            @Override
            public void run() {
                com.zzhoujay.richtext.RichText.from(productImageDesc.getText().toString()).into(productImageDesc);
            }
        }, 300);

        if (!TextUtils.isEmpty(goodsInfo.getLabelImg())) {
            // The label image is fetched off the main thread; the view is updated only through
            // handler, and only when the drawable loads.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = (ViewUtil.loadDrawableFromUrl(goodsInfo.getLabelImg()));
                    if (drawable != null) {
                        // Fixes the tag image at 38 dp by 14 dp, whatever the source image's size.
                        drawable.setBounds(0, 0, DensityUtil.dp2px(context, 38.0F), DensityUtil.dp2px(context, 14.0F));
                        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                        // The two spaces give the image a spot: for a 7-character name the string
                        // is 9 long, and the span covers only [8, 9), the second space, leaving
                        // one visible space before the tag.
                        String testTextWithTag = goodsInfo.getProductName() + "  ";
                        int index = testTextWithTag.length();
                        SpannableString testSpannableStringWithTag = new SpannableString(testTextWithTag);
                        testSpannableStringWithTag.setSpan(imageSpan, index - 1, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        Message message = Message.obtain();
                        message.obj = testSpannableStringWithTag;
                        // what carries the full string length, so the handler's subSequence keeps
                        // the whole tagged text. That text is the raw product name, not the
                        // Html-parsed one set by fillDetails.
                        message.what = index;

                        handler.sendMessage(message);
                    }
                }
            }).start();
        }


        if (!TextUtils.isEmpty(this.goodsInfo.getProductImage())) {
            // The product image field is a comma-separated URL list; "a.jpg,b.jpg" becomes two
            // banner pages, in that order.
            String[] imgUrl = this.goodsInfo.getProductImage().split(",");
            List<BannerBean> bannerBeanList = new ArrayList<>();
            for (String img : imgUrl) {
                BannerBean bannerBean = new BannerBean();
                bannerBean.setBannerImg(img);
                bannerBeanList.add(bannerBean);
            }
            banner.setBannerData(bannerBeanList);
        }

        salesView.setText(String.format("已售%d", this.goodsInfo.getSalesVolume()));
        // The tip is shown when the publish-terminal string has no "2" character anywhere and
        // hidden otherwise. A null terminal string throws here.
        if (!goodsInfo.getPublishTerminal().contains("2")) {
            findViewById(R.id.tvTips).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.tvTips).setVisibility(GONE);
        }
    }

    /**
     * Returns the position last passed to selectSpecification, or -1 if none was passed.
     */
    public int getCheckSpecificationsBean() {
        return checkedPosition;
    }

    /**
     * 更新价格
     */
    private void updatePrice(String price, String originalPrice) {
        // Type "3" shows the drug code in the price slot and hides both the struck-through price
        // and the coupon row, whatever the price mode.
        if (goodsInfo.getType().equals("3")) {
            totalPrice.setText(goodsInfo.getDrugCode());
            discountPrice.setVisibility(GONE);
            couponLayout.setVisibility(View.GONE);
        } else {
            if (marketPriceMode) {
                discountPrice.setVisibility(View.GONE);
                priceTag.setText("市场价");
                totalPrice.setText(TextFormatUtil.formatPrice(originalPrice));
            } else {
                if (goodsInfo.getIsOpenPrice() == 1) {
                    discountPrice.setVisibility(GONE);
                    priceTag.setVisibility(GONE);
                    // Open-price products show a fixed message in place of any figure, with the
                    // tag and struck-through price hidden.
                    totalPrice.setText(TextFormatUtil.applyRelativeSizeSpan("无法查看价格", 1.14f, 0, 6));
                    TextFormatUtil.setBoldText(totalPrice);
                } else {
                    String data = TextFormatUtil.formatPrice(price);
                    // discountPrice was given a strike-through paint flag in onFinishInflate, so
                    // this market price appears crossed out.
                    discountPrice.setText("市场价 " + TextFormatUtil.formatPrice(originalPrice));
                    if (!TextUtils.isEmpty(goodsInfo.getLabelCopywriting())) {
                        // The enlargement offset is the copywriting length plus one for the
                        // joining space: copywriting "ABC" with price "9.90" gives text "ABC 9.90"
                        // and offset 4, where the price starts.
                        totalPrice.setText(TextFormatUtil.applyRelativeSizeSpan(goodsInfo.getLabelCopywriting() + " " + data, 1.7f, goodsInfo.getLabelCopywriting().length() + 1, data.length()));
                    } else {
                        priceTag.setText("供货价");
                        totalPrice.setText(TextFormatUtil.applyRelativeSizeSpan(data, 1.7f, 0, data.length()));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks on the wired children are ignored.
        if (childClickListener != null) {
            childClickListener.onClick(view);
        }
    }

    /**
     * 将一个整数的低4位二进制位依次放到int[4]数组的每个元素
     *
     * @param b 需要分割的整数
     * @return 分割后的int[4]数组，下标i对应第i位
     */
    public static int[] splitBits(int b) {
        // Each of the four low bits goes to its own slot: b = 6 (binary 0110) gives temp = {0, 1,
        // 1, 0}, since 6>>1&1 and 6>>2&1 are 1. Bits above 3 are dropped.
        int j = 3;
        int[] temp = new int[4];
        for (int i = j; i >= 0; i--) {
            // >> binds tighter than &, so this is (b >> i) & 1, always 0 or 1.
            temp[i] = (byte) (b >> i & 1);
        }
        return temp;
    }

    private void fillDetails() {
        goodsName.setText(Html.fromHtml(goodsInfo.getProductName()));
        String tips = "";
        // Bits 0 to 2 choose fixed tip strings and bit 3 adds the product's defText, joined by
        // commas in bit order. serviceType 5 (0101) yields the bit-0 and bit-2 tips, as
        // "first,third".
        int[] types = splitBits(goodsInfo.getServiceType());
        if (types[0] == 1) {
            tips = "医服自营";
        }
        if (types[1] == 1) {
            if (TextUtils.isEmpty(tips)) {
                tips = "假一罚十";
            } else {
                tips += ",假一罚十";
            }
        }
        if (types[2] == 1) {
            if (TextUtils.isEmpty(tips)) {
                tips = "在线支付免运费";
            } else {
                tips += ",在线支付免运费";
            }
        }
        if (types[3] == 1) {
            if (TextUtils.isEmpty(tips)) {
                tips = goodsInfo.getDefText();
            } else {
                tips = tips + "," + goodsInfo.getDefText();
            }
        }
        // Only a value of exactly 0 hides the service row. A value with only higher bits set, such
        // as 16, keeps it visible with empty tips.
        if (goodsInfo.getServiceType() == 0) {
            findViewById(R.id.layout_service).setVisibility(GONE);
        }
        formatFreight.setText(tips);
        Glide.with(this.getContext())
                .load(goodsInfo.getActivityImg())
                .into(promotionImage);

        // The whole product image string, which may hold several comma-separated URLs, is passed
        // to Glide as a single source.
        Glide.with(this.getContext())
                .load(goodsInfo.getProductImage())
                .apply(RequestOptions.placeholderOf(R.mipmap.icon_goods_bg))
                .into(goodsImage);

        if (TextUtils.isEmpty(goodsInfo.getProductDesc())) {
            descLayout.setVisibility(View.GONE);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            discountDesc.setText(goodsInfo.getProductDesc());
        }

        // The spread image is only ever made visible here, never hidden, so its XML default
        // applies when no URL is given.
        if (!TextUtils.isEmpty(goodsInfo.getSpreadImg())) {
            spreadImage.setVisibility(View.VISIBLE);
            Glide.with(this.getContext())
                    .load(goodsInfo.getSpreadImg())
                    .into(spreadImage);
        }
    }

    /**
     * Any position other than -1 must be a valid index into the sorted specifications, or get
     * throws IndexOutOfBoundsException.
     */
    public void selectSpecification(int position) {
        checkedPosition = position;
        if (checkedPosition != -1) {
            GoodsDetailsInfo.SpecificationsBean specificationsBean = specifications.get(position);
            String icon = specificationsBean.getIcon();
            if (TextUtils.isEmpty(icon)) {
                // Falls back to the product image when the specification has no icon of its own.
                icon = goodsInfo.getProductImage();
            }
            // Switches the format name to a dark text color once a real specification replaces the
            // placeholder.
            formatName.setTextColor(Color.parseColor("#333333"));
            formatName.setText(specificationsBean.getCatalogName());
            // The specification's purchase price and price tag fill the price and original-price
            // slots, so all of updatePrice's branches run again for the chosen specification.
            updatePrice(specificationsBean.getPurchasePrice(), specificationsBean.getPriceTag());
            Glide.with(this.getContext())
                    .load(icon)
                    .apply(RequestOptions.placeholderOf(R.mipmap.icon_goods_bg))
                    .into(goodsImage);
        }
    }


    public void setPromotionData(PromotionInfo info) {
        if (info.getPromotionCouponOuts() != null && info.getPromotionCouponOuts().size() > 0) {
            findViewById(R.id.layout_get_coupon).setVisibility(VISIBLE);
            List<PromotionInfo.PromotionCouponBean> tabs = new ArrayList<>();
            // At most the first three coupons become tags; with five offered, indices 0 to 2 are
            // shown.
            for (int i = 0; i < (info.getPromotionCouponOuts().size() >= 3 ? 3 : info.getPromotionCouponOuts().size()); i++) {
                PromotionInfo.PromotionCouponBean bean = info.getPromotionCouponOuts().get(i);
                tabs.add(bean);
            }
            TagAdapter couponAdapter = new TagAdapter<PromotionInfo.PromotionCouponBean>(tabs) {
                @Override
                public View getView(FlowLayout parent, int position, PromotionInfo.PromotionCouponBean s) {
                    TextView tv = (TextView) LayoutInflater.from(GoodsDetailsView.this.getContext()).inflate(R.layout.coupon_label_text, null);
                    BigDecimal offerDiscount;
                    // Type 0 coupons use the fixed offer amount; every other type uses the
                    // discount rate, which is shown with the discount wording.
                    if (s.getType() == 0) {
                        offerDiscount = s.getOfferAmount();
                    } else {
                        offerDiscount = s.getOfferDiscount();
                    }
                    String data = s.getMinPoint().toString();
                    String orderDiscountAmt = "";
                    String minOrderAmt = "";
                    // Integer values print through intValue so no fractional part appears; other
                    // values print their double value, such as 8.5.
                    if (!TextFormatUtil.isIntegerValue(offerDiscount.toString())) {

                        orderDiscountAmt = orderDiscountAmt + offerDiscount.doubleValue();

                    } else {
                        orderDiscountAmt = orderDiscountAmt + offerDiscount.intValue();
                    }


                    if (!TextFormatUtil.isIntegerValue(data)) {
                        minOrderAmt = minOrderAmt + s.getMinPoint().doubleValue();
                    } else {
                        minOrderAmt = minOrderAmt + s.getMinPoint().intValue();
                    }

                    // A positive threshold gives "满" text, otherwise "立" text. With threshold 100
                    // and type 0 amount 20, the tag reads 满100减20. With threshold 0 it reads 立减20.
                    // With type 1, rate 8.5 and threshold 50, it reads 满50享8.5折.
                    tv.setText((s.getMinPoint().doubleValue() > 0 ? String.format("满%s", minOrderAmt + (s.getType() == 0 ? "减" + orderDiscountAmt : "享" + orderDiscountAmt + "折")) : String.format("立%s", s.getType() == 0 ? "减" + orderDiscountAmt : "享" + orderDiscountAmt + "折")));
                    return tv;
                }
            };

            couponList.setAdapter(couponAdapter);

        } else {
            findViewById(R.id.layout_get_coupon).setVisibility(GONE);
        }

        if (info.getPromotionOuts() != null && info.getPromotionOuts().size() > 0) {
            promotionText.setText(PromotionTextUtils.buildPromotionSummary(info.getPromotionOuts()));
        } else {
            // promotionLayout is only hidden here, never made visible again, so an empty list in
            // an earlier call keeps it hidden later.
            promotionLayout.setVisibility(GONE);
        }

        // The coupon row is shown when at least one of the two lists is non-empty, which can undo
        // the hiding that updatePrice applies to type "3" goods.
        if ((info.getPromotionCouponOuts() == null || info.getPromotionCouponOuts().size() == 0) && (info.getPromotionOuts() == null || info.getPromotionOuts().size() == 0)) {
            couponLayout.setVisibility(GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
        }

    }

    //在商品名称后显示标签图片
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.what;
            SpannableString spannableStringWithTag = (SpannableString) msg.obj;
            // Because msg.what holds the full length from the label thread, this sets the complete
            // name-plus-tag text.
            goodsName.setText(spannableStringWithTag.subSequence(0, index));
        }

    };

}
