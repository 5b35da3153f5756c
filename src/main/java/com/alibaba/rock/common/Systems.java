/*
 * Lists the three systems a LoginObject can be associated with.
 */
package com.alibaba.rock.common;

public enum Systems {
    MERI, CERES, BOGDA
}
