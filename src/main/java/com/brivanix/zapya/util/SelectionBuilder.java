package com.brivanix.zapya.util;

import java.util.List;

/**
 * Builds a SQL selection over a list of addresses: each address gives one condition, and the
 * conditions are joined with OR. No addresses give an empty selection.
 */
public class SelectionBuilder {

    public interface Formatter {
        /**
         * The condition for one address.
         */
        String format(String address);
    }

    public static String build(List<String> addresses, Formatter formatter) {
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < addresses.size(); i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append(formatter.format(addresses.get(i)));
        }
        return sb.append(")").toString();
    }
}
