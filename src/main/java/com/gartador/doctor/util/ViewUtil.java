/*
 * Static helpers for views and input: emoji detection over UTF-16 text, dp conversion, API-level
 * checks, gender text, EditText input filters, icons for check-data types, and loading a drawable
 * from a URL. They share no state. Each filter installer replaces the EditText's whole filter
 * array, so calling two of them on one field keeps only the last.
 */
package com.gartador.doctor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.R;
import com.gartador.doctor.entity.CheckDataBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

public class ViewUtil {

    /**
     * 判断是否有emoji表情
     */
    public static boolean containsEmoji( String source ) {
        // Scans UTF-16 chars one by one and returns true at the first match; an empty string gives
        // false.
        int len = source.length();
        for ( int i = 0; i < len; i++ ) {
            char codePoint = source.charAt( i );
            // For a high surrogate, the next char is combined with it to get the full code point.
            if ( ( codePoint >= 0xD800 && codePoint <= 0xDBFF ) ) {
                // A high surrogate in the last position has no partner and is ignored.
                if ( i < source.length() - 1 ) {
                    int hs = source.charAt( i ) - 0xd800;
                    int ls = source.charAt( i + 1 ) - 0xdc00;
                    // Surrogate-pair decoding. Example: D83D followed by DE00 gives hs 0x3D and ls
                    // 0x200, so uc = 0x3D*0x400 + 0x200 + 0x10000 = 0x1F600, inside the range, so
                    // the result is true.
                    int uc = ( hs * 0x400 ) + ls + 0x10000;
                    if ( uc >= 0x1D000 && uc <= 0x1F77F ) {
                        return true;
                    }
                }
            } else {
                // Other chars, including the low surrogate after a pair, are checked against fixed
                // ranges and single values; 0x263B alone is exempt from the 0x2100 to 0x27FF
                // block.
                if ( codePoint >= 0x2100 && codePoint <= 0x27ff && codePoint != 0x263b ) {
                    return true;
                } else if ( codePoint >= 0x2B05 && codePoint <= 0x2B07 ) {
                    return true;
                } else if ( codePoint >= 0x2934 && codePoint <= 0x2935 ) {
                    return true;
                } else if ( codePoint >= 0x3297 && codePoint <= 0x3299 ) {
                    return true;
                } else if ( codePoint == 0xa9 || codePoint == 0xae || codePoint == 0x303d ||
                        codePoint == 0x3030 || codePoint == 0x2b55 || codePoint == 0x2b1c ||
                        codePoint == 0x2b1b || codePoint == 0x2b50 || codePoint == 0x231a ) {
                    return true;
                }
                // Any char followed by U+20E3, the combining enclosing keycap, counts as emoji,
                // such as a digit before it.
                if ( source.length() > 1 && i < source.length() - 1 ) {
                    if ( source.charAt( i + 1 ) == 0x20e3 ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * dp转换为px
     */
    public static int dpToPx( Context context, float dp ) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return ( int ) ( dp * density + 0.5f );
    }

    /**
     * Checks if the version of Android being used is KitKat (4.4) or later
     *
     * @return If is KitKat or later
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * Checks if the version of Android being used is Lollipop or later
     *
     * @return If is Lollipop or later
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Checks if the version of Android being used is Marshmallow or later
     *
     * @return If is Marshmallow or later
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * 将性别代码转换为文字
     * @param gender 性别
     */
    public static String genderText(String gender){
        // Only 0 and 1 are mapped; any other code, including empty, gives an empty string, and
        // gender must not be null.
        if (gender.equals("0")) return  "女";
        else if (gender.equals("1")) return  "男";
        else return "";
    }

    public static void setNoSpaceFilter ( EditText pEditText) {
        // setFilters replaces any existing filters, including a length limit set in layout XML.
        pEditText.setFilters( new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Returning an empty string drops the insertion and null keeps it unchanged. Only
                // an insertion equal to a single space is dropped, so pasted text with embedded
                // spaces passes.
                if ( source.equals(" ")) {
                    return "";
                }
                return null;
            }
        }} );
    };

    public static void setNoSpecialCharFilter (EditText pEditText) {
        pEditText.setFilters( new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Any char outside ASCII letters, digits, underscore and the 4E00 to 9FA5 range
                // rejects the whole insertion, so pasting ab-c inserts nothing.
                String REGEX = "[^a-zA-Z0-9\\u4E00-\\u9FA5_]";
                if ( Pattern.compile(REGEX).matcher( source.toString() ).find() ) {
                   return "";
                }
                return null;
            }
        }} );
    }

    public static void setNameFilter( EditText pEditText, int pLimit) {
        // Filters run in array order: the punctuation and digit check with a toast, then the
        // single-space check, then the cap of pLimit chars.
        pEditText.setFilters( new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // One matching char anywhere in the inserted text rejects all of it and shows the
                // error toast.
                String  SPECIAL_CHAR_REGEX = "[`~!@#$%^&*()-+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？1234567890]";
                if ( Pattern.compile( SPECIAL_CHAR_REGEX ).matcher( source.toString() ).find() ) {
                    ToastUtil.showToast( DoctorApplication.getInstance().getApplicationContext(),
                            "请输入正确的姓名" );
                    return "";
                }
                return null;
            }
        }, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                                int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        }, new InputFilter.LengthFilter( pLimit ) } );
    };

    /**
     * 根据CheckDataBean里的类型获取对应图标
     */
    public static int getIconResId( CheckDataBean checkDataBean ) {
        // Default icon, returned for type 5 with a non-empty abnormal count and for any type not
        // listed, such as 8.
        int resId = R.mipmap.ctn_bloodlipid_icon;
        // Switches on a String, so getType must not be null. Types with two icons pick the _2
        // variant when getAbnormalNum is empty.
        switch( checkDataBean.getType() ) {
            //0代表血压
            case "0":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum())) {
                    resId = R.mipmap.ctn_bloodpressure_icon_2;
                } else {
                    resId = R.mipmap.ctn_bloodpressure_icon;
                }
                break;
            //1代表体温
            case "1":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum())) {
                    resId = R.mipmap.ctn_temperature_icon_2;
                } else {
                    resId = R.mipmap.ctn_temperature_icon;
                }
                break;
            //2代表血氧
            case "2":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum())) {
                    resId = R.mipmap.ctn_bloodoxygen_icon_2;
                } else {
                    resId = R.mipmap.ctn_bloodoxygen_icon;
                }
                break;
            //3代表血糖
            case "3":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum())) {
                    resId = R.mipmap.ctn_bloodsugar_icon_2;
                } else {
                    resId = R.mipmap.ctn_bloodsugar_icon;
                }
                break;
            //4代表尿常规
            case "4":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum())) {
                    resId = R.mipmap.ctn_urineroutine_icon_2;
                } else {
                    resId = R.mipmap.ctn_urineroutine_icon;
                }
                break;
            //5代表血脂
            case "5":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum())) {
                    resId = R.mipmap.ctn_bloodlipid_icon_2;
                }
                break;
            //6代表心电
            case "6":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum()))  {
                    resId = R.mipmap.ctn_ecg_icon_2;
                } else {
                    resId = R.mipmap.ctn_ecg_icon;
                }
                break;
            //7代表炎症
            case "7":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum()))  {
                    resId = R.mipmap.ctn_inflammation_icon_2;
                } else {
                    resId = R.mipmap.ctn_inflammation_icon;
                }
                break;
            //9代表肌酐尿酸
            case "9":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum()))  {
                    resId = R.mipmap.ctn_uricacid_icon_2;
                } else {
                    resId = R.mipmap.ctn_uricacid_icon;
                }
                break;
            //10代表白细胞
            case "10":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum()))  {
                    resId = R.mipmap.ctn_leukocyte_icon_2;
                } else {
                    resId = R.mipmap.ctn_leukocyte_icon;
                }
                break;
            //11代表血红蛋白
            case "11":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum()))  {
                    resId = R.mipmap.ctn_hemoglobin_icon_2;
                } else {
                    resId = R.mipmap.ctn_hemoglobin_icon;
                }
                break;
            // Type 12 uses the same icons as type 11.
            case "12":
                if ( TextUtils.isEmpty(checkDataBean.getAbnormalNum()))  {
                    resId = R.mipmap.ctn_hemoglobin_icon_2;
                } else {
                    resId = R.mipmap.ctn_hemoglobin_icon;
                }
                break;
            //13代表身高
            case "13":
                // Height and weight ignore the abnormal count.
                resId = R.mipmap.ctn_height_icon;
                break;
            //14代表体重
            case "14":
                resId = R.mipmap.ctn_weight_icon;
                break;
        }
        return  resId;
    }

    /**
     * Does blocking network I/O on the calling thread, so it must run off the main thread. Any
     * IOException, including a malformed URL, is printed and null is returned.
     */
    public static Drawable loadDrawableFromUrl(String imagepath){
        URL url;
        Drawable d = null;
        InputStream is;
        try {
            url = new URL(imagepath);

            is = (InputStream) url.getContent();
            // The second argument only names the source for the decoder.
            d = Drawable.createFromStream(is, "src");
            is.close();
        }catch (IOException e){
            e.printStackTrace();
            d = null;
        }
        return d;
    }
}
