/*
 * Lets the user tick entries from a fixed list of common symptoms or common doctor's advice and
 * returns them as one ';'-joined string. initView2 builds TagBean rows for the mode chosen by the
 * "type" extra and hands them to TagCheckAdapter. The confirm action added in initData gathers the
 * checked rows from that same list and finishes with RESULT_OK and a "data" extra.
 */
package com.gartador.doctor.app.home.report;

import aio.yftx.library.view.TitleBar;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.gartador.doctor.R;
import com.gartador.doctor.app.home.report.adapter.TagCheckAdapter;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.util.ToastUtil;
import com.gartador.doctor.entity.TagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问诊/常见医嘱
 */

public class ReportCommonContentActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TagCheckAdapter adapter;
    private List<TagBean> tagBeans;
    private String[] symptomItems = {"无症状", "头疼头晕", "恶心呕吐", "眼花耳鸣", "呼吸困难", "心悸胸闷", "鼻衄出血不止",
            "四肢发麻", "下肢水肿", "发热", "体重明显下降", "多饮", "多食", "多尿"}; //常见问诊
    private String[] adviceNames = {"低钠低脂饮食", "优质低蛋白饮食", "糖尿病饮食",
            "低嘌呤饮食", "注意休息， 避免劳累、受凉", "戒烟限酒", "卧床休息",
            "预防跌倒", "保持客观情绪", "健康锻炼", "按时按量规律服药",
            "定期检测血压", "定期检测血糖", "定期复查", "不适随诊"}; //常用医嘱
    /**
     * Holds seven longer texts used in place of the short advice name, matched by the switch in
     * initView2 to advice indices 0, 1, 2, 3, 7, 8 and 9.
     */
    private String[] adviceDetails = {"低盐低脂饮食：忌油腻、辛辣刺激食物，多吃粗粮、豆制品和蔬果。", "优质低蛋白饮食：摄入精瘦肉、鸡蛋白、纯牛奶、鱼肉等优质蛋白。",
            "糖尿病饮食：每日饮食定时、定量、定次，少吃多餐，粗粮细粮搭配吃，不吃过甜的食物或水果。", "低嘌呤饮食：忌食动物内脏、海鲜、肉汤、豌豆、扁豆、蘑菇等，烹调方法多用烩、煮、熬、蒸、汆等，少用煎、炸方法。忌饮酒。",
            "预防跌倒：家中保持光线充足和地面干燥；保持走道通常无障碍物；穿合适尺码的衣裤和鞋袜；服药后或起床时，缓慢下床，必要时加装床栏和家属陪护。", "保持乐观情绪：避免长期情绪抑郁或焦虑。", "健康锻炼：身体条件允许的情况下，建议每周至少5天，每天半小时以上的有氧运动，如快步走、慢跑、骑车、游泳、广场舞等；或遵医嘱锻炼。"}; //常用医嘱的详细说明

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    public void processClick(View view) {

    }

    @Override
    public void initView2() {
        recyclerView = (RecyclerView) findView(R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        tagBeans = new ArrayList<>();
        // Only type 1 gives the symptom list; any other value, including a missing extra (default
        // 0), gives the advice list.
        if (getIntent().getIntExtra("type", 0) == 1) { //常见问诊
            titleBar.setTitle("常见症状");
            for (String name : symptomItems) {
                TagBean bean = new TagBean();
                bean.setName(name);
                tagBeans.add(bean);
            }
        } else { //常见医嘱
            titleBar.setTitle("常用医嘱");
            for (int i = 0; i < adviceNames.length; i++) {
                TagBean bean = new TagBean();
                bean.setName(adviceNames[i]);
                // Indices without a case leave tagName unset, so collectSelectedTags falls back to
                // the short name for them; for example, index 5 returns "戒烟限酒" and index 7 returns
                // the long fall-prevention text.
                switch (i) {
                    case 0:
                        bean.setTagName(adviceDetails[0]);
                        break;
                    case 1:
                        bean.setTagName(adviceDetails[1]);
                        break;
                    case 2:
                        bean.setTagName(adviceDetails[2]);
                        break;
                    case 3:
                        bean.setTagName(adviceDetails[3]);
                        break;
                    case 7:
                        bean.setTagName(adviceDetails[4]);
                        break;
                    case 8:
                        bean.setTagName(adviceDetails[5]);
                        break;
                    case 9:
                        bean.setTagName(adviceDetails[6]);
                        break;
                }
                tagBeans.add(bean);
            }
        }
        // The adapter receives the same TagBean objects that collectSelectedTags later reads for
        // their check state.
        adapter = new TagCheckAdapter(tagBeans);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        titleBar.addAction(new TitleBar.TextAction("确定") {
            @Override
            public void performAction(View v) {
                String selected = collectSelectedTags();
                if (TextUtils.isEmpty(selected)) {
                    ToastUtil.showToast(context, "请先选择");
                    return;
                }
                // collectSelectedTags puts ';' before every entry, so any non-empty result starts
                // with one; for example, ";发热;多尿" becomes "发热;多尿".
                if (selected.startsWith(";", 0)) { //去掉开头的分隔符
                    StringBuilder sb = new StringBuilder(selected);
                    sb.replace(0, 1, "");
                    selected = sb.toString();
                }

                Intent intent = new Intent();
                intent.putExtra("data", selected);
                // The caller receives the joined string in the "data" extra of the result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Joins the checked rows in list order, each preceded by ';', using the detail text when
     * present and the name otherwise; it returns "" when nothing is checked.
     */
    private String collectSelectedTags() {
        String text = "";
        for (TagBean bean : tagBeans) {
            if (bean.getCheckState()) {
                if (TextUtils.isEmpty(bean.getTagName())) {
                    text += ";" + bean.getName();
                } else {
                    text += ";" + bean.getTagName();
                }
            }
        }
        return text;
    }
}
