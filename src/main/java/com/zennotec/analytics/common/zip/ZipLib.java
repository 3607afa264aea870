/*
 * Exposes gzip compression through IHinaLib. init does nothing, so the module works without it,
 * and invokeModuleFunction returns null for any other method name.
 */
package com.zennotec.analytics.common.zip;

import android.util.Base64;

import com.zennotec.analytics.common.install.IHinaLib;
import com.zennotec.analytics.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * lib_zip: "gzip_data" gives the UTF-8 text gzipped and Base64-encoded on one line, or null.
 */
public class ZipLib implements IHinaLib {

    @Override
    public void init() {
    }

    @Override
    public <T> T invokeModuleFunction(String method, Object... args) {
        if ("gzip_data".equals(method)) {
            // The unchecked cast returns the String as T, so a caller must expect a String.
            return (T) gzipData((String) args[0]);
        }
        return null;
    }

    private static String gzipData(String data) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The gzip stream must be closed before the buffer is read, because closing writes the
            // trailer; bytes read earlier would be incomplete.
            try (GZIPOutputStream gzip = new GZIPOutputStream(buffer)) {
                gzip.write(data.getBytes(StandardCharsets.UTF_8));
            }
            // NO_WRAP leaves out the newlines that Base64 would otherwise insert every 76
            // characters.
            return Base64.encodeToString(buffer.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // A null data string also fails here and gives null.
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    @Override
    public String getLibName() {
        return "lib_zip";
    }

    @Override
    public String getLibDesc() {
        return "compresses event batches";
    }
}
