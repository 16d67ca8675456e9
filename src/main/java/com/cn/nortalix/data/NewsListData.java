/*
 * One row of the news list; index is the item's position within its fetched page, as NewsList sets
 * it.
 */
package com.cn.nortalix.data;

public class NewsListData {

    public NewsListData(int index,int t_id,int f_id,String title,String post,String time) {
		this.index = index;
		this.t_id = t_id;
		this.f_id = f_id;
		this.title = title;
		this.post = post;
		this.time = time;
    }

	public int index;
	public int t_id;
	public int f_id;
    public String title;
    public String post;
	public String time;
}
