/*
 * Parses reply frames from the BLE device: it checks the response type in the first byte, reads
 * the frame length from the second, compares clocks, and decodes one history record into a
 * HistoryVO. readHistoryList first turns the bytes into lowercase two-digit hex strings, and the
 * later steps work on that list. getHistoryVO accepts a list only when its size equals the length
 * declared in the frame. Binary fields are expanded from hex into strings of 0 and 1 with
 * getHexToByte, while getDay and getWeek give month lengths and weekday names.
 */
package com.lordevan.app.util;

import com.lordevan.app.api.vo.HistoryVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BluDataUtils {


    /**
     * 计算长度
     *
     * @param bytes
     * @return
     */
    public static int dataLength(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        // A frame needs more than two bytes, and shorter or null input yields 0. The declared
        // length counts only the payload, so three is added for the marker, length and checksum
        // bytes: 0x2C gives 44 + 3 = 47.
        if (bytes != null && bytes.length > 2) {
            String temp;
            temp = Integer.toHexString(0xFF & bytes[1]);
            if (temp.length() < 2) {
                sb.append(0);
            }
            sb.append(temp);
            int data = Integer.parseInt(sb.toString(), 16);
            return data + 3;
        } else {
            return 0;
        }

    }

    /**
     * 计算长度
     *
     * @param list
     * @return
     */
    public static int dataLength(List<String> list) {
        StringBuffer sb = new StringBuffer();
        // Same rule as the byte version, but entry 1 is read as hex text; a one-character entry is
        // zero-padded first, which does not change its value.
        if (list != null && list.size() > 2) {
            String temp = list.get(1);
            if (temp.length() < 2) {
                sb.append(0);
            }
            sb.append(temp);
            int data = Integer.parseInt(sb.toString(), 16);
            return data + 3;
        } else {
            return 0;
        }

    }


    /**
     * 判定数组中返回的第一个是不是规定的值
     */
    public static boolean readTimeData(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            // toHexString adds no leading zero, so only the byte 0x29 matches "29"; null or empty
            // input returns false.
            String firstData = Integer.toHexString(0xFF & bytes[0]);
            if ("29".equals(firstData)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判定数组中返回的第一个是不是规定的值
     */
    public static boolean setTimeData(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            // Same check as readTimeData, here for the byte 0x22.
            String firstData = Integer.toHexString(0xFF & bytes[0]);
            if ("22".equals(firstData)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 判定手机显示的时间和手表显示的时间相差是否1分钟
     */
    public static boolean timeJudge(byte[] bytes) {
        // Each byte becomes two-digit hex first, the same way readHistoryList does it, and the
        // fields are then parsed back as numbers.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < bytes.length; i++) {
            String temp;
            temp = Integer.toHexString(0xFF & bytes[i]);
            if (temp.length() < 2) {
                temp = "0" + temp;
            }
            list.add(temp);

        }
        //判定当前时间
        StringBuffer sb = new StringBuffer();
        // Needs at least nine bytes; indexes 2 to 7 hold the year since 2000, then month, day,
        // hour, minute and second.
        if (list.size() >= 9) {
            String year = list.get(2);
            String month = list.get(3);
            String day = list.get(4);
            String hour = list.get(5);
            String minute = list.get(6);
            String second = list.get(7);

            int year_hex = Integer.parseInt(year, 16);
            int month_hex = Integer.parseInt(month, 16);
            int day_hex = Integer.parseInt(day, 16);
            int hour_hex = Integer.parseInt(hour, 16);
            int minute_hex = Integer.parseInt(minute, 16);
            int second_hex = Integer.parseInt(second, 16);
            // Builds yyyy-MM-dd HH:mm:ss text for TimeUtils.string2Millis: a year byte of 0x18
            // becomes 2024, and month 3 becomes "03".
            sb.append(year_hex + 2000)
                    .append("-")
                    .append(String.format("%02d", month_hex))
                    .append("-")
                    .append(String.format("%02d", day_hex))
                    .append(" ")
                    .append(String.format("%02d", hour_hex))
                    .append(":")
                    .append(String.format("%02d", minute_hex))
                    .append(":")
                    .append(String.format("%02d", second_hex));

            String dat = sb.toString();
            long bleTime = TimeUtils.string2Millis(dat);
            long currentTime = System.currentTimeMillis();
            // True only when the device clock is within one minute of the phone clock, in either
            // direction.
            if (Math.abs(currentTime - bleTime) < 60 * 1000) {
                //2个时间相差不到1分钟
                return true;
            } else {
                //2个时间相差超过1分钟
                return false;
            }

        } else {
            return false;
        }

    }


    /**
     * 判定数组中返回的第一个是不是规定的历史记录数值
     *
     * @param list
     * @return
     */
    public static boolean readHistory(List<String> list) {
        if (list != null && list.size() > 0) {
            String firstData = list.get(0);
            // Entries come zero-padded from readHistoryList, so "42" means a first byte of 0x42.
            if ("42".equals(firstData)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }


    public static List<String> readHistoryList(byte[] bytes) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < bytes.length; i++) {
            String temp;
            // Each byte becomes two lowercase hex digits: 0x0A gives "0a" and 0xFF gives "ff".
            temp = Integer.toHexString(0xFF & bytes[i]);
            if (temp.length() < 2) {
                temp = "0" + temp;
            }
            list.add(temp);

        }
        return list;
    }

    /**
     * 解析数据成vo
     *
     * @param list
     * @return
     */
    public static HistoryVO getHistoryVO(List<String> list) {
        // A list whose size differs from marker plus length plus checksum is rejected with null,
        // so a partial or over-long buffer is never parsed. The field layout below runs to index
        // 46, which fits a 47-entry frame whose length byte is 0x2C; a shorter frame leaves the
        // later fields empty.
        if (list.size() == dataLength(list)) {
            //解析数据
            HistoryVO item;
            {
                // Fields are filled by index in a single walk over the list; multi-byte fields are
                // built up as hex text and converted after the loop.
                item = new HistoryVO();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    // Every entry is appended in order, so originaldata keeps the whole frame as
                    // hex text.
                    sb.append(list.get(i));
                    switch (i) {
                        case 0:
                            //标志位
                            item.setFlagBit(list.get(i));
                            break;
                        case 1:
                            //长度
                            item.setDataLength(list.get(i));
                            break;
                        case 2:
                            //年
                            String year = list.get(i);
                            int year_hex = Integer.parseInt(year, 16);
                            // The year byte is an offset from 2000.
                            item.setYear(year_hex + 2000);
                            break;
                        case 3:
                            //月
                            String month = list.get(i);
                            int month_hex = Integer.parseInt(month, 16);
                            item.setMonth(month_hex);
                            break;
                        case 4:
                            //日
                            String day = list.get(i);
                            int day_hex = Integer.parseInt(day, 16);
                            item.setData(day_hex);
                        case 5:
                            //时
                            String hour = list.get(i);
                            int hour_hex = Integer.parseInt(hour, 16);
                            item.setHour(hour_hex);
                            break;
                        case 6:
                            //data:1-8,记步字节的第一位
                            item.setStepNumberHex(list.get(i));
                            break;
                        case 7:
                            //data:9-16，记步字节的第二位
                            String step2 = list.get(i);
                            // Index 6 is stored first and index 7 is placed in front of it, so
                            // index 7 is the high byte: "10" followed by "02" gives "0210".
                            String step = item.getStepNumberHex();
                            if (StringUtils.isEmpty(step)) {
                                item.setStepNumberHex(step2);
                            } else {
                                item.setStepNumberHex(step2 + step);
                            }
                            break;

                    }
                    // Indexes 8 to 15 hold eight bytes of ambient light data, concatenated in
                    // order.
                    if (i > 7 && i < 16) {
                        //data:1-8,数据1
                        String lightHex = list.get(i);
                        String lightSoFar = item.getNaturalLight();
                        if (StringUtils.isEmpty(lightSoFar)) {
                            item.setNaturalLight(lightHex);
                        } else {
                            item.setNaturalLight(lightSoFar + lightHex);
                        }
                    }
                    // Indexes 16 to 30 (15 bytes) hold the usage-time data and 31 to 45 (15 bytes)
                    // the distance data, each concatenated in order like the light data.
                    if (i > 15 && i < 31) {
                        //使用时长
                        String eyeTimeHex = list.get(i);
                        String eyeTimeSoFar = item.getEyeTime();
                        if (StringUtils.isEmpty(eyeTimeSoFar)) {
                            item.setEyeTime(eyeTimeHex);
                        } else {
                            item.setEyeTime(eyeTimeSoFar + eyeTimeHex);
                        }
                    }
                    if (i > 30 && i < 46) {
                        //使用健康距离
                        String positionHex = list.get(i);
                        String positionSoFar = item.getUseEyePosition();
                        if (StringUtils.isEmpty(positionSoFar)) {
                            item.setUseEyePosition(positionHex);
                        } else {
                            item.setUseEyePosition(positionSoFar + positionHex);
                        }
                    }
                    // The checksum is kept as its hex text.
                    if (i == 46) {
                        //校验码
                        String checkCode = list.get(i);
                        item.setChecksum(checkCode);
                    }
                }
                item.setOriginaldata(sb.toString());
                // keyData names the hour the record belongs to, for example "2024-03-05 14:00".
                item.setKeyData(item.getYear() + "-" + String.format("%02d", item.getMonth())
                        + "-" + String.format("%02d", item.getData()) + " " + String.format("%02d",
                        item.getHour()) + ":00");
                {
                    //data：环境光强度
                    String naturalLight = item.getNaturalLight();
                    StringBuilder stringBuilder = new StringBuilder();
                    if (StringUtils.isNotEmpty(naturalLight)) {
                        // Each hex digit expands to four binary digits, so eight light bytes give
                        // a 64-character string and "a3" becomes "10100011". The digits come from
                        // readHistoryList, so each one maps to a value and none returns null.
                        char[] data = naturalLight.toCharArray();
                        for (int i = 0; i < data.length; i++) {
                            stringBuilder.append(getHexToByte(data[i]));
                        }
                    }
                    // The expanded text replaces the hex in the same field, so after parsing
                    // naturalLight holds binary digits, not hex.
                    item.setNaturalLight(stringBuilder.toString());
                }
                {
                    //步数
                    String stepNumberHex = item.getStepNumberHex();
                    if (StringUtils.isNotEmpty(stepNumberHex)) {
                        // Scanner.nextLine returns the whole string, which holds no line break,
                        // and the result is parsed as hex: "0210" gives 528.
                        item.setStepNumber(Integer.parseInt(new Scanner(stepNumberHex).nextLine(),
                                16));
                    }
                }
                {
                    //用眼时间
                    String eyeTime = item.getEyeTime();
                    StringBuffer stringBuilder = new StringBuffer();
                    if (StringUtils.isNotEmpty(eyeTime)) {
                        // Same expansion as the light data; the 15 usage-time bytes give 120
                        // binary characters.
                        char[] data = eyeTime.toCharArray();
                        for (int i = 0; i < data.length; i++) {
                            stringBuilder.append(getHexToByte(data[i]));
                        }
                    }
                    item.setEyeTime(stringBuilder.toString());
                }
                {
                    //用眼距离
                    String useEyePosition = item.getUseEyePosition();
                    StringBuilder stringBuilder = new StringBuilder();
                    if (StringUtils.isNotEmpty(useEyePosition)) {
                        // The distance data is expanded the same way, from 15 bytes to 120
                        // characters.
                        char[] data = useEyePosition.toCharArray();
                        for (int i = 0; i < data.length; i++) {
                            stringBuilder.append(getHexToByte(data[i]));
                        }
                    }
                    item.setUseEyePosition(stringBuilder.toString());
                }

            }
            return item;
        } else {
            return null;
        }
    }

    /**
     * hex字符串转换成2进制字符串
     *
     * @param str
     * @return
     */
    public static String getHexToByte(String str) {
        String result = null;
        // Maps one hex digit in either case to its four-bit binary text; any other string,
        // including a longer one, returns null.
        if ("0".equals(str)) {
            result = "0000";
        } else if ("1".equals(str)) {
            result = "0001";
        } else if ("2".equals(str)) {
            result = "0010";
        } else if ("3".equals(str)) {
            result = "0011";
        } else if ("4".equals(str)) {
            result = "0100";
        } else if ("5".equals(str)) {
            result = "0101";
        } else if ("6".equals(str)) {
            result = "0110";
        } else if ("7".equals(str)) {
            result = "0111";
        } else if ("8".equals(str)) {
            result = "1000";
        } else if ("9".equals(str)) {
            result = "1001";
        } else if ("a".equals(str)) {
            result = "1010";
        } else if ("A".equals(str)) {
            result = "1010";
        } else if ("b".equals(str)) {
            result = "1011";
        } else if ("B".equals(str)) {
            result = "1011";
        } else if ("c".equals(str)) {
            result = "1100";
        } else if ("C".equals(str)) {
            result = "1100";
        } else if ("d".equals(str)) {
            result = "1101";
        } else if ("D".equals(str)) {
            result = "1101";
        } else if ("e".equals(str)) {
            result = "1110";
        } else if ("E".equals(str)) {
            result = "1110";
        } else if ("f".equals(str)) {
            result = "1111";
        } else if ("F".equals(str)) {
            result = "1111";
        }
        return result;
    }

    /**
     * 获取每个月的天数
     *
     * @param year
     * @param month
     * @return
     */
    public static int getDay(int year, int month) {
        int result = 0;
        // 1.判断月份
        switch (month) {
            // 2.大月
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                result = 31;
                break;
            // 3.平月:闰年是29,平年是28
            case 2:
                // February has 29 days when the year divides by 4 and 28 otherwise; a month
                // outside 1 to 12 returns 0.
                if (year % 4 == 0) {
                    result = 29;
                } else {
                    result = 28;
                }
                break;
            // 4.小月
            case 4:
            case 6:
            case 9:
            case 11:
                result = 30;
                break;
        }
        // 5.最终返回
        return result;
    }

    /**
     * 字符串转换成2进制字符串
     *
     * @param str
     * @return
     */
    public static String getHexToByte(char str) {
        String result = null;
        // Char version of the string mapping above; a non-hex character returns null, which
        // StringBuilder.append would write out as the text "null".
        if ('0' == str) {
            result = "0000";
        } else if ('1' == str) {
            result = "0001";
        } else if ('2' == str) {
            result = "0010";
        } else if ('3' == str) {
            result = "0011";
        } else if ('4' == str) {
            result = "0100";
        } else if ('5' == str) {
            result = "0101";
        } else if ('6' == str) {
            result = "0110";
        } else if ('7' == str) {
            result = "0111";
        } else if ('8' == str) {
            result = "1000";
        } else if ('9' == str) {
            result = "1001";
        } else if ('a' == str) {
            result = "1010";
        } else if ('A' == str) {
            result = "1010";
        } else if ('b' == str) {
            result = "1011";
        } else if ('B' == str) {
            result = "1011";
        } else if ('c' == str) {
            result = "1100";
        } else if ('C' == str) {
            result = "1100";
        } else if ('d' == str) {
            result = "1101";
        } else if ('D' == str) {
            result = "1101";
        } else if ('e' == str) {
            result = "1110";
        } else if ('E' == str) {
            result = "1110";
        } else if ('f' == str) {
            result = "1111";
        } else if ('F' == str) {
            result = "1111";
        }
        return result;
    }

    /**
     * 获取星期几
     *
     * @param week
     * @return
     */
    public static String getWeek(int week) {
        String weekName = "";
        // Follows Calendar.DAY_OF_WEEK numbering, from 1 for Sunday to 7 for Saturday; any other
        // value gives an empty string.
        if (1 == week) {
            weekName = "星期天";
        } else if (2 == week) {
            weekName = "星期一";
        } else if (3 == week) {
            weekName = "星期二";
        } else if (4 == week) {
            weekName = "星期三";
        } else if (5 == week) {
            weekName = "星期四";
        } else if (6 == week) {
            weekName = "星期五";
        } else if (7 == week) {
            weekName = "星期六";
        }
        return weekName;
    }


}
