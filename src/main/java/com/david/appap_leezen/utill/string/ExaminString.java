/*
 * Static and instance checks that test strings against fixed regular-expression patterns and
 * checksum rules for phone numbers, emails, IP addresses, passwords, dates and two identifier
 * formats, plus helpers that pull digit or non-digit runs out of strings and pad two strings to a
 * display width. The precompiled patterns are shared static constants. The identifier checks first
 * match a pattern and only then read characters by index, so the pattern guarantees the length and
 * digits that the checksum arithmetic relies on. createLineStr measures its inputs with the
 * private width counter CalculateString, and no method keeps state between calls.
 */
package com.david.appap_leezen.utill.string;

import com.david.appap_leezen.entity.custom.MessageString;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判斷字串內容
 */
public class ExaminString implements MessageString {

    /**
     * matches() requires every character of the string to be in code points 0 to 127, and the star
     * lets an empty string pass too.
     */
    private static final Pattern ASCII_PATTERN = Pattern.compile("[\\x00-\\x7F]*");

    /**
     * 電話號碼簡單判定 10 ~ 12碼。
     */
    public static final Pattern MSISDN_PATTERN = Pattern.compile("[+-]?\\d{10,12}");

    /**
     * 一般 email 格式判定
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w!#$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#$%&'*+/=?`{|}~^-]+)*" + // local part
            "@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$");// domain


    // TWPID
    private static final String wordRef = "ABCDEFGHJKLMNPQRSTUVXYWZIO";
    /**
     * Per-position weights for the eight digits in isValidTWBID, read as characters and converted
     * with minus '0'; the digit at index i is multiplied by the weight at numRef index i.
     */
    private static final String numRef = "12121241";
    /**
     * One letter from wordRef, then 1 or 2, then eight digits, which is ten characters in all;
     * isValidTWPID reads fixed indexes up to 9 and relies on this length. The pattern has no
     * anchors, so the callers use matches() to test the whole string.
     */
    public static final Pattern TWPID_PATTERN = Pattern.compile("[" + wordRef + "][12]\\d{8}");

    //TWBID
    public static final Pattern TWBID_PATTERN = Pattern.compile("^[0-9]{8}$");


    /**
     * 嚴格的ASCII字串
     *
     * @param str 要判斷的字串
     * @return b 是否為ascii字元
     */
    public static boolean isPureASCII(String str) {
        return ASCII_PATTERN.matcher(str).matches();
    }


    /**
     * 判斷是否為VALID IP ADDRESS
     *
     * @param str 要判斷的字串
     * @return b 是否為IP字元
     */
    public static boolean isValidIPAddr(String str) {
        // A limit of -1 keeps trailing empty pieces, so "1.2.3." splits into four parts with an
        // empty last one, which then fails parseInt.
        String[] sp = str.split("\\.", -1);
        // Exactly four parts are required, and any part that is not a number from 0 to 255 sets
        // this to false. More than four parts skip the loop and keep the false set here.
        boolean mean = sp.length == 4;
        if (sp.length <= 4) {
            for (int i = 0; i < sp.length; i++) {
                try {
                    int v = Integer.parseInt(sp[i]);
                    if (v < 0 || v > 255) mean = false;
                } catch (NumberFormatException e) {
                    mean = false;
                }
            }
        }
        return mean;
    }


    /**
     * 判斷是否為電話
     */
    public static boolean isValidMSISDN(String str) {
        // An optional leading + or -, then 10 to 12 digits, with no spaces or other separators
        // allowed.
        return MSISDN_PATTERN.matcher(str).matches();
    }


    /**
     * 判斷密碼是否只含英文與數字, 且長度至少為 len (len <= 0 時為 8)
     */
    public static boolean isValidBasePassword(String str, int len) {
        // A non-positive minimum falls back to 8, so len 0 builds the regex [a-zA-Z0-9]{8,} and
        // len 12 builds [a-zA-Z0-9]{12,}.
        if (len <= 0) {
            len = 8;
        }
        String passwordRegex = "[a-zA-Z0-9]{" + len + ",}";
        return str.matches(passwordRegex);
    }


    /**
     * 判斷是否為email
     */
    public static boolean isValidEmail(String str) {
        return EMAIL_PATTERN.matcher(str).matches();
    }


    // For TWPID
    public static boolean isValidTWPID(String input) {
        // The pattern is tested on the upper-cased input, so a lower-case first letter is
        // accepted; the later indexes read digits, which upper-casing does not change.
        if (TWPID_PATTERN.matcher(input.toUpperCase()).matches()) {
            // The letter becomes 10 plus its index in wordRef, and its two digits get weights 1
            // and 9; for 'C' at index 2 this gives 12, and 12 gives 1 + 2*9 = 19.
            int sum = 10 + wordRef.indexOf(input.toUpperCase().charAt(0));
            int seg_1 = sum / 10;
            int seg_2 = (sum % 10) * 9;
            // The digits at indexes 1 to 7 take descending weights 8 to 2, and the last two digits
            // are added with weight 1; the input is valid only when the total is a multiple of 10.
            int seg_3 = ((int) (input.charAt(1) - '0')) * 8;
            int seg_4 = ((int) (input.charAt(2) - '0')) * 7;
            int seg_5 = ((int) (input.charAt(3) - '0')) * 6;
            int seg_6 = ((int) (input.charAt(4) - '0')) * 5;
            int seg_7 = ((int) (input.charAt(5) - '0')) * 4;
            int seg_8 = ((int) (input.charAt(6) - '0')) * 3;
            int seg_9 = ((int) (input.charAt(7) - '0')) * 2;
            int seg_10 = ((int) (input.charAt(8) - '0'));
            int seg_11 = ((int) (input.charAt(9) - '0'));
            int totalInt = seg_1 + seg_2 + seg_3 + seg_4 + seg_5 + seg_6 + seg_7 + seg_8 + seg_9 + seg_10 + seg_11;
            return totalInt % 10 == 0;

        } else {
            return false;
        }
    }


    public static boolean isValidTWBID(String input) {
        if (!TWBID_PATTERN.matcher(input).matches())
            return false;
        int sum = 0;
        boolean is7bit = false;
        // Each digit is multiplied by its weight from numRef, and the tens and ones digits of the
        // product are added; for example, 7*4 = 28 adds 2 + 8 = 10 to the sum.
        for (int i = 0; i < 8; i++) {
            int seg = ((int) (input.charAt(i) - '0')) * ((int) (numRef.charAt(i) - '0'));
            sum += (seg / 10 + seg % 10);
            // Index 6 carries weight 4, and a 7 there turns on the extra acceptance rule below.
            if (i == 6 && input.charAt(i) == '7') {
                is7bit = true;
            }
        }
        // With a 7 at index 6, the input is also valid when sum + 1 is a multiple of 10; otherwise
        // only sum itself is tested.
        if (is7bit) {
            if (sum % 10 == 0) {
                return true;
            }
            if ((sum + 1) % 10 == 0) {
                return true;
            }
        } else {
            if (sum % 10 == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判斷字串語句是否可以當作SQL查詢內容 *** 主要只是關鍵點
     *
     * @param str 要判斷的字串
     * @return b 是否為可用字串
     */
    public static boolean isValidQueryString(String str) {
        // Null and empty strings fail, as does any string that contains @, ', _, ", % or =.
        return  str != null && str.length() > 0 &&
                !(str.contains("@") || str.contains("'") || str.contains("_")
                        || str.contains("\"") || str.contains("%") || str.contains("="));
    }

    /**
     * 判斷字串語句是否為純英文 或者 加上數字
     *
     * @param str 要判斷的字串
     * @return b 是否為可用字串
     */
    public static boolean isEnNumString(String str) {
        // The class also admits '|' and '.', and the star lets an empty string match.
        return str.matches("[a-zA-Z0-9|\\.]*");
    }

    /**
     * 判斷字串語句是否可以當作ID *** 主要只是關鍵點
     *
     * @param str 要判斷的字串
     * @return b 是否為可用字串
     */
    public boolean isValidIDString(String str) {
        return !(str.contains("[a-zA-Z0-9|\\.]*") || str.contains("@") || str.contains("'") || str.contains("\"")
                || str.contains("%") || str.contains("=") || str.contains(" "));
    }

    /**
     * 判斷字串內容是否為正確時間格式
     *
     * @param str    要判斷的字串
     * @param format 判斷日期的型態 (yyyy/MM/dd)
     * @return b 是否為正確時間
     */
    public boolean isValdDate(String str, String format) {
        // Non-lenient parsing rejects out-of-range field values, such as month 13, instead of
        // rolling them over into the next unit.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setLenient(false);
        boolean b = true;
        try {
            // Parsing with a ParsePosition leaves its index at the end of the parsed part, so
            // trailing characters make the index differ from the length and the check fails. The
            // second parse throws ParseException for input it cannot read, and the catch turns
            // that into false.
            ParsePosition pos = new ParsePosition(0);
            sdf.parse(str, pos);
            if (sdf.parse(str).getTime() == 0 || pos.getIndex() != str.length()) {
                b = false;
            }
        } catch (ParseException e) {
            b = false;
        }
        return b;
    }

    /**
     * 判斷電話長度是否為9或10碼
     *
     * @param str 電話內容
     * @return 符合回傳 y , 非則回傳錯誤訊息
     */
    public String getStringToTel(String str) {
        // The substring is only used as a marker: a 9- or 10-character string returns "y" and any
        // other length returns "wrong_phone_number". The characters are not checked to be digits.
        StringBuffer sb = new StringBuffer(str);
        int ln = sb.length();
        String s;
        switch (ln) {
            case 9:
                s = sb.substring(0, 2);
                break;
            case 10:
                s = sb.substring(0, 3);
                break;
            default:
                s = "wrong_area_code";
                break;
        }
        if (!s.equals("wrong_area_code")) {
            return "y";
        } else {
            return "wrong_phone_number";
        }
    }


    /**
     * 判斷是否為台灣手機號碼 (09開頭, 共10碼)
     */
    public static boolean checkCellPhoneFormat(String str) {
        StringBuffer sb = new StringBuffer(str);
        // indexOf finds the first "09", and the method goes on only when that match starts at
        // index 0.
        int number = str.indexOf("09");
        if (number != 0) {
            return false;
        } else {
            number = number + 2;
        }
        int count = str.length();
        // Exactly 8 characters must follow the two-character prefix, so the whole string is 10
        // long, as in 0912345678; the characters are not checked to be digits.
        String substring = sb.substring(number, count);
        count = substring.length();
        if (count == 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 將 str - str # str 格式的電話分割後回傳
     * （186-110#135）
     *
     * @param phone 電話字串 eg. str - str # str
     * @return puu ( digital - digital # digital )
     */
    public ArrayList<String> getPhoneList(String phone) {
        ArrayList<String> puu = new ArrayList<>();
        StringBuffer sb = new StringBuffer(phone);
        // The "-" separates the first part from the rest. With a "#" present the result has three
        // entries, so "186-110#135" gives 186, 110 and 135; otherwise it has two, so "02-1234"
        // gives 02 and 1234.
        int index = sb.indexOf("-");
        int index2 = sb.indexOf("#");
        if (index2 != -1) {
            puu.add(sb.substring(0, index));
            puu.add(sb.substring(index + 1, index2));
            puu.add(sb.substring(index2 + 1, sb.length()));
        } else {
            puu.add(sb.substring(0, index));
            puu.add(sb.substring(index + 1, sb.length()));
        }
        return puu;
    }


    public static boolean isDigitString(String str) {
        // One or more ASCII digits must make up the whole string, so an empty string or one with a
        // sign returns false.
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches())
            return true;
        return false;
    }

    /**
     * 取出第一段數字
     */
    public String getNumbers(String str) {
        String t = "";
        // find() returns the first run of digits, so "ab12cd34" gives "12"; with no digits the
        // result is the empty string.
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(str);
        if (m.find()) {
            t = m.group(0);
        }
        return t;
    }

    /**
     * 取出第一段非數字
     */
    public String splitNotNumber(String str) {
        String t = "";
        // The same scan with \D+, so "ab12cd34" gives "ab" and an all-digit string gives the empty
        // string.
        Pattern p = Pattern.compile("\\D+");
        Matcher m = p.matcher(str);
        if (m.find()) {
            t = m.group(0);
        }
        return t;
    }

    /**
     * 是否含有數字
     */
    public boolean hasDigit(String str) {
        boolean flag = false;
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(str);
        if (m.matches()) {
            flag = true;
        }
        return flag;
    }


    /**
     * 字串列表排入
     *
     * @param strs 字串列表, 每項後面接上 \n
     * @return s 回傳新字串
     */
    public String lnMsg(ArrayList<String> strs) {
        // Each element is followed by a newline, including the last one, and an empty list gives
        // the empty string.
        Iterator iterator = strs.iterator();
        String s = "";
        while (iterator.hasNext()) {
            s += iterator.next() + "\n";
        }
        return s;
    }

    /**
     * 創造空擋號碼
     *
     * @param count         字串要填充用空格的總共長度
     * @param firstStrInt   置於字串左邊
     * @param secondStrInt  置於字串右邊
     * @param filNullString 空格用什麼填充
     * @return string
     */
    public String createLineStr(int count, String firstStrInt, String secondStrInt, String filNullString) {
        String string = firstStrInt;
        // The gap is count minus the widths of both strings. For example, count 10 with "AB"
        // (width 2) and one character above 255 (width 2) leaves 6, so six copies of filNullString
        // go between them. A gap of zero or less adds no filler.
        int yuSql = count - (CalculateString(firstStrInt) + CalculateString(secondStrInt));
        if (yuSql > 0) {
            for (int a = 0; a < yuSql; a++) {
                string += filNullString;
            }
        }
        string += secondStrInt;

        return string;
    }

    /**
     * Each char below 256 counts 1 and any other counts 2, so "A" followed by one wider char
     * measures 3.
     */
    private int CalculateString(String str) {
        int num = 0;
        for (int i = 0; i < str.length(); i++) {
            //0-255 form1
            if (str.charAt(i) < 256) {
                num++;
            } else {
                // >=256 form2
                num += 2;
            }
        }
        return num;
    }

}
