package com.ralranix.agri.operation.session.util;

public class TypeUtils {

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
