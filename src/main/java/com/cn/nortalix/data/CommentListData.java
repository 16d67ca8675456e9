/*
 * Plain data holder for one comment-list row: thread and forum ids, title, author, time and a
 * width, all set by the constructor.
 */
package com.cn.nortalix.data;

public class CommentListData {

    public CommentListData(int t_id,int f_id,String title,
            String author, String time, int width) {
		this.t_id = t_id;
		this.f_id = f_id;
		this.title = title;
        this.author = author;
        this.time = time;
        this.width = width;
    }

	public int t_id;
	public int f_id;
    public String title;
    public String author;
	public String time;
	public int width;
}
