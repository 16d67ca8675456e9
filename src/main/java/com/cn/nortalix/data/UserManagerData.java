/*
 * Plain holder for one stored user, matching the name, password and isauto columns of tb_user.
 */
package com.cn.nortalix.data;

public class UserManagerData {

    public UserManagerData(String username,String password,int isauto) {
		this.username = username;
		this.password = password;
		this.isauto = isauto;
    }
   
   
    public String username;
    public String password;
    public int isauto;
   
}
