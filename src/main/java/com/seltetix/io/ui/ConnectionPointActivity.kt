/*
 * Declares a package-level JSONObject, including a default key, in which every key maps to 1, so
 * has(key) can serve as a membership test.
 */
package com.seltetix.io.ui

import org.json.JSONObject

val flagarr:JSONObject = JSONObject("{  \"au\":1,\n" +
        "    \"ca\":1,\n" +
        "    \"de\":1,\n" +
        "    \"default\":1,\n" +
        "    \"eg\":1,\n" +
        "    \"fra\":1,\n" +
        "    \"hk\":1,\n" +
        "    \"in\":1,\n" +
        "    \"ita\":1,\n" +
        "    \"jp\":1,\n" +
        "    \"kr\":1,\n" +
        "    \"my\":1,\n" +
        "    \"ph\":1,\n" +
        "    \"ru\":1,\n" +
        "    \"sng\":1,\n" +
        "    \"ua\":1,\n" +
        "    \"uk\":1,\n" +
        "    \"us\":1}")
