/*
 * Plain holder for one row of a thread list: the list adapter shows title, author and time, shows
 * back and browse as reply and view counts, shows a picture icon when ispic is 1, and passes t_id
 * and f_id when the row is tapped.
 */
package com.cn.nortalix.data;

public class BbsPostListData {

    public BbsPostListData(int t_id,int f_id,String title,
            String author, String time, int back,
            int browse,int ispic
            ) {
		this.t_id = t_id;
		this.f_id = f_id; 
		this.title = title;
        this.author = author;
        this.time = time;
        this.back = back;
        this.browse = browse;
		this.ispic = ispic;
    }
    
	public int t_id;
	public int f_id;
	public int ispic;
    public String title;
	public int back;
	public int browse;
    public String author;
	public String time;
}
