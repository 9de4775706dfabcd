/*
 * Turns a byte count into a short size string, stepping through units by factors of 1024.
 */
package com.callevex.x6game.download.util;

public class FileUtil {
    /**
     * Divides by 1024 until the value drops below 1024 and prints it with two decimals in the
     * default locale. For example, 1536 gives 1.50K and 3145728 gives 3072 then 3.00M.
     */
    public static String formatFileSize(long fileS) {
        String fileSizeString;
        if (fileS > 0) {
            double result = fileS / 1024.0;
            // Only counts from 1 to 1023 reach here, and they print as whole bytes, e.g. 500Byte.
            if (result < 1 && result > 0) {
                fileSizeString = fileS + "Byte";
            } else {
                if (result / 1024 < 1) {
                    fileSizeString = String.format("%.2f", result) + "K";
                } else {
                    result = result / 1024;
                    if (result / 1024 < 1) {
                        fileSizeString = String.format("%.2f", result) + "M";
                    } else {
                        result = result / 1024;
                        if (result / 1024 < 1) {
                            fileSizeString = String.format("%.2f", result) + "G";
                        } else {
                            // T is the last unit, so very large counts print as T values of 1024
                            // or more.
                            fileSizeString = String.format("%.2f", result/1024) + "T";
                        }
                    }
                }
            }
        } else {
            // Zero and negative counts both return 0K.
            fileSizeString = "0K";
        }

        return fileSizeString;
    }
}
