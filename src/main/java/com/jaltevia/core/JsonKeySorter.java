/*
 * Reorders the members of a Gson JSON tree in place so that every object, at every depth, lists
 * its keys in ascending String.compareTo order. Arrays are walked, while primitives and nulls are
 * left alone. A separate helper strips a fixed set of punctuation from strings.
 */
package com.jaltevia.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class JsonKeySorter {
    public static boolean sortEnabled = false;
    public static final Double VERSION_1_0 = 1.0;
    public static final Double VERSION_1_1 = 1.1;
    public static final Double VERSION_1_2 = 1.2;

    public static void sortJsonKeys(JsonElement el) {
        if (el.isJsonNull()) {

        } else if (el.isJsonPrimitive()) {

        } else if (el.isJsonArray()) {
            JsonArray arr = el.getAsJsonArray();
            for (JsonElement jsonElement : arr) {
                sortJsonKeys(jsonElement);
            }
        } else if (el.isJsonObject()) {
            TreeMap<String, JsonElement> sortedJsonOrder;
            // Entries are copied into the sorted map first, so the object is not changed while its
            // own entry set is being iterated.
            sortedJsonOrder = new TreeMap<>(JsonKeySorter.keyComparator());

            for (Map.Entry<String, JsonElement> entry : el.getAsJsonObject().entrySet()) {
                sortedJsonOrder.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, JsonElement> entry : sortedJsonOrder.entrySet()) {
                // Removing and re-adding moves a key to the end of the object's insertion order.
                // For {"b":1,"a":2}, a moves last, then b moves last, giving {"a":2,"b":1}.
                el.getAsJsonObject().remove(entry.getKey());
                el.getAsJsonObject().add(entry.getKey(), entry.getValue());
                sortJsonKeys(entry.getValue());
            }
        }
    }

    private static Comparator<String> keyComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareKeys(o1, o2);
            }

            public int compareKeys(String key1, String key2) {
                // Case-sensitive code-unit order, so Z sorts before a.
                return key1.compareTo(key2);
            }
        };
    }

    public static String stripSpecialChars(String str) {
        if (str == null)
            return str;
        try {
            // Every occurrence is removed, so {"a":1} becomes a1; null is returned unchanged.
            str = str.replace("\"", "").
                    replace(":", "").
                    replace(",", "").
                    replace("{", "").
                    replace("}", "").
                    replace("[", "").
                    replace("]", "").
                    replace("'", "").
                    replace("&", "").
                    replace("=", "").
                    replace("<", "").
                    replace(">", "");
        } catch (Exception e) {
            KarmaLog.logException(e.toString());
        }
        return str;
    }
}
