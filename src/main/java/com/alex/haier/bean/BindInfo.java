/*
 * Holds a string map and an integer code, which default to an empty HashMap and 2; setters can
 * replace both.
 */
package com.alex.haier.bean;

import java.util.HashMap;
import java.util.Map;

public class BindInfo {
    public Map<String, String> maps;
    public int code = 2;
    public BindInfo() {
        maps = new HashMap<>();
    }
    public Map<String, String> getMaps() {
        return maps;
    }
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public void setMaps(Map<String, String> maps) {
        this.maps = maps;
    }

}
