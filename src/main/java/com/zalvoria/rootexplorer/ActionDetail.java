/*
 * Holds one action with its label and icon resource ids and target.
 */
package com.zalvoria.rootexplorer;

public class ActionDetail {

    FactoryEnum.Action action;
    int name;
    int icon;
    String target;
}
