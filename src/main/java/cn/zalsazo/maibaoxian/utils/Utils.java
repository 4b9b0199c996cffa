package cn.zalsazo.maibaoxian.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.zalsazo.maibaoxian.R;
import cn.zalsazo.maibaoxian.view.LineGraphicView;
import cn.zalsazo.maibaoxian.web.BrokerJsInterface;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Common static helpers: tolerant number parsing, money text, dates, avatars, intents.
 */
public class Utils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+$");
    private static final Pattern DOUBLE = Pattern.compile("^-?\\d+(\\.\\d+)?$");

    public static int parseInteger(String value) {
        return parseInteger(value, 0);
    }

    public static int parseInteger(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return def;
            }
        }
    }

    public static int String2Int(String value) {
        return parseInteger(value, 0);
    }

    public static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    public static long String2Long(String value) {
        return parseLong(value);
    }

    public static double string2Double(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float string2Float(String value) {
        return (float) string2Double(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNumber(String value) {
        return value != null && NUMBER.matcher(value.trim()).matches();
    }

    public static boolean isDouble(String value) {
        return value != null && DOUBLE.matcher(value.trim()).matches();
    }

    /** Amount with two decimals, "0.00" for empty or invalid text. */
    public static String moneyFormat(String money) {
        return new DecimalFormat("0.00").format(string2Double(money));
    }

    /** Amount with at most two decimals and no trailing zeros. */
    public static String moneyFormatFloat(String money) {
        return new DecimalFormat("0.##").format(string2Double(money));
    }

    /** Amount in units of ten thousand, e.g. 120000 gives "12万". */
    public static String moneyInTenK(float money) {
        return new DecimalFormat("0.##").format(money / 10000.0) + "万";
    }

    /** Escapes text for a single-quoted JavaScript string, as in javascript:f('%s'). */
    public static String moveSingleQuotes(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /** Default customer avatar by sex ("男"/"女") and age (under 18 a child's). */
    public static int getResId(String sex, String age) {
        boolean child = !TextUtils.isEmpty(age) && parseInteger(age.replace("岁", ""), 18) < 18;
        if ("男".equals(sex)) {
            return child ? R.mipmap.head_boy : R.mipmap.head_man;
        } else if ("女".equals(sex)) {
            return child ? R.mipmap.head_girl : R.mipmap.head_woman;
        }
        return R.mipmap.number_touxiang_unknow;
    }

    public static void setIconImg(String sex, String age, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(getResId(sex, age));
        }
    }

    /** Default broker avatar by sex. */
    public static int getBrokerResId(String sex) {
        return getResId(sex, null);
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Keeps the first 3 and last 4 characters. */
    public static String hideIdCard(String idCard) {
        return hide(idCard, 3, 4);
    }

    /** Keeps the first 3 and last 4 digits. */
    public static String hideMobileNum(String mobile) {
        return hide(mobile, 3, 4);
    }

    private static String hide(String text, int head, int tail) {
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }

    /** Keys "yyyy年MM月", newest first. */
    public static Comparator<String> comparableTimeDesc = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
            try {
                return format.parse(rhs).compareTo(format.parse(lhs));
            } catch (ParseException e) {
                return getStr(rhs).compareTo(getStr(lhs));
            }
        }
    };

    public static Comparator<LineGraphicView.DataPoint> comparableDataPoint = new Comparator<LineGraphicView.DataPoint>() {
        @Override
        public int compare(LineGraphicView.DataPoint lhs, LineGraphicView.DataPoint rhs) {
            return lhs.xData < rhs.xData ? -1 : (lhs.xData == rhs.xData ? 0 : 1);
        }
    };

    /** True when the text holds a Chinese character. */
    public static boolean isChineseChar(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    public static String parseDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static Intent openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    public static Intent openCamera(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Colour and size (sp) for the characters from start to end. */
    public static SpannableString convertString(String text, int color, int size, int startIndex, int endIndex) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(size, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /** Day offset of epoch seconds (as text) from today: 0 today, 1 tomorrow, -1 yesterday. */
    private static int dayOffset(String seconds) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(parseLong(seconds) * 1000);
        Calendar today = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.HOUR_OF_DAY, 12);
        long diff = day.getTimeInMillis() - today.getTimeInMillis();
        return (int) Math.round(diff / 86400000.0);
    }

    public static boolean isToday(String seconds) {
        return dayOffset(seconds) == 0;
    }

    public static boolean isTomorrow(String seconds) {
        return dayOffset(seconds) == 1;
    }

    public static boolean isYesterday(String seconds) {
        return dayOffset(seconds) == -1;
    }

    public static boolean isThisYear(String seconds) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(parseLong(seconds) * 1000);
        return day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean isPast(String seconds) {
        return parseLong(seconds) * 1000 < System.currentTimeMillis();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Installed; null is never installed, and the bridge's "do not need check" marker always counts. */
    public static boolean checkAppAvailable(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        if (BrokerJsInterface.APP_DO_NOT_NEED_CHECK.equals(packageName)) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static DisplayMetrics getWindowMetric(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getWindowWidth(Context context) {
        return getWindowMetric(context).widthPixels;
    }

    public static String getStr(String text) {
        return text == null ? "" : text;
    }

    public static Date getCurrYearFirst() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        return calendar.getTime();
    }

    public static Date getCurrYearLast() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    /** Key made safe as a file name. */
    public static String replaceStr(String key) {
        return key == null ? "" : key.replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    /** Full pinyin in lower case without tones; other characters are kept. */
    public static String getPinYinByPinYin4J(String text) {
        if (text == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return sb.toString();
    }

    public static Bitmap getLoacalBitmap(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getAssertBitmap(String assetPath, Context context) {
        try {
            InputStream is = context.getAssets().open(assetPath);
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCurrentYear(int offset) {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + offset);
    }

    /**
     * Compares dotted versions: more than 0 when newVersion is newer, 0 when equal, less than 0
     * when older. An empty or null version counts as the oldest.
     */
    public static int compareVersion(String oldVersion, String newVersion) {
        if (TextUtils.isEmpty(oldVersion)) {
            return TextUtils.isEmpty(newVersion) ? 0 : 1;
        }
        if (TextUtils.isEmpty(newVersion)) {
            return -1;
        }
        String[] olds = oldVersion.trim().split("\\.");
        String[] news = newVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(olds.length, news.length); i++) {
            int o = i < olds.length ? parseInteger(olds[i].replaceAll("\\D", "")) : 0;
            int n = i < news.length ? parseInteger(news[i].replaceAll("\\D", "")) : 0;
            if (o != n) {
                return n - o;
            }
        }
        return 0;
    }
}
