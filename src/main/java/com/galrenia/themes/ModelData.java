package com.galrenia.themes;

/**
 * One sister theme of the theme API's list: its name and its package.
 */
public class ModelData {
    public final String name;
    public final String pack;

    public ModelData(String name, String pack) {
        this.name = name;
        this.pack = pack;
    }
}
