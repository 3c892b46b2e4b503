package com.dalnetix.providerchina.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Initials of a name for the A-Z index: the pinyin initial of each Chinese character, other
 * letters as they are, all upper-case ("比亚迪" gives "BYD").
 */
public class ChineseCharToEn {
    public String getAllFirstLetter(String text) {
        StringBuilder letters = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) letters.append(pinyin[0].charAt(0));
            else if (Character.isLetterOrDigit(c)) letters.append(c);
        }
        return letters.toString().toUpperCase();
    }
}
