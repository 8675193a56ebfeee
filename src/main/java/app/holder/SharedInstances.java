/*
 * Holds a single static SharedHelper, created once when this class initializes.
 */
package app.holder;

import helper.SharedHelper;

public final class SharedInstances {
    // SharedHelper 全局只维护一个实例
    public static final SharedHelper helper = new SharedHelper();
}
