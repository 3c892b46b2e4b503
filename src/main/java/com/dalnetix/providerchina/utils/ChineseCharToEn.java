package com.dalnetix.providerchina.utils;

import com.github.houbb.pinyin.constant.enums.PinyinStyleEnum;
import com.github.houbb.pinyin.util.PinyinHelper;

/**
 * Initials of a name for the A-Z index: the initial of each Chinese character's common reading
 * ("蔚" is read "wei"), other letters as they are, all upper-case ("比亚迪" gives "BYD").
 */
public class ChineseCharToEn {
    public String getAllFirstLetter(String text) {
        StringBuilder letters = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c)) letters.append(PinyinHelper.toPinyin(String.valueOf(c), PinyinStyleEnum.FIRST_LETTER));
        }
        return letters.toString().toUpperCase();
    }
}
