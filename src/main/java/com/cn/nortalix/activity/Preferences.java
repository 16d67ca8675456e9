/*
 * Shows the settings screen: two tap-to-toggle options that mirror inherited int flags and are
 * stored in the "appsetting" preferences, plus actions that empty a cache directory on external
 * storage and restore both options. onCreate paints the current flag values and the cache size,
 * then wires the row click handlers. Each toggle writes the flipped value, commits it and reads it
 * back into the shared flag, so memory and storage agree. The clear action gets its path from
 * getDirectory, empties it through delFolder/delAllFile and remeasures with the inner GetFileSize
 * helper. Both actions wait for the Ok button of a confirmation dialog.
 */
package com.cn.nortalix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class Preferences extends MenuMapIn {
    /**
     * Bytes in one MB; GetFileSize.FormatFileSize uses it as the boundary between the K and M
     * units and as the M divisor.
     */
    private int MB = 1024 * 1024; // 定义MB的计算常量
    private TextView bbs_back, bbs_login;
    TextView cache_size;
    TextView posts_show_mode, posts_show, posts_image_show_mode,
            posts_image_show;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_systemset);

        //初始化
        posts_show_mode = (TextView) findViewById(R.id.posts_show_mode);
        posts_show = (TextView) findViewById(R.id.posts_show);
        // ONLY_SEE_FIRST is an inherited flag: 1 draws check_1 with "只看楼主", 0 draws check_2 with
        // "查看所有内容", and any other value leaves the layout's defaults.
        if (ONLY_SEE_FIRST == 1) {
            posts_show_mode.setBackgroundResource(R.drawable.check_1);
            posts_show.setText("只看楼主");
        } else if (ONLY_SEE_FIRST == 0) {
            posts_show_mode.setBackgroundResource(R.drawable.check_2);
            posts_show.setText("查看所有内容");
        }

        posts_image_show_mode = (TextView) findViewById(R.id.posts_image_show_mode);
        posts_image_show = (TextView) findViewById(R.id.posts_image_show);
        posts_image_show.setText("帮您节省流量");
        // NO_PIC follows the same 1/0 convention with check_1/check_2; the caption above is fixed
        // whatever the value.
        if (NO_PIC == 1) {
            posts_image_show_mode.setBackgroundResource(R.drawable.check_1);
        } else if (NO_PIC == 0) {
            posts_image_show_mode.setBackgroundResource(R.drawable.check_2);
        }


        // The cache size is measured here and again after clearing, with the same branch. A
        // directory is summed recursively; any other path goes to getFileSizes, which creates the
        // directory when nothing exists there and reports 0.
        GetFileSize getFileSize = new GetFileSize();
        String filePath = "";
        long blockSize = 0;
        try {
            // With no mounted card getDirectory yields "/data/nortalix", so the measurement still
            // runs against that path.
            filePath = getDirectory();
            File file = new File(filePath);
            if (file.isDirectory()) {
                blockSize = getFileSize.getFileSize(file);
            } else {
                blockSize = getFileSize.getFileSizes(file);
            }
            cache_size = (TextView) findViewById(R.id.cache_size);
            cache_size.setText("清除缓存中的临时文件，当前缓存大小为：" + getFileSize.FormatFileSize(blockSize));
        } catch (Exception e) {
            // Any failure, such as listFiles returning null for an unreadable directory, lands
            // here and the cache label keeps its layout text.
            e.printStackTrace();
        }


        // 顶部导航按钮事件
        //返回按钮
        bbs_back = (TextView) findViewById(R.id.back_btn);
        bbs_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //按钮点击显示图片
                bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
                //按钮事件
                finish();
            }
        });


        //设置项目
        //只看楼主
        RelativeLayout more_set1 = (RelativeLayout) findViewById(R.id.more_set1);
        more_set1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the stored value, so 1 writes 0 and 0 writes 1. commit() is synchronous,
                // so the getInt below already sees the new value and copies it back into the
                // inherited flag.
                if (ONLY_SEE_FIRST == 1) {

                    // The preferences object is fetched into the inherited appsetting field before
                    // editing, because the read-back after the branch goes through that same
                    // field.
                    appsetting = getSharedPreferences("appsetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = appsetting.edit();
                    edit.putInt(posts_show_ini, 0);
                    edit.commit();

                    posts_show_mode.setBackgroundResource(R.drawable.check_2);
                    posts_show.setText("查看所有内容");
                } else if (ONLY_SEE_FIRST == 0) {
                    appsetting = getSharedPreferences("appsetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = appsetting.edit();
                    edit.putInt(posts_show_ini, 1);
                    edit.commit();

                    posts_show_mode.setBackgroundResource(R.drawable.check_1);
                    posts_show.setText("只看楼主");
                }
                ONLY_SEE_FIRST = appsetting.getInt(posts_show_ini, 0);
            }
        });

        //图片流量问题
        RelativeLayout more_set2 = (RelativeLayout) findViewById(R.id.more_set2);
        more_set2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same flip-and-reload pattern as the first row, for posts_image_show_ini and
                // NO_PIC; only the check drawable changes, and the caption stays fixed.
                if (NO_PIC == 1) {

                    appsetting = getSharedPreferences("appsetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = appsetting.edit();
                    edit.putInt(posts_image_show_ini, 0);
                    edit.commit();
                    posts_image_show_mode.setBackgroundResource(R.drawable.check_2);
                } else if (NO_PIC == 0) {
                    appsetting = getSharedPreferences("appsetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = appsetting.edit();
                    edit.putInt(posts_image_show_ini, 1);
                    edit.commit();
                    posts_image_show_mode.setBackgroundResource(R.drawable.check_1);
                }
                NO_PIC = appsetting.getInt(posts_image_show_ini, 0);
            }
        });

        //清除缓存
        RelativeLayout more_set3 = (RelativeLayout) findViewById(R.id.more_set3);
        more_set3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delFile();//弹出信息提示框
            }
        });

        //恢复默认设置
        RelativeLayout more_set4 = (RelativeLayout) findViewById(R.id.more_set4);
        more_set4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setDefault();//弹出信息提示框
            }
        });

    }


    //清除缓存时弹出提示框
    private void delFile() {
        // Builds a confirmation dialog from dialog_filedel; only Ok deletes the cache, and Cancel
        // just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示信息")
                .setView(LayoutInflater.from(this).inflate(R.layout.dialog_filedel, null)).create();
        dialog.show();
        // The buttons live in the inflated dialog_filedel layout and are found through the dialog
        // once it is showing.
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //获取缓存地址
                String filePath = getDirectory();
                //删除目录缓存文件
                delFolder(filePath);

                //重新设置文字显示
                GetFileSize getFileSize = new GetFileSize();
                // Remeasures along the same path as onCreate. delAllFile keeps directory entries
                // and removes only files, so a fully cleared tree measures 0.
                long blockSize = 0;
                try {
                    File file = new File(filePath);
                    if (file.isDirectory()) {
                        blockSize = getFileSize.getFileSize(file);
                    } else {
                        blockSize = getFileSize.getFileSizes(file);
                    }
                    cache_size = (TextView) findViewById(R.id.cache_size);
                    cache_size.setText("清除缓存中的临时文件，当前缓存大小为：" + getFileSize.FormatFileSize(blockSize));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes only after the label update is attempted, even if remeasuring
                // threw.
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    //恢复默认设置时弹出提示框
    private void setDefault() {
        // Confirmation for restoring defaults. Ok writes posts_show_ini = 0 and
        // posts_image_show_ini = 1 in a single commit, reloads both inherited flags from storage
        // and repaints the two rows.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示信息")
                .setView(LayoutInflater.from(this).inflate(R.layout.dialog_setdefault, null)).create();
        dialog.show();
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                appsetting = getSharedPreferences("appsetting", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = appsetting.edit();
                edit.putInt(posts_show_ini, 0);
                appsetting = getSharedPreferences("appsetting", Context.MODE_PRIVATE);
                edit.putInt(posts_image_show_ini, 1);
                edit.commit();

                //只看楼主设置变更
                ONLY_SEE_FIRST = appsetting.getInt(posts_show_ini, 0);
                // The getInt fallbacks match the values just committed, so the flags end up 0 and
                // 1 whether or not the keys are read back.
                NO_PIC = appsetting.getInt(posts_image_show_ini, 1);

                //显示设置界面
                if (ONLY_SEE_FIRST == 0) {
                    posts_show_mode.setBackgroundResource(R.drawable.check_2);
                    posts_show.setText("查看所有内容");
                } else {
                    posts_show_mode.setBackgroundResource(R.drawable.check_1);
                    posts_show.setText("查看楼主");
                }

                if (NO_PIC == 1) {
                    posts_image_show_mode.setBackgroundResource(R.drawable.check_1);
                } else {
                    posts_image_show_mode.setBackgroundResource(R.drawable.check_2);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    /**
     * 处理返回键和菜单键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key, ignoring auto-repeat, first closes the inherited popup pop if it is
        // showing and otherwise finishes the screen. The Menu key is consumed so nothing else
        // reacts, and other keys fall through to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) { // 返回键：先关闭弹出菜单，否则关闭页面
            if (pop.isShowing()) {
                pop.dismiss();
            } else {
                finish();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the cache path under the external storage root. A path starting with "/mnt" has every
     * "/mnt" removed, so "/mnt/sdcard/data/nortalix" becomes "/sdcard/data/nortalix". Without a
     * mounted card the root is "" and the result is "/data/nortalix", which is long enough for the
     * substring check.
     */
    private String getDirectory() {
        String dir = getSDPath() + "/" + "data/nortalix";
        if (dir.substring(0, 4).equals("/mnt")) {
            dir = dir.replace("/mnt", "");
        }
        System.out.println(dir);
        return dir;
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, and an empty string
     * otherwise; callers concatenate the result into a path.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        if (sdDir != null) {
            return sdDir.toString();
        } else {
            return "";
        }
    }

    /**
     * 删除文件夹
     *
     * @param folderPath 文件夹完整绝对路径
     */
    public void delFolder(String folderPath) {
        // Delegates to delAllFile and logs any exception, such as a null listing, instead of
        // passing it on. The folder itself is not removed.
        try {
            delAllFile(folderPath);
        } catch (Exception e) {
            System.out.println("删除文件夹操作出错");
            e.printStackTrace();

        }
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    public void delAllFile(String path) {
        // Empties a directory tree file by file; a missing path or a plain file returns without
        // doing anything. Each subdirectory is recursed into directly and then again through
        // delFolder, and directory entries stay in place, so only files are removed. Child paths
        // use File.separator unless path already ends with one, while the recursive calls always
        // append "/".
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
            }
        }
    }


    /**
     * Size helpers on java.io.File. It is an inner class, so FormatFileSize can use the enclosing
     * MB constant.
     */
    public class GetFileSize {

        /**
         * 取得指定文件大小，文件不存在时创建该目录
         */
        public long getFileSizes(File f) throws Exception {
            // Gives the size of a single existing file via FileInputStream.available(). A missing
            // path is created as a directory with mkdirs and reported as 0, so a first run leaves
            // the cache directory in place.
            long size = 0;
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            } else {
                f.mkdirs();
                System.out.println("文件不存在");
            }
            return size;
        }

        /**
         * 递归取得指定文件夹大小
         */
        public long getFileSize(File f) throws Exception {
            // Sums File.length() of every file below f, recursing into subdirectories; directories
            // themselves add nothing, so an emptied tree measures 0. A null listFiles result
            // throws here, and the caller's catch handles it.
            long size = 0;
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
            return size;
        }

        /**
         * 转换文件大小
         */
        public String FormatFileSize(long l) {
            // Picks the unit by the first boundary l falls below: under 1024 bytes "B", under MB
            // "K", under 1073741824 (1024 × MB) "M", else "G". With the pattern "#.00", 1536
            // becomes "1.50K", 5 becomes "5.00B" and 0 becomes ".00B", since "#" requires no
            // integer digit.
            DecimalFormat df = new DecimalFormat("#.00");
            String fileSizeString = "";
            if (l < 1024) {
                fileSizeString = df.format((double) l) + "B";
            } else if (l < MB) {
                fileSizeString = df.format((double) l / 1024) + "K";
            } else if (l < 1073741824) {
                fileSizeString = df.format((double) l / MB) + "M";
            } else {
                fileSizeString = df.format((double) l / 1073741824) + "G";
            }
            return fileSizeString;
        }

        /**
         * 递归取得文件夹内的文件个数
         */
        public long getlist(File f) {
            // Counts files at every depth. Each level counts all its entries, and for each
            // subdirectory it adds that subdirectory's count minus one, so the directory entry
            // itself drops out. A folder holding a.txt and sub/ with b and c gives 2 + 2 - 1 = 3.
            long size = 0;
            File flist[] = f.listFiles();
            size = flist.length;
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getlist(flist[i]);
                    size--;
                }
            }
            return size;
        }
    }
}
