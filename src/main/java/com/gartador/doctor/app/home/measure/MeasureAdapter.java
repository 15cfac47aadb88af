/*
 * Binds a list of ChartInfo.ChartBean measurement rows into a multi-type list in which each row
 * lets the user type readings by hand. Each edit is written straight back into its bean, and a
 * field is recolored when it loses focus, depending on whether its value falls in range. convert
 * sets the shared parts of a row (reference text, detail toggle, time, keyboard toggle), then
 * fills the fields for the item type from the bean and attaches fresh TextWatchers through unwatch
 * and watch, so a recycled view never keeps a watcher tied to an earlier bean. One focus listener
 * serves every field: it picks its range by view id, reading limits from the beans at fixed list
 * positions and from mealType, which the glucose radio group sets. An outside listener given to
 * setMealCheckedListener is told of every meal change, including the reset on each glucose bind.
 */
package com.gartador.doctor.app.home.measure;

import aio.yftx.library.b.BaseMultiItemQuickAdapter;
import aio.yftx.library.b.QuickViewHolder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartador.doctor.R;
import com.gartador.doctor.util.TextFormatUtil;
import com.gartador.doctor.entity.ChartInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureAdapter extends BaseMultiItemQuickAdapter<ChartInfo.ChartBean, QuickViewHolder> {
    /**
     * Static, so it is shared by all adapter instances; it only ever formats the current time
     * during a bind, so the shown time is when the row was last bound rather than a value stored
     * on the bean.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Fetched lazily on the first convert call and kept afterwards; the hand-input click handler
     * uses it to show or hide the keyboard.
     */
    private InputMethodManager inputMethodManager;//软键盘

    /**
     * 0 for before a meal, 1 for after. There is one value for the whole adapter, not one per
     * bean: the glucose radio group writes it and the focus listener reads it to choose between
     * the glucose scope1 and scope2 ranges.
     */
    private int mealType = 0;//餐前餐后
    /**
     * Optional outside listener; it is called after mealType is updated on a user change, and also
     * with the before-meal id every time a glucose row is bound.
     */
    private RadioGroup.OnCheckedChangeListener mealCheckedListener;
    /**
     * Holds the one live TextWatcher per EditText so that a rebind can detach the watcher added
     * for the previous bean before setting text; otherwise setText on a recycled field would write
     * the new bean's values into the old bean and watchers would pile up.
     */
    private final Map<EditText, TextWatcher> watchers = new HashMap<>();

    /**
     * Types 0 to 2 always get a layout; types 3 and 4 are registered only when the list has more
     * than 3 entries at the moment of construction.
     */
    public MeasureAdapter(List data) {
        super(data);
        //血压
        addItemType(0, R.layout.home_measure_item1);
        //血糖
        addItemType(1, R.layout.home_measure_item2);
        //体温
        addItemType(2, R.layout.home_measure_item3);
        //白细胞
        if (data.size() > 3) {
            // White cells reuse the temperature layout, so rows of type 2 and 3 share the
            // measure_temp field; convert tells them apart by the texts and image it sets and by
            // the position tag it puts on that field.
            addItemType(3, R.layout.home_measure_item3);
            //血脂
            addItemType(4, R.layout.home_measure_item4);
        }
    }

    /**
     * Called for every bind, including rebinds of recycled views, so each text, tag and listener
     * set here must fully replace whatever a previous bean left on the views.
     */
    @Override
    protected void convert(QuickViewHolder helper, ChartInfo.ChartBean item) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The hand-input click handler reads this tag back to learn the row's position; it is
        // refreshed on every bind because a recycled view can move to another position.
        LinearLayout handLayout = helper.getView(R.id.measure_hand);
        handLayout.setTag(helper.getLayoutPosition());

        TextFormatUtil.setBoldText((TextView) helper.getView(R.id.measure_name));

        //参考值
        String reference = "";
        // Reference keys differ from item types: key "0" is blood pressure, "1" temperature and
        // "3" glucose, and any other key sets an empty text. When the key itself is empty, the
        // reference view is not touched at all, so a recycled view keeps its earlier text.
        if (!TextUtils.isEmpty(item.getItemKey())) {
            switch (item.getItemKey()) {
                case "0"://血压测量
                    // scope1 feeds the first pair and scope2 the second, both using scope1's unit;
                    // e.g. 90-140 and 60-90 with unit mmHg give 血压参考值:90-140/60-90mmHg. The focus
                    // listener checks the same scopes against the sp and dp fields.
                    reference = String.format("血压参考值:%s-%s/%s-%s%s", item.getScope1().getMinValue(), item.getScope1().getMaxValue(),
                            item.getScope2().getMinValue(), item.getScope2().getMaxValue(), item.getScope1().getUnit());
                    // The pulse line is added only when scope3 exists, just as the focus listener
                    // returns without a pulse check when scope3 is null.
                    if (item.getScope3() != null) {
                        reference += "\n" + String.format("脉率参考值:%s-%s%s", item.getScope3().getMinValue(), item.getScope3().getMaxValue(), item.getScope3().getUnit());
                    }
                    break;
                case "1"://体温测量
                    reference = String.format("体温参考值:%s-%s%s", item.getScope1().getMinValue(), item.getScope1().getMaxValue(), item.getScope1().getUnit());
                    break;
                case "3"://血糖测量
                    // scope1 is the general range and scope2 the two-hours-after-meal range; the
                    // focus listener picks between the two by mealType.
                    reference = String.format("血糖参考值:%s-%s%s", item.getScope1().getMinValue(), item.getScope1().getMaxValue(), item.getScope1().getUnit()) + "\n" + String.format("餐后2小时血糖参考值:%s-%s%s", item.getScope2().getMinValue(), item.getScope2().getMaxValue(), item.getScope2().getUnit());
                    break;
            }
            helper.setText(R.id.measure_reference, reference);
        }

        //自动测量
        helper.addOnClickListener(R.id.measure_auto);
        //展开详情
        helper.addOnClickListener(R.id.measure_more_layout);
        //展开或收起详情
        if (item.isOpen()) {
            helper.setText(R.id.measure_more_text, "收起详情");
            helper.setImageResource(R.id.measure_more_image, R.mipmap.prescribing_top);
        } else {
            helper.setText(R.id.measure_more_text, "展开详情");
            helper.setImageResource(R.id.measure_more_image, R.mipmap.prescribing_down);
        }
        // Visibility is taken from isOpen only at bind time, so a change to the flag shows once
        // the row is bound again.
        helper.setVisible(R.id.measure_content_layout, item.isOpen());
        //测量时间
        helper.setText(R.id.measure_time, dateFormat.format(new Date(System.currentTimeMillis())));

        //切换手动输入
        handLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the adapter position set during bind. Cases 0 to 4 pick the first
                // input field of the layout registered under the same number as an item type, with
                // 2 and 3 both using measure_temp.
                int tag = (int) v.getTag();
                EditText textView = null;
                // When handable is false the row switches to hand input, so the field is focused
                // and the keyboard shown. Otherwise the keyboard is hidden, using the window token
                // of measure_pic, which sits in the same window as the field.
                if (!item.isHandable()) {
                    switch (tag) {
                        case 0:
                            textView = helper.getView(R.id.measure_sp);
                            break;
                        case 1:
                            textView = helper.getView(R.id.measure_glu);
                            break;
                        case 2:
                            textView = helper.getView(R.id.measure_temp);
                            break;
                        case 3:
                            textView = helper.getView(R.id.measure_temp);
                            break;
                        case 4:
                            textView = helper.getView(R.id.measure_bf_1);
                            break;
                        default:
                    }
                    if (textView != null) {
                        textView.requestFocus();
                        inputMethodManager.showSoftInput(textView, 0);//显示软键盘
                    }
                } else {
                    //隐藏键盘
                    inputMethodManager.hideSoftInputFromWindow(helper.getView(R.id.measure_pic).getWindowToken(), 0);
                }
                // The flag is flipped after the keyboard work, so successive clicks alternate
                // between showing and hiding; the state lives on the bean and survives rebinds.
                item.setHandable(!item.isHandable());
            }
        });

        switch (item.getItemType()) {
            case 0:
                // unwatch must come before setText, so that filling the field from this bean does
                // not run a watcher still tied to the bean the recycled view showed before.
                final EditText sbpText = unwatch(helper.getView(R.id.measure_sp));
                final EditText dbpText = unwatch(helper.getView(R.id.measure_dp));
                final EditText hrText = unwatch(helper.getView(R.id.measure_hr));

                // 0 stands for no reading and is shown as an empty field; e.g. sbp 120 shows
                // "120", while sbp 0 shows "".
                if (item.getSbp() != 0) {
                    sbpText.setText(item.getSbp() + "");
                } else {
                    sbpText.setText("");
                }

                if (item.getDbp() != 0) {
                    dbpText.setText(item.getDbp() + "");
                } else {
                    dbpText.setText("");
                }

                if (item.getHr() != 0) {
                    hrText.setText(item.getHr() + "");
                } else {
                    hrText.setText("");
                }

                //舒张压
                watch(dbpText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            // Parsed as an int. Clearing the field stores 0, which the bind code
                            // shows as empty again.
                            Integer dbp = Integer.parseInt(s.toString());
                            item.setDbp(dbp);
                        } else {
                            item.setDbp(0);
                        }
                    }
                });
                //收缩压
                watch(sbpText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        {
                            if (!TextUtils.isEmpty(s)) {
                                Integer sbp = Integer.parseInt(s.toString());
                                item.setSbp(sbp);
                            } else {
                                item.setSbp(0);
                            }
                        }
                    }
                });
                //脉率
                watch(hrText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Integer hr = Integer.parseInt(s.toString());
                            item.setHr(hr);
                        } else {
                            item.setHr(0);
                        }
                    }
                });

                // The three fields share one focus listener, which tells them apart by view id and
                // checks sp, dp and hr against scope1, scope2 and scope3 of list entry 0.
                dbpText.setOnFocusChangeListener(focusChangeListener);
                hrText.setOnFocusChangeListener(focusChangeListener);
                sbpText.setOnFocusChangeListener(focusChangeListener);
                break;

            case 1:
                // The glucose watcher is attached only after the radio group has been reset and
                // the field filled, so neither step writes into the bean.
                final EditText gluText = unwatch(helper.getView(R.id.measure_glu));
                RadioGroup mealGroup = helper.getView(R.id.measure_meal_type);

                // Every bind resets the group to before-meal. This happens before this bind's
                // listener is attached, so the reset does not call it; mealType and the outside
                // listener are reset here to match.
                mealGroup.check(R.id.measure_meal_before);
                mealType = 0;
                if (mealCheckedListener != null) {
                    mealCheckedListener.onCheckedChanged(mealGroup, R.id.measure_meal_before);
                }
                // A new listener is set on every bind so that it closes over this bind's gluText.
                mealGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        if (checkedId == R.id.measure_meal_before) {
                            // Any other checked id, including -1 when the group is cleared, counts
                            // as after-meal.
                            mealType = 0;
                        } else {
                            mealType = 1;
                        }
                        // Taking focus and dropping it at once fires the focus listener with
                        // hasFocus false, which rechecks the current value against the range for
                        // the new mealType and recolors the field.
                        gluText.requestFocus();
                        gluText.clearFocus();
                        if (mealCheckedListener != null) {
                            mealCheckedListener.onCheckedChanged(group, checkedId);
                        }
                    }
                });

                if (item.getGlu() != 0) {
                    gluText.setText(item.getGlu() + "");
                } else {
                    gluText.setText("");
                }
                watch(gluText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // "0." and "0.0" store 0, the same as empty text. Other text that is not a
                        // number, such as ".", also stores 0.
                        if (!TextUtils.isEmpty(s) && !s.toString().equals("0.") && !s.toString().equals("0.0")) {
                            // Any other text goes through parseValue; e.g. "5.6" stores 5.6f.
                            Float glu = parseValue(s);
                            item.setGlu(glu);
                        } else {
                            item.setGlu(0f);
                        }
                    }
                });
                gluText.setOnFocusChangeListener(focusChangeListener);
                break;

            case 2:
                // Types 2 and 3 share a layout, so each one sets its own name, unit and image on
                // every bind.
                helper.setText(R.id.measure_name, "体温");
                helper.setText(R.id.measure_name_tip, "体温");
                helper.setText(R.id.measure_unit, "℃");
                helper.setImageResource(R.id.measure_pic, R.mipmap.measure_pic_3);

                final EditText tempText = unwatch(helper.getView(R.id.measure_temp));
                if (item.getTemp() != 0f) {
                    tempText.setText(item.getTemp() + "");
                } else {
                    tempText.setText("");
                }
                // The position tag lets the focus listener tell temperature (tag 2) apart from
                // white cells on this shared field id.
                tempText.setTag(helper.getLayoutPosition());
                watch(tempText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            // parseValue turns text that is not a number into 0, so a half-typed
                            // value such as "." stores 0 until it becomes a number.
                            Float temp = parseValue(s);
                            item.setTemp(temp);
                        } else {
                            item.setTemp(0f);
                        }
                    }
                });
                tempText.setOnFocusChangeListener(focusChangeListener);
                break;

            case 3:
                helper.setText(R.id.measure_name, "白细胞");
                helper.setText(R.id.measure_name_tip, "白细胞");
                helper.setText(R.id.measure_unit, "10^9/L");
                helper.setImageResource(R.id.measure_pic, R.mipmap.measure_pic_4);

                // Same measure_temp id as the temperature row; here the watcher writes into assbxb
                // instead.
                final EditText assbText = unwatch(helper.getView(R.id.measure_temp));
                if (item.getAssbxb() != 0f) {
                    assbText.setText(item.getAssbxb() + "");
                } else {
                    assbText.setText("");
                }
                // Any tag other than 2 makes the focus listener use the fixed white-cell range of
                // 4 to 10.
                assbText.setTag(helper.getLayoutPosition());
                watch(assbText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Float assbxb = parseValue(s);
                            item.setAssbxb(assbxb);
                        } else {
                            item.setAssbxb(0f);
                        }
                    }
                });
                assbText.setOnFocusChangeListener(focusChangeListener);
                break;

            case 4:
                // Eight lipid fields; their focus-check ranges are fixed in the focus listener
                // rather than read from the bean's scopes.
                final EditText flipidsCholText = unwatch(helper.getView(R.id.measure_bf_1));
                final EditText flipidsTrigText = unwatch(helper.getView(R.id.measure_bf_2));
                final EditText flipidsHdlText = unwatch(helper.getView(R.id.measure_bf_3));
                final EditText flipidsLdlText = unwatch(helper.getView(R.id.measure_bf_4));
                final EditText gluTreeText = unwatch(helper.getView(R.id.measure_bf_5));
                final EditText vldlCText = unwatch(helper.getView(R.id.measure_bf_6));
                final EditText aiText = unwatch(helper.getView(R.id.measure_bf_7));
                final EditText rchdText = unwatch(helper.getView(R.id.measure_bf_8));


                // Floats are shown through string concatenation; e.g. 4.5f shows "4.5" and 5f
                // shows "5.0".
                if (item.getFlipidsChol() != 0f) {
                    flipidsCholText.setText(item.getFlipidsChol() + "");
                } else {
                    flipidsCholText.setText("");
                }

                if (item.getFlipidsTrig() != 0f) {
                    flipidsTrigText.setText(item.getFlipidsTrig() + "");
                } else {
                    flipidsTrigText.setText("");
                }

                if (item.getFlipidsHdl() != 0f) {
                    flipidsHdlText.setText(item.getFlipidsHdl() + "");
                } else {
                    flipidsHdlText.setText("");
                }

                if (item.getFlipidsLDL() != 0f) {
                    flipidsLdlText.setText(item.getFlipidsLDL() + "");
                } else {
                    flipidsLdlText.setText("");
                }

                if (item.getGluTree() != 0f) {
                    gluTreeText.setText(item.getGluTree() + "");
                } else {
                    gluTreeText.setText("");
                }

                if (item.getVldlC() != 0f) {
                    vldlCText.setText(item.getVldlC() + "");
                } else {
                    vldlCText.setText("");
                }

                if (item.getAi() != 0f) {
                    aiText.setText(item.getAi() + "");
                } else {
                    aiText.setText("");
                }

                if (item.getrChd() != 0f) {
                    rchdText.setText(item.getrChd() + "");
                } else {
                    rchdText.setText("");
                }

                //胆固醇
                watch(flipidsCholText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Float chol = parseValue(s);
                            item.setFlipidsChol(chol);
                        } else {
                            item.setFlipidsChol(0f);
                        }
                    }
                });
                //甘油三脂
                watch(flipidsTrigText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Float trig = parseValue(s);
                            item.setFlipidsTrig(trig);
                        } else {
                            item.setFlipidsTrig(0f);
                        }
                    }
                });
                //高密度脂蛋白胆固醇
                watch(flipidsHdlText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Float hdl = parseValue(s);
                            item.setFlipidsHdl(hdl);
                        } else {
                            item.setFlipidsHdl(0f);
                        }
                    }
                });
                //低密度脂蛋白胆固醇
                watch(flipidsLdlText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Float ldl = parseValue(s);
                            item.setFlipidsLDL(ldl);
                        } else {
                            item.setFlipidsLDL(0f);
                        }
                    }
                });
                watch(gluTreeText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Float tree = parseValue(s);
                            item.setGluTree(tree);
                        } else {
                            item.setGluTree(0f);
                        }
                    }
                });
                watch(vldlCText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Float vldlc = parseValue(s);
                            item.setVldlC(vldlc);
                        } else {
                            item.setVldlC(0f);
                        }
                    }
                });

                watch(aiText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Float ai = parseValue(s);
                            item.setAi(ai);
                        } else {
                            item.setAi(0f);
                        }
                    }
                });

                watch(rchdText, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!TextUtils.isEmpty(s)) {
                            Float rchd = parseValue(s);
                            item.setrChd(rchd);
                        } else {
                            item.setrChd(0f);
                        }
                    }
                });

                // Every lipid field gets the shared focus listener, which matches bf_1 to bf_8 to
                // their fixed bounds.
                flipidsCholText.setOnFocusChangeListener(focusChangeListener);
                flipidsTrigText.setOnFocusChangeListener(focusChangeListener);
                flipidsHdlText.setOnFocusChangeListener(focusChangeListener);
                flipidsLdlText.setOnFocusChangeListener(focusChangeListener);
                gluTreeText.setOnFocusChangeListener(focusChangeListener);
                vldlCText.setOnFocusChangeListener(focusChangeListener);
                vldlCText.setOnFocusChangeListener(focusChangeListener);
                aiText.setOnFocusChangeListener(focusChangeListener);
                rchdText.setOnFocusChangeListener(focusChangeListener);
                break;
        }
    }

    /**
     * Acts only on focus loss and only for non-empty text; an emptied field is never recolored, so
     * it keeps its last color.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                String text = ((EditText) v).getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // Any text that is not a number returns without changing the color.
                    Float mValue;
                    try {
                        mValue = Float.parseFloat(text);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    boolean mIsErr = false;

                    // Ranges are read from mData by fixed position: entry 0 for the pressure and
                    // pulse fields, 1 for glucose, 2 for temperature. When the needed scope is
                    // null, the method returns and the text color is left as it was.
                    switch (v.getId()) {
                        // Diastolic uses scope2 of entry 0; e.g. with a range of 60-90, a value of
                        // 95 sets mIsErr to true.
                        case R.id.measure_dp:
                            if (mData.get(0).getScope2() != null) {
                                mIsErr = mValue < mData.get(0).getScope2().getMinValue() || mValue > mData.get(0).getScope2().getMaxValue();
                            } else {
                                return;
                            }
                            break;

                        case R.id.measure_hr:
                            if (mData.get(0).getScope3() != null) {
                                mIsErr = mData.get(0).getScope3() != null && (mValue < mData.get(0).getScope3().getMinValue() || mValue > mData.get(0).getScope3().getMaxValue());
                            } else {
                                return;
                            }
                            break;

                        case R.id.measure_sp:
                            if (mData.get(0).getScope1() != null) {
                                mIsErr = mValue < mData.get(0).getScope1().getMinValue() || mValue > mData.get(0).getScope1().getMaxValue();
                            } else {
                                return;
                            }
                            break;

                        case R.id.measure_temp:
                            // The tag set during bind picks the range: 2 uses entry 2's scope1,
                            // and any other tag uses the fixed white-cell range of 4 to 10. Both
                            // cases first need entry 2's scope1 to be non-null, or the method
                            // returns.
                            if (mData.get(2).getScope1() != null) {
                                if ((int) v.getTag() == 2) {//体温
                                    mIsErr = mValue < mData.get(2).getScope1().getMinValue() || mValue > mData.get(2).getScope1().getMaxValue();
                                } else {//白细胞
                                    mIsErr = mValue < 4f || mValue > 10f;
                                }
                            } else {
                                return;
                            }
                            break;
                        case R.id.measure_glu:
                            if (mData.get(1).getScope1() != null) {
                                // mealType is the adapter-wide choice, not a field of the bean, so
                                // the check follows whatever the glucose radio group last set.
                                if (mealType == 0) {
                                    mIsErr = mValue < mData.get(1).getScope1().getMinValue() || mValue > mData.get(1).getScope1().getMaxValue();
                                } else {
                                    mIsErr = mValue < mData.get(1).getScope2().getMinValue() || mValue > mData.get(1).getScope2().getMaxValue();
                                }
                            } else {
                                return;
                            }
                            break;
                        // Lipid bounds are fixed; e.g. 5.5 in bf_1 lies above 5.18 and sets mIsErr
                        // to true, while 4.0 leaves it false.
                        case R.id.measure_bf_1:
                            mIsErr = mValue < 3.12 || mValue > 5.18;
                            break;
                        case R.id.measure_bf_2:
                            mIsErr = mValue < 0.44 || mValue > 1.7;
                            break;
                        case R.id.measure_bf_3:
                            mIsErr = mValue < 1 || mValue > 1.9;
                            break;
                        case R.id.measure_bf_4:
                            mIsErr = mValue < 0 || mValue > 3.1;
                            break;
                        case R.id.measure_bf_5:
                            mIsErr = mValue < 3.9 || mValue > 6.1;
                            break;
                        case R.id.measure_bf_6:
                            mIsErr = mValue < 0.21 || mValue > 0.78;
                            break;
                        // bf_7 and bf_8 have only an upper bound, so any value up to 4 or 4.5
                        // counts as in range, including 0.
                        case R.id.measure_bf_7:
                            mIsErr = mValue > 4;
                            break;
                        case R.id.measure_bf_8:
                            mIsErr = mValue > 4.5;
                            break;
                    }

                    // An id not matched above leaves mIsErr false and so gets the normal color.
                    if (mIsErr) {
                        ((EditText) v).setTextColor(Color.parseColor("#FF5A49"));
                    } else {
                        ((EditText) v).setTextColor(Color.parseColor("#0796FC"));
                    }
                }
            }
        }
    };

    /**
     * Can be set at any time; it is read on each glucose bind and each meal change, so a listener
     * set before the list shows also receives the first reset call.
     */
    public void setMealCheckedListener(RadioGroup.OnCheckedChangeListener mealCheckedListener) {
        this.mealCheckedListener = mealCheckedListener;
    }

    /** The typed number, or 0 for text that is not one, such as ".". */
    private static float parseValue(CharSequence s) {
        // Float.parseFloat accepts partial forms such as "1." and ".5", so values typed mid-entry
        // are stored as they stand.
        try {
            return Float.parseFloat(s.toString());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Detaches and forgets the watcher this adapter last added to the field, if there is one, and
     * returns the field so it can be used inline; a field that was never watched is returned
     * unchanged.
     */
    private EditText unwatch(EditText editText) {
        TextWatcher old = watchers.remove(editText);
        if (old != null) {
            editText.removeTextChangedListener(old);
        }
        return editText;
    }

    /**
     * Must follow unwatch for the same field: put replaces the map entry, so a watcher added
     * without unwatch first would stay on the field with no entry left to remove it later.
     */
    private void watch(EditText editText, TextWatcher watcher) {
        watchers.put(editText, watcher);
        editText.addTextChangedListener(watcher);
    }
}
