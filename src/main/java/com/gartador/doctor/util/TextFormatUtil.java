/*
 * Builds display text for check results, plus a few small string helpers. The two summary builders
 * walk their bean lists once to join values with separators and units. During that pass they write
 * each bean's start offset and end offset back into it through setIndex and setLength. A second
 * pass then reads those offsets to color abnormal entries, meaning those with a nonzero status.
 * The beans are therefore changed as a side effect, and their offsets only match the string just
 * returned. The other helpers stand alone: hex encoding, single-span wrappers, price and phone
 * formatting, and a bold toggle.
 */
package com.gartador.doctor.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import com.gartador.doctor.entity.CheckDataBean;
import com.gartador.doctor.entity.CheckItemBean;

import java.math.BigDecimal;
import java.util.List;

public class TextFormatUtil {
    /**
     * Separator between data groups in buildDataSummary; its length also enters the offset math
     * for a trailing blood_pr sub-item.
     */
    private static final String SPACE = "      ";

    /**
     * 字节数组转16进制
     */
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes exactly two hex digits, so the result is twice the array length; an
        // empty array gives an empty string.
        StringBuffer md5str = new StringBuffer();
        int digital = 0;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Bytes are signed; adding 256 maps them to 0..255, so -1 becomes 255, which prints as
            // ff.
            if (digital < 0) {
                digital += 256;
            }
            // Pads single-digit values so that 10 gives 0a rather than a; the whole result is
            // upper-cased at the end.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase().trim();
    }

    /**
     * Spannable局部设置文字大小
     *
     * @param content  原字符串
     * @param proport  大小比
     * @param start    开始位置
     * @param length   长度
     */
    public static SpannableString applyRelativeSizeSpan( String content, float proport, int start, int length ) {
        // The span covers [start, start + length), and that end must not exceed the content length
        // or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of
        // the span.
        SpannableString ss2 = new SpannableString( content );
        ss2.setSpan( new RelativeSizeSpan( proport ), start, start + length, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE );
        return ss2;
    }

    /**
     * Spannable局部设置文字颜色
     *
     * @param content  原字符串
     * @param color   颜色
     * @param start    开始位置
     * @param length   长度
     */
    public static SpannableString applyColorSpan( String content, int color, int start, int length ) {
        SpannableString ss2 = new SpannableString( content );
        // EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the color if the result is
        // later copied into an editable buffer; start + length must stay within the content.
        ss2.setSpan( new ForegroundColorSpan( color ), start, start + length, Spanned
                .SPAN_EXCLUSIVE_INCLUSIVE );
        return ss2;
    }

    /**
     * Spannable设置删除线
     *
     * @param content  原字符串
     * @param start    开始位置
     * @param length   长度
     */
    public static SpannableString applyStrikethroughSpan( String content, int start, int length ) {
        SpannableString ss2 = new SpannableString( content );
        // Same range rule and end-inclusive flag as applyColorSpan.
        ss2.setSpan( new StrikethroughSpan(), start, start + length, Spanned
                .SPAN_EXCLUSIVE_INCLUSIVE );
        return ss2;
    }

    /**
     * 构建体检项结论
     */
    public static SpannableString buildItemSummary( List< CheckItemBean > checkItems ) {
        // First pass builds the text and records where each value lies; an empty list leaves
        // summary empty and gives an empty result.
        String summary = "";
        String value;
        for ( int i = 0; i < checkItems.size(); i++ ) {
            CheckItemBean checkItem = checkItems.get( i );
            // A non-empty interval value is shown in preference to the plain value.
            if ( TextUtils.isEmpty( checkItem.getIntervalValue() ) ) {
                value = checkItem.getValue();
            } else {
                value = checkItem.getIntervalValue();
            }
            // Default start offset; branches that prepend a separator move it one past that
            // character, so only the value gets highlighted.
            checkItem.setIndex( summary.length() );
            // First of several items has no separator, and only the two oxygen codes carry their
            // unit here.
            if ( i == 0 && i < checkItems.size() - 1 ) {
                if ( checkItem.getCode().equals( "oxygen_pr" ) || checkItem.getCode().equals
                        ( "oxygen_spo2" ) ) {
                    summary += value + checkItem.getUnit();
                } else {
                    summary += value;
                }
            } else if ( i > 0 && i < checkItems.size() - 1 ) {
                // Middle items are joined with a slash, and among them only dbp gets its unit
                // appended.
                checkItem.setIndex( summary.length() + 1 );
                summary += "/" + value;
                if ( checkItem.getCode().equals( "dbp" ) ) {
                    summary += checkItem.getUnit();
                }
            } else if ( i > 0 && i == checkItems.size() - 1 ) {
                // Last of several items: blood_pr and the oxygen codes are set off with a comma,
                // anything else with a slash, and each carries its unit.
                if ( checkItem.getCode().equals( "blood_pr" ) ) {
                    checkItem.setIndex( summary.length() + 1 );
                    summary += "," + value + checkItem.getUnit();
                } else if ( checkItem.getCode().equals( "oxygen_pr" ) || checkItem.getCode()
                        .equals( "oxygen_spo2" ) ) {
                    checkItem.setIndex( summary.length() + 1 );
                    summary += "," + value + checkItem.getUnit();
                } else {
                    checkItem.setIndex( summary.length() + 1 );
                    summary += "/" + value + checkItem.getUnit();
                }
            } else {
                // Only reached for a one-item list, where value and unit stand alone from offset
                // 0.
                checkItem.setIndex( 0 );
                summary += value + checkItem.getUnit();
            }
            // Length holds an end offset, not a count, because it goes straight into setSpan as
            // the end, which leaves the trailing unit uncolored. Example with unit U: items 120,
            // dbp 80 and blood_pr 70 give 120/80U,70U, with spans [0,3), [4,6) and [8,10).
            checkItem.setLength( checkItem.getIndex() + value.length() );
        }
        SpannableString spanStr = new SpannableString( summary );
        for ( CheckItemBean checkItem : checkItems ) {
            // Second pass: each item with a nonzero status has its value colored, using the
            // offsets stored above.
            if ( checkItem.getStatus() != 0 ) {
                spanStr.setSpan( new ForegroundColorSpan( Color.parseColor( "#FF5A49" ) ),
                        checkItem.getIndex(), checkItem.getLength(), Spanned
                                .SPAN_EXCLUSIVE_INCLUSIVE );
            }
        }
        return spanStr;
    }

    /**
     * 构建体检数据结论
     */
    public static SpannableString buildDataSummary( List< CheckDataBean > checkDatas ) {
        // Groups are laid out left to right. A group that is not moreAble lists its sub-item
        // values, while a moreAble group shows only a count of abnormal sub-items.
        String summary = "";
        String value;
        for ( int i = 0; i < checkDatas.size(); i++ ) {
            CheckDataBean checkData = checkDatas.get( i );
            if ( !checkData.getMoreAble() ) {
                // Later groups get SPACE, their name and a full-width colon in front; the first
                // group uses the same shape, with the exception below.
                if ( !TextUtils.isEmpty( summary ) ) {
                    summary += SPACE + checkData.getName() + "：";
                } else {
                    // A leading type 0 group with a single blood_pr sub-item is labeled with that
                    // sub-item's name instead of the group's.
                    if ( checkData.getType().equals( "0" ) && checkData.getSubItems()
                            .size() == 1 && checkData.getSubItems().get( 0 ).getCode().equals
                            ( "blood_pr" ) ) {
                        summary = SPACE + checkDatas.get( i ).getSubItems().get( 0 ).getName() + "：";
                    } else {
                        summary = SPACE + checkData.getName() + "：";
                    }
                }
                // The group start offset is where its values begin, just after the label.
                checkData.setIndex( summary.length() );
                for ( int j = 0; j < checkData.getSubItems().size(); j++ ) {
                    CheckItemBean checkItem = checkData.getSubItems().get( j );
                    if ( TextUtils.isEmpty( checkItem.getIntervalValue() ) ) {
                        value = checkItem.getValue();
                    } else {
                        value = checkItem.getIntervalValue();
                    }
                    checkItem.setIndex( summary.length() );
                    // Sub-item layout follows buildItemSummary: the first item is bare except
                    // oxygen codes with their unit, and middle items are slash-joined with a unit
                    // only for dbp.
                    if ( j == 0 && j < checkData.getSubItems().size() - 1 ) {
                        if ( checkItem.getCode().equals( "oxygen_pr" ) || checkItem.getCode()
                                .equals( "oxygen_spo2" ) ) {
                            summary += value + checkItem.getUnit();
                        } else {
                            summary += value;
                        }
                    } else if ( j > 0 && j < checkData.getSubItems().size() - 1 ) {
                        checkItem.setIndex( summary.length() + 1 );
                        summary += "/" + value;
                        if ( checkItem.getCode().equals( "dbp" ) ) {
                            summary += checkItem.getUnit();
                        }
                    } else if ( j > 0 && j == checkData.getSubItems().size() - 1 ) {
                        // As the last of several sub-items, a blood_pr item opens its own labeled
                        // section instead of using a comma; anything else is slash-joined with its
                        // unit.
                        if ( checkItem.getCode().equals( "blood_pr" ) ) {
                            // Skips SPACE, the name and the one-character colon so the offset
                            // lands on the value. Example: summary length 20 and name length 2
                            // give 20 + 2 + 6 + 1 = 29.
                            checkItem.setIndex( summary.length() + checkItem.getName().length()
                                    + SPACE.length() + 1 );
                            summary += SPACE + checkItem.getName() + "：" + value + checkItem
                                    .getUnit();
                        } else {
                            checkItem.setIndex( summary.length() + 1 );
                            summary += "/" + value + checkItem.getUnit();
                        }
                    } else {
                        // A single sub-item puts value and unit right after the label, at the
                        // offset set above.
                        summary += value + checkItem.getUnit();
                    }
                    // End offset of the value, used as the span end in the coloring pass.
                    checkItem.setLength( checkItem.getIndex() + value.length() );
                }
                // The group end offset is the text length after its last unit.
                checkData.setLength( summary.length() );
            } else {
                // A moreAble group shows only the number of abnormal sub-items, and that number is
                // kept in errorCount for the coloring pass.
                int abnormalNum = 0;
                for ( CheckItemBean item : checkData.getSubItems() ) {
                    if ( item.getStatus() != 0 ) {
                        abnormalNum += 1;
                    }
                }
                checkData.setErrorCount( abnormalNum );
                String text = String.format( "%s项异常", abnormalNum + "" );
                // A later moreAble group gets a single space and its name with no colon; only a
                // leading one gets the colon.
                if ( !TextUtils.isEmpty( summary ) ) {
                    summary += " " + checkData.getName();
                } else {
                    summary = checkData.getName() + "：";
                }
                checkData.setIndex( summary.length() );
                // The count's offsets are stored on the first sub-item, so this branch needs a
                // non-empty sub-item list. Example: empty summary, name N and 12 abnormal give
                // N：12 followed by the suffix, with span [2,4).
                checkData.getSubItems().get( 0 ).setIndex( summary.length() );
                checkData.getSubItems().get( 0 ).setLength( checkData.getSubItems().get( 0 )
                        .getIndex() + String.valueOf( abnormalNum ).length() );
                summary += text;
                checkData.setLength( summary.length() );
            }
        }
        // Second pass reads the offsets written above. moreAble groups color only their count
        // digits, and only when errorCount is above 0.
        SpannableString spanStr = new SpannableString( summary );
        for ( CheckDataBean checkData : checkDatas ) {
            if ( !checkData.getMoreAble() ) {
                for ( CheckItemBean checkItem : checkData.getSubItems() ) {
                    if ( checkItem.getStatus() != 0 ) {
                        spanStr.setSpan( new ForegroundColorSpan( Color.parseColor( "#FF5A49" ) ),
                                checkItem.getIndex(), checkItem.getLength(), Spanned
                                        .SPAN_EXCLUSIVE_INCLUSIVE );
                    }
                }
            } else {
                if ( checkData.getErrorCount() > 0 ) {
                    spanStr.setSpan( new ForegroundColorSpan( Color.parseColor( "#FF5A49" ) ),
                            checkData.getSubItems().get( 0 ).getIndex(), checkData.getSubItems().get
                                    ( 0 ).getLength(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
                }
            }
        }
        return spanStr;
    }

    /**
     * 构建异常提示文本
     */
    public static SpannableString buildAbnormalCountText( List< CheckItemBean > checkItems ) {
        int abNum = 0;
        for ( CheckItemBean item : checkItems ) {
            if ( item.getStatus() != 0 ) {
                abNum += 1;
            }
        }
        // The count comes first, followed by the fixed suffix.
        String text = String.format( "%s项异常", abNum + "" );
        SpannableString spanStr = new SpannableString( text );
        // Only the digits are colored, so 3 gives span [0,1) and 12 gives [0,2); a count of 0 is
        // colored too.
        spanStr.setSpan( new ForegroundColorSpan( Color.parseColor( "#FF5A49" ) ), 0,
                String.valueOf( abNum ).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
        return spanStr;
    }

    /**
     * 判断一个字符串代表的数值是否为整数
     */
    public static boolean isIntegerValue( String pPrice ) {
        // Null or empty counts as not an integer; other non-numeric text makes parseDouble throw
        // NumberFormatException.
        if ( TextUtils.isEmpty( pPrice ) ) {
            return false;
        }
        Double price = Double.parseDouble( pPrice );
        double eps = 1e-10;
        // The part above the floor must be under 1e-10. 12.00 leaves 0 and is true; 12.5 leaves
        // 0.5 and is false; -2.5 floors to -3 and also leaves 0.5.
        return price - Math.floor( price ) < eps;
    }

    /**
     * 金额
     */
    public static String formatPrice( String pPrice ) {
        String price = "";
        // Null or empty input yields an empty string rather than a lone currency sign.
        if ( TextUtils.isEmpty( pPrice ) ) {
            return price;
        }
        // BigDecimal rejects non-numeric text with NumberFormatException before isIntegerValue
        // runs.
        BigDecimal bigDecimal = new BigDecimal( pPrice );
        if ( !isIntegerValue( pPrice ) ) {
            // Fractional amounts print through double, which drops trailing zeros: 12.50 becomes
            // ¥12.5.
            price = "¥" + bigDecimal.doubleValue();
        } else {
            // Whole amounts lose the decimal part: 12.00 becomes ¥12.
            price = "¥" + bigDecimal.intValue();
        }
        return price;
    }

    /**
     * 设置字体加粗
     */
    public static void setBoldText( TextView pTextView ) {
        // Fake bold is set on the view's own paint, so only this TextView is affected.
        TextPaint paint = pTextView.getPaint();
        paint.setFakeBoldText( true );
    }

    /**
     * Only 11-character input is changed. The second insert index of 8 already counts the space
     * added first, so 13812345678 becomes 138 1234 5678.
     */
    public static String formatPhoneWithSpaces(String phoneNumber) {
        StringBuilder sb = new StringBuilder(phoneNumber);
        if (phoneNumber.length() == 11) {
            sb.insert(3, " ");
            sb.insert(8, " ");
        }
        return sb.toString();
    }

    /**
     * Only 11-character input is changed. The +86 prefix shifts the number by 3, so the range
     * [6,10) covers original digits 4 to 7, turning 13812345678 into +86138****5678.
     */
    public static String maskPhoneNumber(String phoneNumber) {
        StringBuilder sb = new StringBuilder(phoneNumber);
        if (phoneNumber.length() == 11) {
            sb.insert(0, "+86");
            sb.replace(6, 10, "****");
        }
        return sb.toString();
    }
}
