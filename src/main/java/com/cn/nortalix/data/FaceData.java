/*
 * One emoticon: its image path and the code inserted into text.
 */
package com.cn.nortalix.data;

public class FaceData {

    public FaceData(String path,String code) {
    	this.path = path;
    	this.code = code;
    }

    public String path;
    public String code;
}
