/*
 * Plain pair of an integer f_id and a title string.
 */
package com.cn.nortalix.data;

public class HotPlatetData {

    public HotPlatetData(int f_id,String title) {
    	this.f_id = f_id;
    	this.title =title;
    }
    
    public int f_id;
    public String title;
}
