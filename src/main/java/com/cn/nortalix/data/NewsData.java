/*
 * Plain data holder for one news item: thread and forum ids, title, content and the pic value.
 */
package com.cn.nortalix.data;

public class NewsData {

    public NewsData(int t_id,int f_id,String title,String content,String pic) {
		this.t_id = t_id;
		this.f_id = f_id;
		this.title = title;
		this.content = content;
		this.pic = pic;
    }

	public int t_id;
	public int f_id;
    public String title;
    public String content;
	public String pic;
}
