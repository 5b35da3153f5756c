/* Stand-in for the jTester core module: only its DataMap, a map of column to value. */
package org.jtester.module;

import java.util.LinkedHashMap;

public interface ICore {

    public static class DataMap extends LinkedHashMap<String, Object> {

        private static final long serialVersionUID = 1L;
    }
}
