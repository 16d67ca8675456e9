/*
 * Shows a paged list of comments for the item named by the "t_id" extra. NewsTask, with a progress
 * dialog, or NewsNoRefTask, silently after CommentAdd returns RESULT_OK, fetches page url_page on
 * a background thread into data through getNewsData. updateNewsUI then parses the JSON on the UI
 * thread, fills a CommentListAdapter, and calls buttonOnClick to rewire refresh, jump, previous
 * and next. The paging listeners read apages and cpages from the last successful parse and write
 * url_page before starting a new task. The tasks and the UI share data, error_msg, url_page,
 * apages and cpages, so a load has to finish parsing before paging works.
 */
package com.cn.nortalix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.data.CommentListData;
import com.cn.nortalix.ui.module.CommentListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends MenuMapIn
{
    public TextView titlecenter_btn;
    public TextView posts_page_btn; // 页数
    TextView posts_jump_btn;
    TextView posts_ref_btn;
    TextView posts_more_btn;
    TextView posts_butpgdown_btn;
    TextView posts_butpgup_btn;
    private TextView bbs_back;
    private TextView bbs_login;
    TextView title, time, from;
    Button imgbutton;
    EditText jump_page;
    TextView content;
    TextView post_title;

    /**
     * Total page count, read from "apages" in the last parsed reply. It bounds the jump dialog and
     * the next-page logic.
     */
    private int apages;

    /**
     * Current page as reported by the server in "cpages", not the page that was requested.
     */
    private int cpages;

    /**
     * Reset to 1 before each load. Set to 404 on no network or on any parse error, and checked
     * after each task to show the failure toast.
     */
    private int error_msg = 1; // 判断获取数据返回
    /**
     * Raw JSON text of the last fetched page. It is written on the background thread and parsed on
     * the UI thread.
     */
    private String data = "";
    NewsTask task;
    Drawable drawable = null;
    Context context;

    String t_id_str;
    String title_str;
    String time_str;
    String author_str;
    String from_str;
    String count;
    boolean IS_WIFI;

    int width;

    // 当前页数 和跳转的页数
    private int url_page = 1;

    // 发本帖信息
    String url_t_id;
    String url_title;
    String url_f_id;
    String source;

    /**
     * Passed to the inherited getJson: 0 for NewsTask loads and 1 for NewsNoRefTask loads.
     */
    int is_true = 0;

    public ProgressDialog progressDialog = null;

    // 创建应用程序使用
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Screen width in pixels. The time and source fields each get a third of it, and every
        // CommentListData receives it.
        width = metric.widthPixels;

        Intent intent = getIntent();
        // Both fields hold the same "t_id" extra; url_t_id is the one built into every request
        // URL.
        url_t_id = t_id_str = intent.getStringExtra("t_id");
        title_str = intent.getStringExtra("title");
        time_str = intent.getStringExtra("time");
        author_str = intent.getStringExtra("author");
        from_str = intent.getStringExtra("from");
        count = intent.getStringExtra("count");


        setContentView(R.layout.comment_list);

        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        from = (TextView) findViewById(R.id.from);

        posts_jump_btn = (TextView) findViewById(R.id.posts_jump_btn);
        posts_butpgup_btn = (TextView) findViewById(R.id.posts_butpgup_btn);
        posts_butpgdown_btn = (TextView) findViewById(R.id.posts_butpgdown_btn);

        title.setText(title_str);

        time.setWidth(width / 3);
        from.setWidth(width / 3);

        time.setText(time_str);
        from.setText(from_str);

        bbs_back = (TextView) findViewById(R.id.back_btn);
        bbs_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
                finish();
            }
        });


        // 跟帖
        bbs_login = (TextView) findViewById(R.id.titleright_btn);
        bbs_login.setText("写跟帖");
        bbs_login.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View arg0)
            {
                bbs_login.setBackgroundResource(R.drawable.title_btnbg);
                Intent intent = new Intent();
                intent.setClass(CommentList.this, CommentAdd.class);
                intent.putExtra("from", String.valueOf(from.getText()));
                intent.putExtra("time", String.valueOf(time.getText()));
                intent.putExtra("title", String.valueOf(title.getText()));
                intent.putExtra("t_id", String.valueOf(url_t_id));
                // The return URL repeats the list request for the current t_id, count and
                // url_page, so CommentAdd fetches the same page after posting.
                intent.putExtra("return_url", "http://www.site.example/m.php?m=news/commentlist&get_string_hash=YOUR_STRING_HASH&t_id=" + url_t_id + "&count=" + count + "&page=" + url_page);

                // Request code 0 is not checked later; onActivityResult looks only at the result
                // code.
                startActivityForResult(intent, 0);
            }
        });

        // The write-comment button is shown only when the inherited USER_NAME_STR is non-empty.
        if(USER_NAME_STR.equals(""))
        {
            bbs_login.setVisibility(View.GONE);
        }
        else
        {
            bbs_login.setVisibility(View.VISIBLE);
        }

        // 使用多线程 访问网络获取数据

        task = new NewsTask();
        task.execute();
    }

    // 判断网络
    @Override
    public boolean CheckNetwork()
    {
        // Returns false when there is no active network, and otherwise whether that network is
        // available.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean flag = false;

        if(networkInfo != null)
        {
            flag = networkInfo.isAvailable();
        }

        return flag;
    }

    // 获得数据
    private void getNewsData(String urlstr)
    {
        error_msg = 1;

        if(CheckNetwork())
        {
            // data is replaced only when the network check passes. On failure the previous page's
            // JSON stays, but error_msg 404 keeps it from being parsed.
            data = getJson(urlstr, is_true);
        }
        else
        {
            error_msg = 404;
        }
    }

    // 更新UI
    private void updateNewsUI()
    {
        try
        {
            // On failure the existing list and buttons are left exactly as they were.
            if(error_msg != 404)
            {
                System.out.println(data);
                JSONObject json = new JSONObject(data); // 新闻数据

                apages = json.getInt("apages");
                cpages = json.getInt("cpages");

                String pageText = cpages + "/" + apages + "页";

                // A single-page result disables the next button at once. buttonOnClick repeats
                // this decision along with the previous-button state.
                if(apages == 1)
                {
                    posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.page_gray));
                    posts_butpgdown_btn.setEnabled(false);
                }
                else
                {
                    posts_butpgdown_btn.setEnabled(true);
                }

                posts_page_btn = (TextView) findViewById(R.id.posts_page_btn);
                posts_page_btn.setText(pageText);

                List<CommentListData> comments = new ArrayList<CommentListData>();
                JSONArray jsonArray = json.getJSONArray("lists");

                // Each entry must have "title", "author" and "time". A missing key throws and
                // lands in the catch below as a 404.
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String title = jsonObject.getString("title");
                    String author = jsonObject.getString("author");
                    String time = jsonObject.getString("time");
                    comments.add(new CommentListData(0, 0, title, author, time, width));
                }
                ListView listv = (ListView) findViewById(R.id.listview);
                ListAdapter adapter = new CommentListAdapter(this, comments);
                // A new adapter is built on every load, so the list always shows exactly the last
                // parsed page.
                listv.setAdapter(adapter);

                // Listeners are registered again after each successful parse. Each
                // setOnClickListener replaces the earlier one, so the paging handlers capture the
                // newest cpages and apages.
                buttonOnClick();
            }

        }
        catch(Exception e)
        {
            System.out.println("Exception");
            // Marking 404 here makes onPostExecute show the failure toast for malformed replies
            // too.
            error_msg = 404;
        }
    }

    // 按钮事件处理
    public void buttonOnClick()
    {
        // 刷新
        posts_ref_btn = (TextView) findViewById(R.id.posts_ref_btn);
        posts_ref_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Refresh reloads url_page unchanged, so it shows the same page again.
                task = new NewsTask();
                task.execute();
            }
        });

        // 跳转
        posts_jump_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                LayoutInflater factory = LayoutInflater.from(CommentList.this);// 提示框
                final View dialogView = factory.inflate(R.layout.jump_page, null);// 这里必须是final的

                // 实例化AlertDialog的构建器
                AlertDialog dlg = new AlertDialog.Builder(CommentList.this).setTitle("请输入页码").setView(dialogView)// 设置内容
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            jump_page = (EditText) dialogView.findViewById(R.id.jump_page);
                            String page_value = jump_page.getText().toString().trim();
                            if(page_value.equals(""))
                            {
                                Toast.makeText(CommentList.this, "请输入数字页码！", Toast.LENGTH_LONG).show();
                            }
                            else if(isNumeric(page_value))
                            {
                                int c_page = Integer.parseInt(page_value);
                                // The entry must lie between 1 and apages. For example, with
                                // apages 5 an entry of 7 shows the "1-5" hint and loads nothing.
                                if(c_page < 1 || c_page > apages)
                                {
                                    Toast.makeText(CommentList.this, "请输入1-" + apages + "的数字页码！", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    url_page = c_page;
                                    task = new NewsTask();
                                    task.execute();
                                }
                            }
                            else
                            {
                                Toast.makeText(CommentList.this, "请输入数字页码！", Toast.LENGTH_LONG).show();
                            }

                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {

                        }
                    }).create();
                dlg.show();
            }
        });

        // First page: previous is disabled. Next is enabled unless the result has only one page;
        // when cpages and apages are both 1, this branch handles it.
        if(cpages == 1)
        {
            posts_butpgup_btn.setEnabled(false);
            posts_butpgdown_btn.setEnabled(true);

            posts_butpgup_btn.setTextColor(getResources().getColor(R.color.text_gray));

            if(apages == 1)
            {
                posts_butpgdown_btn.setEnabled(false);
                posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.text_gray));
            }
            else
            {
                posts_butpgdown_btn.setEnabled(true);
                posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.white));
            }
            posts_butpgdown_btn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Next asks for the page after the server-reported one, so cpages 2 requests
                    // page 3.
                    url_page = cpages + 1;
                    task = new NewsTask();
                    task.execute();
                }
            });

        }
        else if(cpages > 1 && cpages < apages)
        {

            posts_butpgup_btn.setEnabled(true);
            posts_butpgdown_btn.setEnabled(true);

            posts_butpgup_btn.setTextColor(getResources().getColor(R.color.white));
            posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.white));

            posts_butpgup_btn.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View view)
                {
                    url_page = cpages - 1;
                    task = new NewsTask();
                    task.execute();
                }
            });
            posts_butpgdown_btn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    url_page = cpages + 1;
                    task = new NewsTask();
                    task.execute();
                }
            });

        }
        else if(cpages == apages)
        {
            posts_butpgdown_btn.setEnabled(false);
            posts_butpgup_btn.setEnabled(true);


            posts_butpgup_btn.setTextColor(getResources().getColor(R.color.white));
            posts_butpgdown_btn.setTextColor(getResources().getColor(R.color.page_gray));
            posts_butpgup_btn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    url_page = apages - 1;
                    task = new NewsTask();
                    task.execute();
                }
            });
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload. CommentAdd always returns it, so coming back from a
        // post refreshes the current page.
        switch(resultCode)
        {
        case RESULT_OK:
            // Reloads without a progress dialog, using is_true 1.
            new NewsNoRefTask().execute();
            break;
        default:
            break;
        }
    }

    // 物理按键监听 此处 回退
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A first back press closes the list; repeated key events go to the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 获得新闻数据 异步类
    class NewsTask extends AsyncTask<String, Integer, String>
    {
        protected void onPreExecute()
        {
            progressDialog = ProgressDialog.show(CommentList.this, "", "获取数据中...", true);
        }

        protected String doInBackground(String... params)
        {
            // Marks this as a normal load before fetching; NewsNoRefTask sets 1 instead.
            is_true = 0;
            getNewsData("http://www.site.example/m.php?m=news/commentlist&get_string_hash=YOUR_STRING_HASH&t_id=" + url_t_id + "&count=" + count + "&page=" + url_page);
            return null;
        }

        protected void onProgressUpdate(Integer... values)
        {
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        protected void onPostExecute(String result)
        {
            // Parsing runs before the error check because a parse failure can still switch
            // error_msg to 404.
            updateNewsUI();
            progressDialog.dismiss();

            if(error_msg == 404)
            {
                Toast.makeText(CommentList.this, "数据请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 获得新闻数据 异步类
    class NewsNoRefTask extends AsyncTask<String, Integer, String>
    {
        protected void onPreExecute()
        {
        }

        protected String doInBackground(String... params)
        {
            is_true = 1;
            getNewsData("http://www.site.example/m.php?m=news/commentlist&get_string_hash=YOUR_STRING_HASH&t_id=" + url_t_id + "&count=" + count + "&page=" + url_page);
            return null;
        }

        protected void onProgressUpdate(Integer... values)
        {
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        protected void onPostExecute(String result)
        {
            // No dialog was shown for this task, so there is none to dismiss. The failure toast
            // still follows the same error_msg check.
            updateNewsUI();
            if(error_msg == 404)
            {
                Toast.makeText(CommentList.this, "数据请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
            }

        }
    }

}
