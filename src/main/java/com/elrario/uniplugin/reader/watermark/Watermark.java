/*
 * A serializable bean holding the watermark text, which WatermarkDrawable reads to draw and the
 * caller's options fill in.
 */
package com.elrario.uniplugin.reader.watermark;

import java.io.Serializable;

/**
 * 水印参数; serializable because it travels inside ConfigParams.
 */
public class Watermark implements Serializable {
    /*水印文字，为空时不显示水印*/
    protected String showText;

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    @Override
    public String toString() {
        // Prints the text between single quotes and shows null as null.
        return "Watermark{" +
                "showText='" + showText + '\'' +
                '}';
    }
}
