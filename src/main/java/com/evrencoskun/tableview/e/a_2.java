/*
 * Null-safe comparison of cell contents for sorting. The two-argument method picks a comparison
 * from the runtime class of the first value, and typed helpers handle dates, numbers and booleans.
 * Subclasses store their sort order in the protected field a.
 */
package com.evrencoskun.tableview.e;

import java.util.Date;

public abstract class a_2 {
    protected i a;

    /**
     * Nulls sort first: (null, null) gives 0, (null, x) gives -1 and (x, null) gives 1, so neither
     * value is dereferenced when either is null.
     */
    protected int a(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        Class<?> c1 = o1.getClass();
        // Any Comparable first value goes through its own compareTo, which needs o2 to be of a
        // type that compareTo accepts.
        if (Comparable.class.isAssignableFrom(c1)) {
            return ((Comparable) o1).compareTo(o2);
        }
        if (c1.getSuperclass() == Number.class) {
            return a((Number) o1, (Number) o2);
        }
        if (c1 == String.class) {
            return ((String) o1).compareTo((String) o2);
        }
        if (c1 == Date.class) {
            return a((Date) o1, (Date) o2);
        }
        if (c1 == Boolean.class) {
            return a((Boolean) o1, (Boolean) o2);
        }
        return ((String) o1).compareTo((String) o2);
    }

    public int a(Date d1, Date d2) {
        long t1 = d1.getTime();
        long t2 = d2.getTime();
        if (t1 < t2) {
            return -1;
        }
        return t1 > t2 ? 1 : 0;
    }

    /**
     * Compares through doubleValue, so Integer 3 and Long 3 compare as 0, and 2.5 against 3 gives
     * -1.
     */
    public int a(Number number1, Number number2) {
        double double1 = number1.doubleValue();
        double double2 = number2.doubleValue();
        if (double1 < double2) {
            return -1;
        }
        return double1 > double2 ? 1 : 0;
    }

    /**
     * false orders before true: (true, false) gives 1 and (false, true) gives -1.
     */
    public int a(Boolean boolean1, Boolean boolean2) {
        boolean b1 = boolean1.booleanValue();
        boolean b2 = boolean2.booleanValue();
        if (b1 == b2) {
            return 0;
        }
        return b1 ? 1 : -1;
    }
}
