/*
 * Lazily created singleton that shares one ArtemisMode across callers; the value is null until
 * setAm is called.
 */
package com.xiaomi.bbs.model;

public class ArtemisController {
    private static ArtemisController ac = null;

    private ArtemisController(){

    }
    public static synchronized ArtemisController getInstance() {
        if (ac == null) {
            ac = new ArtemisController();
        }
        return ac;
    }
    private ArtemisMode am;

    public ArtemisMode getAm() {
        return am;
    }

    public void setAm(ArtemisMode am) {
        this.am = am;
    }
}
