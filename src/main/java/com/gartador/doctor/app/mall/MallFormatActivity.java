/*
 * Lets the user pick one specification of a product and a quantity, then returns the choice to the
 * caller through the activity result. initView2 reads the inputs from extras: the action type, the
 * spec list, a preselected position (-1 for none), the quantity, price visibility, purchase
 * terminals and a comma-separated image list. Tag clicks change selectedPosition, and
 * refreshSelected redraws the image, price and name to match. The cart and buy buttons add "num"
 * and "type" to resultIntent and finish with RESULT_OK.
 */
package com.gartador.doctor.app.mall;

import aio.yftx.library.flowlayout.FlowLayout;
import aio.yftx.library.flowlayout.TagFlowLayout;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartador.doctor.R;
import com.gartador.doctor.app.mall.adapter.FormatAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.GoodsDetailsInfo;

import java.util.List;

/**
 * 商品型号
 */
public class MallFormatActivity extends BaseActivity {

    private TagFlowLayout tagFlowLayout;
    private FormatAdapter formatAdapter;
    private TextView formatNameText, priceText, tipsText;
    private ImageView addIcon, reduceIcon, goodsIcon;
    private List<GoodsDetailsInfo.SpecificationsBean> specList;
    private EditText numEdit;
    /**
     * Changed only by the plus and minus buttons; text typed into numEdit is not read back in this
     * class.
     */
    private int quantity = 1;
    private FormatAction actionType;
    private Button cartButton, buyButton;
    /**
     * Starts as the incoming intent, so a result carries every incoming extra until a tag click
     * replaces it with a fresh Intent.
     */
    private Intent resultIntent;
    //已选中格式index
    private int selectedPosition;
    private int openPrice = 0;  //0 正常 1 无价
    private String publishTerminal = ""; //不含2时没有采购权限
    private String imageUrl = "";

    /**
     * FORMAT is the only value that keeps the buy button visible; CART or BUY is written into the
     * result to say which button was used.
     */
    public enum FormatAction{
        CART, BUY, FORMAT
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall_format;
    }

    @Override
    public void initView2() {

        actionType = (FormatAction) getIntent().getSerializableExtra("type");
        specList = (List<GoodsDetailsInfo.SpecificationsBean>) getIntent().getSerializableExtra("formatList");
        selectedPosition = getIntent().getIntExtra("position", -1);
        quantity = getIntent().getIntExtra("num", 1);
        if (getIntent().hasExtra("isOpenPrice")) {
            openPrice = getIntent().getIntExtra("isOpenPrice", 0);
        }
        if (getIntent().hasExtra("publishTerminal")) {
            publishTerminal = getIntent().getStringExtra("publishTerminal");
        }
        if (getIntent().hasExtra("image")) {
            String image = getIntent().getStringExtra("image");
            // Only the first comma-separated URL is used, as the product image and as the fallback
            // for specs with no icon.
            String[] images = image.split(",");
            if (images.length > 0) imageUrl = images[0];
        }
        cartButton = (Button) findView(R.id.format_shop_cart);
        buyButton = (Button) findView(R.id.format_buy);
        tagFlowLayout = (TagFlowLayout) findView(R.id.format_tag_flow);
        formatNameText = (TextView) findView(R.id.format_name);
        priceText = (TextView) findView(R.id.format_price);
        numEdit = (EditText) findView(R.id.tv_device_num);
        addIcon = (ImageView) findView(R.id.tv_add_num);
        reduceIcon = (ImageView) findView(R.id.tv_reduce_num);
        goodsIcon = (ImageView) findView(R.id.format_icon);
        tipsText = (TextView) findView(R.id.tvTips);

        resultIntent = getIntent();

        numEdit.setText(quantity + "");
        refreshNumber();

        formatAdapter = new FormatAdapter(context, specList);
        tagFlowLayout.setAdapter(formatAdapter);
        // Outside FORMAT mode, or for productType "3", only one button remains; it is relabeled 确认
        // and still reports CART.
        if (actionType != FormatAction.FORMAT || getIntent().getStringExtra("productType").equals("3")) {
            buyButton.setVisibility(View.GONE);
            cartButton.setText("确认");
        }
        // With no preselection this shows the product image; otherwise refreshSelected below loads
        // the spec's icon.
        if (selectedPosition == -1) {
            Glide.with(context).load(imageUrl).apply(RequestOptions.placeholderOf(R.mipmap.icon_goods_bg)).into(goodsIcon);
        }
        refreshSelected();
        //禁用
        if (openPrice == 1) {
            cartButton.setEnabled(false);
        }
        //无采购权限
        if (!publishTerminal.contains("2")) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText("暂无采购权限，请点击底部按钮联系客服");
            cartButton.setEnabled(false);
        }
    }

    @Override
    public void initData() {
        setOnClick(cartButton);
        setOnClick(buyButton);
        setOnClick(addIcon);
        setOnClick(reduceIcon);
        setOnClick(findView(R.id.format_group_layout));

        tagFlowLayout.setMaxSelectCount(1);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Clicking the already-selected tag changes nothing. Returning true reports the
                // click as handled.
                if (position != selectedPosition) {
                    GoodsDetailsInfo.SpecificationsBean spec = specList.get(position);
                    spec.setCheck(!spec.isCheck());
                    //取消选择已选中
                    if (selectedPosition != -1) {
                        // Clears the old tag so only one spec is checked; refreshSelected then
                        // marks the new one.
                        specList.get(selectedPosition).setCheck(false);
                    }
                    //赋值新的position
                    selectedPosition = position;
                    // The fresh Intent drops the incoming extras and any earlier "num"; result
                    // code 1 is what the caller gets if the sheet is closed without a button.
                    resultIntent = new Intent();
                    resultIntent.putExtra("position", selectedPosition);
                    setResult(1, resultIntent);

                    refreshSelected();
                }
                return true;
            }
        });

    }

    private void refreshSelected() {

        // Does nothing without a selection, so the placeholder image and blank texts remain.
        if (selectedPosition != -1) {

            Glide.with(context).load(TextUtils.isEmpty(specList.get(selectedPosition).getIcon()) ? imageUrl : specList.get(selectedPosition).getIcon())
                    .apply(RequestOptions.placeholderOf(R.mipmap.icon_goods_bg)).into(goodsIcon);
            specList.get(selectedPosition).setCheck(true);
            formatAdapter.notifyDataChanged();
            // The price line shows "无法查看价格" when openPrice is 1, the drug code for productType
            // "3", and the formatted purchase price otherwise.
            if (openPrice == 1) {
                priceText.setText("无法查看价格");
            } else if (!getIntent().getStringExtra("productType").equals("3"))priceText.setText(TextFormatUtil.formatPrice(specList.get(selectedPosition).getPurchasePrice()));
            else priceText.setText(specList.get(selectedPosition).getDrugCode());
            formatNameText.setText("已选：" + specList.get(selectedPosition).getCatalogName());
        }

    }

    @Override
    public void processClick(View view) {
        switch (view.getId()) {
            case R.id.format_group_layout:
                finish();
                break;
            case R.id.tv_reduce_num:
                // Quantity never drops below 1. For example, pressing minus at 2 gives 1 and turns
                // the icon grey; pressing it again changes nothing but still writes "num".
                if (quantity > 1) {
                    quantity--;
                    refreshNumber();
                    numEdit.setText(quantity + "");
                }
                resultIntent.putExtra("num", quantity);
                break;
            case R.id.tv_add_num:
                quantity++;
                refreshNumber();
                numEdit.setText(quantity + "");
                resultIntent.putExtra("num", quantity);
                break;
            case R.id.format_shop_cart:
                // Without a selection, shows a centered custom toast built from toast_add_cart
                // instead of returning.
                if (selectedPosition == -1) {
                    Toast toast = new Toast(context);
                    View view1 = LayoutInflater.from(context).inflate(R.layout.toast_add_cart, null);
                    ((TextView) view1.findViewById(R.id.toast_message)).setText("选择型号");
                    ((ImageView) view1.findViewById(R.id.toast_icon)).setImageResource(R.mipmap.icon_warning);
                    toast.setView(view1);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    resultIntent.putExtra("num", quantity);
                    resultIntent.putExtra("type", FormatAction.CART);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;
            case R.id.format_buy:
                if (selectedPosition == -1) {
                    ToastUtil.showToast(context, "请选择型号");
                } else {
                    resultIntent.putExtra("num", quantity);
                    resultIntent.putExtra("type", FormatAction.BUY);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;
        }
    }

    private void refreshNumber() {
        // The black icon signals that minus can still lower the quantity; grey means the quantity
        // is at 1.
        if (quantity > 1) {
            reduceIcon.setImageResource(R.mipmap.icon_reduce_black);
        } else {
            reduceIcon.setImageResource(R.mipmap.icon_reduce_grey);
        }
    }

}
