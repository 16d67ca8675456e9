package com.cn.nortalix.data;

public class BbsPostData {

    public BbsPostData(String author2,String author2_content, String post_image,String dateline2,String content,String imgbutton,int scwidth) {
        this.author2 = author2;
        this.author2_content = author2_content;
        this.post_image = post_image;
        this.dateline2 = dateline2;
        this.content = content;
		this.imgbutton = imgbutton;
		this.scwidth = scwidth;
    }
	public int scwidth;
    public String author2;
	public String author2_content;
 	public String post_image;
    public String dateline2;
    public String content;
	public String imgbutton;
}
