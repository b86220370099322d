/*
 * Validators for phone numbers, Bluetooth addresses, emails and ID numbers, all going through
 * isMatch, plus a numeric version comparison and a helper that sends HTML link clicks to a
 * listener.
 */
package com.valnelor.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.regex.Pattern;

/**
 * 提供各种好用工具类
 */

public class StringUtils {

    public static boolean isPhoneNumber(String phone) {
        // Accepts exactly 11 digits, e.g. 12345678901; spaces, a + sign or a 10-digit number fail.
        if (phone == null || phone.length() != 11) {
            return false;
        } else
            return isMatch("[0-9]+", phone);
    }

    /**
     * isBleMac:(校验是否为蓝牙地址). <br/>
     */
    public static boolean isBleMac(String mac) {
        // The length check plus the pattern require six colon-separated hex pairs, e.g.
        // 0A:1b:2C:3d:4E:5f, in either letter case.
        if (mac == null || mac.length() != 17) {
            return false;
        } else
            return isMatch("([0-9A-Fa-f][0-9A-Fa-f]:){5}[0-9A-Fa-f][0-9A-Fa-f]", mac);
    }

    public static boolean isPhoneNumberGlobal(int countryID, String phone) {
        // Country 86 uses the 11-digit rule; any other code accepts any non-empty run of digits.
        if (countryID == 86)
            return isPhoneNumber(phone);
        else
            return isMatch("[0-9]+", phone);
    }

    /**
     * 判断是否为邮箱格式
     *
     * @param email 邮箱名
     * @return
     */
    public static boolean isEmail(String email) {
        String s = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        return isMatch(s, email);
    }

    /**
     * 判断是否为身份证号码
     *
     * @param idCarNumber 身份证号码
     * @return
     */
    public static boolean isIDCarNumber(String idCarNumber) {
        // Expects 18 characters: six digits starting with 1-9, a year starting with 1-9, month 01
        // to 12, a two-digit day, three digits, and a final digit or X.
        String s = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))" +
                "(([0|1|2]\\d)|3[0-1])\\d{3}([0-9Xx])$";
        return isMatch(s, idCarNumber);
    }

    private static boolean isMatch(String regex, CharSequence input) {
        // Null or empty input gives false, and Pattern.matches needs the whole input to match, not
        // just a part of it.
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }


    /**
     * version;strings have the same separator form
     * for example 1.1.2
     *
     * @param local
     * @param docker
     * @return
     */
    public static boolean isAppNewVersion(String docker, String local) {
        // Returns true only when local is newer than docker; equal strings or a null string give
        // false.
        if (docker == null || local == null) return false;
        if (docker.equals(local)) return false;
        String[] arrayDocker = docker.split("\\.");
        String[] arrayLocal = local.split("\\.");
        int length = arrayDocker.length < arrayLocal.length ? arrayDocker.length : arrayLocal.length;
        for (int i = 0; i < length; i++) {
            // Segments compare as numbers, so local 1.10 beats docker 1.9; a non-numeric segment
            // reached here, such as the 2a in 1.2a, makes the whole result false.
            try {
                if (Integer.parseInt(arrayLocal[i]) > Integer.parseInt(arrayDocker[i]))
                    return true;
                else if (Integer.parseInt(arrayLocal[i]) < Integer.parseInt(arrayDocker[i]))
                    return false;
            } catch (Exception e) {
                return false;
            }

        }
        // Shared segments are all equal: local is newer only when it has more segments, e.g.
        // docker "1.1" and local "1.1.1", and not the other way round.
        return arrayLocal.length > arrayDocker.length;
    }


    /**
     * 功能描述：是否内置函数 输入字符解析为带有超链接的内容，并以网页方式打开
     * 并设置监听(可以做相应的统计)
     *
     * @param content 即为原始的输入内容
     * @return 最终得到的内容的加入超链接的文本内容
     */
    public static SpannableStringBuilder setTextLinkOpenByWebView(Context mContext, String content, View.OnClickListener listener) {

        // Empty content skips parsing and is wrapped as it is; the same happens when fromHtml
        // returns a type other than SpannableStringBuilder, which leaves any HTML tags in the
        // text.
        if (!TextUtils.isEmpty(content)) {
            Spanned span = Html.fromHtml(content);

            if (span instanceof SpannableStringBuilder) {
                SpannableStringBuilder ssb = (SpannableStringBuilder) span;
                int end = ssb.length();
                // 获取所有链接
                final Object[] arrSpans = ssb.getSpans(0, end, URLSpan.class);
                if (arrSpans == null || arrSpans.length == 0)
                    return ssb;
                // 遍历所有链接，更换点击处理程序
                for (Object spanObj : arrSpans) {
                    // Positions are read before removeSpan, because a removed span no longer
                    // reports its start and end.
                    int spanStart = ssb.getSpanStart(spanObj);
                    int spanEnd = ssb.getSpanEnd(spanObj);
                    if (spanObj instanceof URLSpan) {
                        final String url = ((URLSpan) spanObj).getURL();
                        // 先删除原有的spanObj的链接
                        ssb.removeSpan(spanObj);
                        // 设置当前链接spanObj的处理监听
                        ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The URL reaches the listener as the clicked view's tag, so
                                // listener must not be null and reads the URL with getTag.
                                widget.setTag(url);
                                listener.onClick(widget);
                            }
                        }, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                return ssb;
            }
        }
        return new SpannableStringBuilder(content);
    }

    public static String getuniqueId() {
        return "";

    }
}
