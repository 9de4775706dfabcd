package com.callevex.playgame.rxjavaretrofit.util;

import java.util.Collection;

/**
 * Null, an empty string and an empty collection are empty. Every other object is not, boxed
 * numbers included: 0 is a value (month 0 is January).
 */
public class EmptyUtils {

    private EmptyUtils() {
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
