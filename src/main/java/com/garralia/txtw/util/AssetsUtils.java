/*
 * Reads an SQL script from the app's assets and splits it into statements on semicolons.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.text.StrBuilder;

import com.garralia.txtw.utils.IOUtils;

public class AssetsUtils {

    public static List<String> readSql(Context context, String fileName) {
        List<String> sqls = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            StrBuilder strBuilder = new StrBuilder();
            // readLine strips line breaks, so each is put back to keep statements that span lines
            // separated correctly.
            while((line = bufferedReader.readLine()) != null) {
                strBuilder.append(line).append("\n");
            }
            String sqlStr = strBuilder.toString();
            if(!TextUtils.isEmpty(sqlStr)) {
                // Pieces keep their whitespace, and text after the last semicolon stays:
                // "A;\nB;\n" gives "A", "\nB" and "\n", in a fixed-size list.
                sqls = Arrays.asList(sqlStr.split(";"));
            }
            IOUtils.close(is);
            return sqls;
        } catch (IOException e) {
            e.printStackTrace();
            // Read failures return null, as does an empty file, which skips the split.
            return null;
        }
    }
}
