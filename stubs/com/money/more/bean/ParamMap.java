/*
 * Stand-in for the Moneymoremore (乾多多) payment SDK's parameter holder, handed to
 * ControllerActivity as the "params" extra.
 */
package com.money.more.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class ParamMap implements Serializable {
    private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    public void setMap(Map<String, String> map) {
        this.map = new LinkedHashMap<String, String>(map);
    }

    public Map<String, String> getMap() {
        return map;
    }
}
