/*
 * Holds one shared game identifier setting.
 */
package com.bz.updatedomestic.pluginloader;

/**
 * 额外的参数设置
 */
public class ExtraParams {

    /**
     * Non-final static, so any reassignment is seen process-wide.
     */
    public static String gameId = "YOUR_GAME_ID";

}
