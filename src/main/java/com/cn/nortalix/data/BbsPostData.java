/*
 * Plain holder for one thread post: the post adapter renders floor, author, time and HTML content,
 * loads head as an image address, and uses scwidth minus 30 as the image width limit.
 */
package com.cn.nortalix.data;

public class BbsPostData {

    public BbsPostData(String floor,String author, String head,String time,String content,String imgbutton,int scwidth) {
        this.floor = floor;
        this.author = author;
        this.head = head;
        this.time = time;
        this.content = content;
		this.imgbutton = imgbutton;
		this.scwidth = scwidth;
    }
	public int scwidth;
    public String floor;
	public String author;
 	public String head;
    public String time;
    public String content;
	public String imgbutton;
}
