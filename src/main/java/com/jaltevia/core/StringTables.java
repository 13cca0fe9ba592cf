/*
 * Fills two shared string arrays from JniInterface, and callers index strings directly, so
 * loadTables must run first.
 */
package com.jaltevia.core;

public class StringTables {


    public static String[] strings;
    public static String[] interfaces;

    public static void loadTables() {
        synchronized (StringTables.class) {
            // Each array is sized to the native count plus 2 and filled from index 1, leaving slot
            // 0 null: a count of 3 gives five slots, with 1 to 4 fetched.
            int count = JniInterface.getInstance().getFinalStringCount() + 2;
            int interfaceCount = JniInterface.getInstance().getInterfaceCount() + 2;
            strings = new String[count];
            interfaces = new String[interfaceCount];

            int index = 1;
            while (index < count) {
                strings[index] = JniInterface.getInstance().getFinalString(index);
                index++;
            }

            for (index = 1; index < interfaceCount; index++) {
                interfaces[index] = JniInterface.getInstance().getInterfaces(index);
            }

        }
    }
}
