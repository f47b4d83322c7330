package com.ixnonor.beautyvideos.model;

import java.io.Serializable;

/**
 * An effect (a category of videos) as MainActivity.openEffect hands it to NailArtFragment.
 */
public class EffectObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String name;

    public EffectObject(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
