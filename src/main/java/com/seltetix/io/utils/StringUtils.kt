package com.seltetix.io.utils

import java.util.regex.Pattern

class StringUtils {
    fun isNumeric(str: String): Boolean {
        // Matches one or more digits, so an empty string is not numeric.
        val pattern = Pattern.compile("[0-9]+")
        // A leading dot such as ".5" skips this branch and fails the digit match, while "1."
        // splits into two parts and passes.
        if(str.indexOf(".")>0){//判断是否有小数点
            if (str.indexOf(".") == str.lastIndexOf(".")){//判断是否有多个小数点
                val strs = str.split(".")
                if (strs.size ==2 ){//判断是否分为整数和小数两部分
                    val isNum = pattern.matcher(str.replace(".", ""))//替换小数点
                    return isNum.matches()
                }else{
                    return false
                }
            }else{
                return false
            }
        }else{
            val isNum = pattern.matcher(str)
            return isNum.matches()
        }
    }
}
