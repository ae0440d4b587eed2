/*
 * Static converters between strings, Date, java.sql.Date, Timestamp and XMLGregorianCalendar. Most
 * string paths funnel through strToDate and dateToStr, and "yyyy-MM-dd HH:mm:ss" is the default
 * pattern. Each call builds a new SimpleDateFormat, so no formatter instance is shared between
 * threads; every pattern uses the default locale and time zone. Parse failures surface as
 * RuntimeException. Null input is handled per method: some overloads return null, others pass the
 * null on.
 */
package direction.framework.android.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * 时间日期帮助工具类.
 */

public class DateUtil {
    public static XMLGregorianCalendar getXMLGregorianCalendar(Date date) {
        // The calendar takes the default time zone, and that zone's offset is carried into the XML
        // value.
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        XMLGregorianCalendar gc = null;
        try {
            // A failure to create the DatatypeFactory is printed and then rethrown unchecked.
            gc = DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
        } catch (DatatypeConfigurationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return gc;
    }


    /**
     * 把XMLGregorianCalendar 转换为 Date .
     *
     * @param calendar
     * @return 返回日期.
     */
    public static Date getDate(XMLGregorianCalendar calendar) {
        // Null passes straight through as null.
        if (calendar == null)
            return null;
        GregorianCalendar ca = calendar.toGregorianCalendar();
        return ca.getTime();
    }

    /**
     * 字符串转换成日期
     *
     * @param strDate 日期字符串
     * @param format  如yyyy-MM-dd HH:mm:ss
     * @return date
     */
    public static Date strToDate(String strDate, String format) {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over; for example,
        // minute 75 becomes the next hour plus 15. parse(String) may also stop before the end of
        // the text.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            return formatter.parse(strDate);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 字符串转换成日期,格式为："yyyy-MM-dd HH:mm:ss"
     *
     * @param strDate 日期字符串
     * @return date
     */
    public static Date strToDate(String strDate) {
        return strToDate(strDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 日期转换成yyyy年MM月dd日形式
     * @param date
     * @return
     */
    public static String dateToDayStr(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }

    /**
     * 字符串转换成日期序列,格式为："yyyy-MM-dd HH:mm:ss"
     *
     * @param date
     * @return
     */
    public static java.sql.Date strToSqlDate(String date) {
        // Null input returns null before any parsing.
        if (date == null)
            return null;
        Date dd = strToDate(date, "yyyy-MM-dd HH:mm:ss");
        return new java.sql.Date(dd.getTime());
    }

    /**
     * 字符串转换成日期序列
     *
     * @param date
     * @return
     */
    public static java.sql.Date strToSqlDate(String date, String format) {
        // Null input returns null; otherwise the parse errors of strToDate propagate.
        if (date == null)
            return null;
        Date dd = strToDate(date, format);
        return new java.sql.Date(dd.getTime());
    }

    public static String timeStampToStr(Timestamp ts, String format) {
        return dateToStr(new Date(ts.getTime()), format);
    }

    public static Timestamp strToTimeStamp(String date, String format) {
        // Unlike the one-argument overload, this one does not return null for null input.
        Date dd = strToDate(date, format);
        return new Timestamp(dd.getTime());
    }

    public static Timestamp strToTimeStamp(String date) {
        // Null input yields null instead of reaching the parser.
        if (date == null)
            return null;
        Date dd = strToDate(date, "yyyy-MM-dd HH:mm:ss");
        return new Timestamp(dd.getTime());
    }

    public static String timeStampToStr(Timestamp ts) {
        // Null input yields null; any other timestamp is formatted to second precision, so its
        // nanoseconds are dropped.
        if (ts == null)
            return null;

        return dateToStr(new Date(ts.getTime()), "yyyy-MM-dd HH:mm:ss");
    }

    public static String sqlDateToStr(java.sql.Date date, String format) {
        return new SimpleDateFormat(format).format(new Date(date.getTime()));
    }

    /**
     * 日期转换成字符串序列
     *
     * @param date   日期
     * @param format 日期格式
     * @return
     */
    public static String dateToStr(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 日期转换成字符串序列,格式为："yyyy-MM-dd HH:mm:ss"
     *
     * @param date
     * @return
     */
    public static String dateToStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * 日期转换成字符串序列(yyyy-MM-dd).
     *
     * @param date
     * @return
     */
    public static String dateToStrForShort(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 获取当前系统的时间串
     *
     * @return
     */
    public static String getCurrentDatetimeStr() {
        return dateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取当前系统的时间串, 不含秒(yyyy-MM-dd HH:mm).
     *
     * @return
     */
    public static String getCurrentDatetimeStrWithOutSec() {
        return dateToStr(new Date(), "yyyy-MM-dd HH:mm");
    }

    /**
     * 获取昨日(日期格式为：yyyy-MM-dd).
     *
     * @return 日期字符串.
     */
    public static String getYestoday() {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so the first day of a month gives
        // the last day of the month before.
        c.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * 获取前日(日期格式为：yyyy-MM-dd).
     *
     * @return 日期字符串.
     */
    public static String getBeforeYestoday() {
        Calendar c = Calendar.getInstance();
        // Goes back two days, with the same boundary rolling as getYestoday.
        c.add(Calendar.DATE, -2);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * 获取明日(日期格式为：yyyy-MM-dd).
     *
     * @return 日期字符串.
     */
    public static String getTomorrow() {
        Calendar c = Calendar.getInstance();
        // Goes forward one day, rolling into the next month or year as needed.
        c.add(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * 获取当前系统日期
     *
     * @return
     */
    public static String getCurrentDateStr() {
        return dateToStr(new Date(), "yyyy-MM-dd");
    }

    /**
     * 格式化日期字符串.
     *
     * @param dateStr       源日期字符串
     * @param srcDateFormat 源日期格式, 如果是null, 会先按 yyyy-MM-dd HH:mm:ss 构造成 Date, 然后转换成 标准格式的字符串. 最终返回的还是一个日期字符串.
     * @return 返回处理后的日期字符串(指定了源日期格式时, 此字符串的格式是源日期字符串的格式). 解析出错时抛出 RuntimeException.
     */
    public static String formatDateStr(String dateStr, String srcDateFormat) {

        // With no source pattern, the string is parsed and reprinted with the default pattern,
        // which zero-pads the fields. For example, with pattern "HH:mm", the input "9:5" parses as
        // 09:05 and comes back as "09:05".
        if (srcDateFormat == null) {
            return dateToStr(strToDate(dateStr));

        } else {
            return dateToStr(strToDate(dateStr, srcDateFormat), srcDateFormat);
        }
    }

}
